/*
 * Turns a little-endian TIFF byte array into a raster layer object, or returns null when the data
 * is not a form it handles. decodeTiff walks the chain of image file directories with the
 * little-endian readers and records the tags it needs. It then checks for one strip lying inside
 * the array with top-left orientation. Uncompressed 8-bit RGB images under 4096 pixels a side go
 * to createJpegLayer, which repacks the pixels and re-encodes them as JPEG. 1-bit Group 4 images
 * under 1024 a side go to createGrayLayer, which wraps the still-compressed strip with a two-entry
 * palette.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ColoredObject;
import com.alvozo.doc2d.layer.IndexedRasterLayer;
import com.alvozo.doc2d.layer.PaletteRasterLayer;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.Group4Tile;
import com.alvozo.doc2d.layer.raster.JpegTile;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class TiffDecoder
{

    /**
     * Java bytes are signed, so negative values are moved up by 256 to give 0..255, e.g.
     * (byte)0xF0 = -16 becomes 240.
     */
    private int readUnsignedByte(byte[] data, int offset)
    {
        int val = data[offset];
        if (val < 0)
            val += 256;
        return val;
    }

    /**
     * Least significant byte first, matching the II byte order checked in decodeTiff: bytes 0x34
     * 0x12 give 0x1234 = 4660.
     */
    private int readUnsignedShort(byte[] data, int offset)
    {
        int b0 = readUnsignedByte(data,
                                  offset++);
        int b1 = readUnsignedByte(data,
                                  offset++);
        return (b1 << 8) + b0;
    }

    /**
     * Least significant byte first: bytes 0x08 0 0 0 give 8. A top byte of 0x80 or more gives a
     * negative int, which the directory loop treats as the end of the chain.
     */
    private int readUnsignedInt(byte[] data, int offset)
    {
        int b0 = readUnsignedByte(data,
                                  offset++);
        int b1 = readUnsignedByte(data,
                                  offset++);
        int b2 = readUnsignedByte(data,
                                  offset++);
        int b3 = readUnsignedByte(data,
                                  offset++);
        return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
    }

    /**
     * Returns null for every unsupported or out-of-range input checked below. id, bounds, angle
     * and visible pass through to the created layer, and color is used only on the Group 4 path.
     */
    public ColoredObject decodeTiff(byte[] data,
                                    short id,
                                    Rectangle2D bounds,
                                    double angle,
                                    boolean visible,
                                    Color color)
    {
        if (data == null || data.length < 8)
        {
            return null;
        }

        // The bytes 'I', 'I' and then 42 as a little-endian short form a little-endian TIFF
        // header; the empty branch accepts it.
        if (data[0] == 0x49 && data[1] == 0x49 && data[2] == 0x2a && data[3] == 0x0)
        {
        }
        else
        {
            return null; // not a little-endian TIFF image
        }

        // -1 marks a tag not yet seen. rowsPerStrip starts at 1, so without tag 278 an image 10
        // rows high counts as 10 strips.
        int imgWidth = -1;
        int imgHeight = -1;
        int samplesPerPixel = -1;
        int bitsPerSample = -1;
        int photoInterp = -1;
        int compression = -1;
        int stripOffset = -1;
        int rowsPerStrip = 1;
        int stripByteCount = -1;
        int orientation = -1;

        // Read the IFDs to get the image properties.

        int ifdOffset = readUnsignedInt(data,
                                        4);

        // Offsets already visited are remembered, so a chain that points back to an earlier
        // directory ends the walk instead of looping forever.
        Set visitedOffsets = new HashSet();

        while (ifdOffset > 0)
        {
            if (!visitedOffsets.add(Integer.valueOf(ifdOffset)))
            {
                break;
            }

            // Long arithmetic keeps a large offset from wrapping around int and passing the length
            // test.
            if ((long) ifdOffset + 2 > data.length)
            {
                return null;
            }

            int tagCount = readUnsignedShort(data,
                                             ifdOffset);

            // A directory is a 2-byte count, 12 bytes per tag and a 4-byte next offset, so 10 tags
            // at offset 8 need 8 + 2 + 120 + 4 = 134 bytes. This one check covers every read in
            // the tag loop and the next-offset read.
            if ((long) ifdOffset + 2 + (long) tagCount * 12 + 4 > data.length)
            {
                return null;
            }

            ifdOffset += 2;

            // Each 12-byte entry holds tag (2), type (2), count (4), then the value or an offset
            // to it (4).
            for (int i = 0; i < tagCount; i++)
            {
                // reading a tag

                int tag = readUnsignedShort(data,
                                            ifdOffset);
                ifdOffset += 2;
                int dataType = readUnsignedShort(data,
                                                 ifdOffset);
                ifdOffset += 2;
                int count = readUnsignedInt(data,
                                            ifdOffset);
                ifdOffset += 4;
                int dataValue;
                // A type 3 (SHORT) value sits in the low two bytes of the value field, so only
                // those are read; any other type reads all four.
                if (dataType == 3)
                {
                    dataValue = readUnsignedShort(data,
                                                  ifdOffset);
                }
                else
                {
                    dataValue = readUnsignedInt(data,
                                                ifdOffset);
                }
                ifdOffset += 4;

                // Tag numbers follow TIFF: 256 width, 257 height, 258 bits per sample, 259
                // compression, 262 photometric interpretation, 273 strip offset, 274 orientation,
                // 277 samples per pixel, 278 rows per strip, 279 strip byte count. A tag repeated
                // in a later directory overwrites the earlier value.
                switch (tag)
                {
                case 256:
                    imgWidth = dataValue;
                    break;

                case 257:
                    imgHeight = dataValue;
                    break;

                case 258:
                    if (count == 1)
                    {
                        bitsPerSample = count;
                    }
                    else
                    {
                        // With several samples the value field is an offset to the per-sample
                        // list; only its first entry is read, after checking it lies in the array.
                        if (dataValue < 0 || (long) dataValue + 2 > data.length)
                        {
                            return null;
                        }
                        bitsPerSample = readUnsignedShort(data,
                                                          dataValue);
                    }
                    break;

                case 259:
                    compression = dataValue;
                    break;

                case 262:
                    photoInterp = dataValue;
                    break;

                case 273:
                    // For a single strip the value field holds the strip offset itself.
                    stripOffset = dataValue;
                    break;

                case 274:
                    orientation = dataValue;
                    break;

                case 277:
                    samplesPerPixel = dataValue;
                    break;

                case 278:
                    rowsPerStrip = dataValue;
                    break;

                case 279:
                    stripByteCount = dataValue;
                    break;

                default:
                    break;
                }

            }

            // The four bytes after the last entry give the next directory offset, and 0 ends the
            // loop.
            ifdOffset = readUnsignedInt(data,
                                        ifdOffset);
        }

        // only support 1 strip images

        if (rowsPerStrip == 0)
        {
            // Zero would divide by zero in the strip count below.
            return null;
        }

        // Integer ceiling division: height 100 with 32 rows per strip gives (100 + 31) / 32 = 4
        // strips, while rowsPerStrip at or above the height gives 1.
        int stripCount = (int) Math.floor((imgHeight + rowsPerStrip - 1)
                / rowsPerStrip);

        if (stripCount > 1)
        {
            return null;
        }

        // Make sure the required tags are defined.

        if (imgWidth <= 0 || imgHeight <= 0 || stripOffset <= 0 || orientation != 1 || stripByteCount <= 0)
        {
            // Orientation 1 means rows run from the top-left, the only layout the pixel copy
            // handles; the other tests require width, height and the strip's position and size to
            // have been read.
            return null;
        }

        // The strip must lie within the data.

        if ((long) stripOffset + stripByteCount > data.length)
        {
            // Without this a copy from the strip could run past the end of the array.
            return null;
        }

        // Uncompressed 24 bit RGB images are re-encoded as JPEG.
        
        if (bitsPerSample == 8 && imgWidth < 4096 && imgHeight < 4096 && compression == 1 && samplesPerPixel == 3 && photoInterp == 2) {

            // Compression 1 is none and photometric 2 is RGB, with 8 bits for each of 3 samples.
            return createJpegLayer(data,id,bounds,angle,visible,imgWidth,imgHeight,stripOffset,stripByteCount);
            
        } else if (bitsPerSample == 1 && imgWidth < 1024 && imgHeight < 1024 && compression == 4 && photoInterp == 0) {
            
            // Compression 4 is CCITT Group 4 and photometric 0 is white-is-zero.
            return createGrayLayer(data,id,bounds,angle,visible,imgWidth,imgHeight,stripOffset,stripByteCount,color);
        }
        
        // Unsupported image
        
        return null;
    }

    
    private ColoredObject createGrayLayer(byte[] data,
                                          short id,
                                          Rectangle2D bounds,
                                          double angle,
                                          boolean visible,
                                          int width,
                                          int height,
                                          int stripOffset,
                                          int stripByteCount,
                                          Color color) {
                
        // The strip is copied still compressed; decodeTiff has already checked that all
        // stripByteCount bytes lie in data.
        byte[] jpgData = new byte[stripByteCount];
        
        for (int i = 0; i < stripByteCount; i++)
        {
            jpgData[i] = data[stripOffset + i];
        }
        
        Group4Tile tile = new Group4Tile(jpgData,width,height,0,0);
        jpgData = null;
        
        // A missing color falls back to black.
        if (color == null) color = new Color(0,0,0);
        
        // Palette index 0 is black and index 1 is the requested color, e.g. red (255, 0, 0) gives
        // a second entry of 0xFF, 0, 0.
        byte[] reds = new byte[2];
        reds[0] = (byte)0;
        reds[1] = (byte)color.getRed();
        
        byte[] greens = new byte[2];
        greens[0] = (byte)0;
        greens[1] = (byte)color.getGreen();
        
        byte[] blues = new byte[2];
        blues[0] = (byte)0;
        blues[1] = (byte)color.getBlue();
        
        ColorModelSpec colorSpec = ColorModelSpec.createIndexed(8,2,reds,greens,blues,null,0,true);
        
        return new PaletteRasterLayer(id,
                                      bounds,
                                      angle,
                                      visible,
                                      colorSpec,
                                      tile);
                
    }
    
   /**
    * Packs the three strip bytes of each pixel into an int as 0xRRGGBB, builds an RGB image from
    * them and encodes it as a JPEG tile.
    */
   private ColoredObject createJpegLayer(byte[] data,
                                         short id,
                                         Rectangle2D bounds,
                                         double angle,
                                         boolean visible,
                                         int width,
                                         int height,
                                         int stripOffset,
                                         int stripByteCount) {
                                    

            int[] bitMasks = new int[3];
            bitMasks[0] = 0xFF0000;
            bitMasks[1] = 0xFF00;
            bitMasks[2] = 0xFF;

            // Three bytes per pixel in the strip
            int pixelCount = stripByteCount / 3;
            // Integer division: a 30001-byte strip gives 10000 pixels, and a strip with fewer than
            // width * height pixels is rejected before the raster reads the buffer.
            if (pixelCount < width * height)
            {
                return null;
            }
            // Any pixels beyond width * height stay in the array but fall outside the raster.
            int[] rasterData = new int[pixelCount];
            for (int i = 0; i < pixelCount; i++)
            {
                // & 0xFF undoes sign extension, so bytes 0x12 0x34 0x56 give 0x123456.
                rasterData[i] = ((data[stripOffset + i * 3] & 0xFF) << 16)
                        + ((data[stripOffset + i * 3 + 1] & 0xFF) << 8)
                        + ((data[stripOffset + i * 3 + 2] & 0xFF) << 0);
            }

            // The masks put red in bits 16-23, green in 8-15 and blue in 0-7, and the scanline
            // stride equals the width, so pixel (x, y) is rasterData[y * width + x].
            WritableRaster raster = Raster.createPackedRaster(new DataBufferInt(rasterData,
                                                                                width),
                                                              width,
                                                              height,
                                                              width,
                                                              bitMasks,
                                                              null);

            BufferedImage img = new BufferedImage(
                                                  width,
                                                  height,
                                                  BufferedImage.TYPE_INT_RGB);
            img.setData(raster);

            byte[] jpgData = null;
            try
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(bos);

                JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
                // Quality 1 is the top of the encoder's 0.0 to 1.0 range, and true forces baseline
                // tables.
                param.setQuality(
                                 1,
                                 true);
                encoder.setJPEGEncodeParam(param);
                encoder.encode(img);

                bos.close();
                jpgData = bos.toByteArray();

            }
            catch (Exception e)
            {
                // An encoding failure is printed and yields null, like any other unsupported
                // image.
                e.printStackTrace();
                return null;
            }

            JpegTile tile = new JpegTile(jpgData,width,height);
            jpgData = null;

            // 16711680, 65280 and 255 are 0xFF0000, 0xFF00 and 0xFF, the same channel layout as
            // bitMasks.
            ColorModelSpec colorSpec = ColorModelSpec.createDirect(24,16711680,65280,255,false);

            return new IndexedRasterLayer(id,
                                          bounds,
                                          angle,
                                          visible,
                                          colorSpec,
                                          tile);
                                           

    }
}
