/*
 * Turns image records read through a Ds2Reader into raster layers. Each read method takes the
 * record's fields, then tries Java decoding first: TiffDecoder, then, for a small buffer whose
 * header matches the fixed JFIF signature checked in the code, the JPEG codec wrapped in a
 * JpegTile. When both give nothing or throw, the bytes go to NativeWrapper.loadRaster and the
 * resulting handle to the producer's createRasterLayerWithBytes. Large buffers trigger explicit
 * System.gc calls around that native step. The reader and producer given to the constructor serve
 * every call.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc2d.layer.ColoredObject;
import com.alvozo.doc2d.layer.ImageLayer;
import com.alvozo.doc2d.layer.IndexedRasterLayer;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ObjectReader
{
    /**
     * Byte size above which System.gc runs, both after the native load and after the buffer
     * reference is dropped.
     */
    private final int GC_THRESHOLD = 50000;

    private Ds2Reader reader = null;
    private Doc2DProducerImpl producer = null;
    private TiffDecoder decoder = null;

    /**
     * Leaves reader, producer and decoder null; the read methods dereference them, so they need
     * the two-argument constructor.
     */
    public ObjectReader()
    {
    }

    public ObjectReader( Ds2Reader zReader, Doc2DProducerImpl zProducer )
    {
        reader = zReader;
        producer = zProducer;
        // This shared TiffDecoder is used by readImageObject; readDrawable makes a fresh one per
        // call.
        decoder = new TiffDecoder();
    }

    /**
     * Reads a drawable's geometry and colors, then the image payload if one follows; returns null
     * when there is no payload or every decoding path fails.
     */
    public ColoredObject readDrawable( short zLayerType ) throws IOException
    {
        ColoredObject object = null;

        // Records from versions below 75 carry extra bytes here and at the two later version
        // checks, which are skipped to keep the reader aligned.
        if (reader.version < 75)
            reader.skip(16);

        /* Bounds and rotation
         */
        Point2D [] pts = new Point2D [2];
        pts[0] = reader.readPoint2D();
        pts[1] = reader.readPoint2D();

        Rectangle2D bounds = new Rectangle2D.Double();
        // The two points are diagonal corners in either order; bounds is normalized, while flip
        // records that the first point lies right of the second. For (10,0) and (0,5), bounds
        // spans x 0 to 10 and y 0 to 5, and flip is true.
        bounds.setFrameFromDiagonal(pts[0], pts[1]);

        boolean flip = false;
        if (pts[0].getX() > pts[1].getX())
            flip = true;

        // The stored angle is negated; when nonzero, rr becomes the axis-aligned box around bounds
        // rotated about its minimum x, minimum y corner.
        double r1 = (-reader.readAngle());
        Rectangle2D rr = null;

        if (r1 != 0) {
            AffineTransform xf = new AffineTransform();
            xf.rotate(r1, bounds.getMinX(), bounds.getMinY());
            rr = xf.createTransformedShape(bounds).getBounds2D();
        } else {
            rr = bounds;
        }

        // A first point below the second toggles flip and turns the angle by pi; this runs after
        // rr is computed, so rr uses the unturned angle.
        if (pts[0].getY() > pts[1].getY()) {
            flip = !flip;
            r1 += Math.PI;
        }

        if (reader.version < 75)
            reader.skip(1);
        reader.skip(2);
        Color fg = reader.readColor();

        if (reader.version < 75)
            reader.skip(4);

        // The background color is read with 0 passed when the translucency flag is on and 255
        // otherwise.
        int translucent = reader.readFlag();
        Color bg = reader.readRawColor(translucent==Ds2Reader.FLAG_ON?0:255);

        // Only a nonempty payload under this tag is decoded; otherwise object stays null.
        if (reader.nextTag() == 2301 && reader.getTagLength()>0) {
            // Tiff
            int dataLength = reader.getTagLength();
            byte[] imageData = new byte[ dataLength ];
            reader.readBytes(imageData);

            // The Java TIFF decoder is tried only for buffers under 921,600 bytes (900*1024).
            try {
                // Decode small images in Java before falling back to the
                // native loader.
                if (imageData.length < 900*1024)
                    object =
                        new TiffDecoder().decodeTiff(
                            imageData, zLayerType, rr, r1, flip, fg);
                // Falls back to the JPEG codec when the TIFF path yielded nothing, the first
                // eleven bytes match the header tested here, and the buffer is under 92,160 bytes.
                // A buffer shorter than eleven bytes throws here and is caught, which sends it to
                // the native path.
                if (object == null
                        &&
                        imageData[0] == (byte)0xff
                        &&
                        imageData[1] == (byte)0xd8
                        &&
                        imageData[2] == (byte)0xff
                        &&
                        imageData[3] == (byte)0xe0
                        &&
                        imageData[4] == (byte)0x0
                        &&
                        imageData[5] == (byte)0x10
                        &&
                        imageData[6] == (byte)'J'
                        &&
                        imageData[7] == (byte)'F'
                        &&
                        imageData[8] == (byte)'I'
                        &&
                        imageData[9] == (byte)'F'
                        &&
                        imageData[10] == (byte)0x0
                        &&
                        imageData.length < 90 * 1024)
                {
                    ByteArrayInputStream bstream =
                        new ByteArrayInputStream(imageData);
                    JPEGImageDecoder jpegDecoder =
                        JPEGCodec.createJPEGDecoder(bstream);
                    BufferedImage jpg =
                        jpegDecoder.decodeAsBufferedImage();
                    jpg.getRaster();
                    // The tile keeps the original compressed bytes; the decoded image supplies
                    // only its width and height.
                    JpegTile tile = new JpegTile(
                        imageData, jpg.getWidth(), jpg.getHeight());
                    // 24-bit direct color with red, green and blue in the high, middle and low
                    // bytes.
                    ColorModelSpec colors =
                        ColorModelSpec.createDirect(
                            24, 0xff0000, 0xff00, 0xff, false);
                    object = new IndexedRasterLayer(
                        zLayerType, rr, r1, flip, colors, tile);
                }
            } catch (Exception ex) {
                // Any exception from either Java decoder is treated as no result, so the native
                // path runs.
                object = null;
            }

            // Java decoding failed
            // Load on backend
            if (object == null) {
                // Native fallback: the handle, the computed geometry and both colors go to the
                // producer, and a failure there also yields null.
                long nativeHandle = NativeWrapper.loadRaster(imageData);
                if (dataLength > GC_THRESHOLD)
                    System.gc();
                try {
                    object =
                        producer.createRasterLayerWithBytes(
                            nativeHandle, zLayerType, rr, r1, flip, fg, bg,
                            imageData, dataLength, false);
                } catch (Exception ex) {
                    object = null;
                }
            }

            // Drops this method's reference before the optional collection so the buffer can be
            // reclaimed.
            imageData = null;

            if (dataLength > GC_THRESHOLD)
                System.gc();
        }

        return object;
    }

    /**
     * Reads an image object whose payload fills the current tag and wraps the decoded layer in an
     * ImageLayer tagged with the matte id; returns null for an empty tag or when every decoding
     * path fails.
     */
    public ImageLayer readImageObject( short zLayerType, Layer zLayer )
        throws IOException
    {
        ColoredObject object = null;
        int length = reader.getTagLength();

        if (length > 0) {
            // Tiff
            int matteId = reader.readSelector();
            // After the matte selector is read, the buffer is sized one byte short of the tag
            // length, so a tag length of 1 gives an empty buffer.
            byte[] imageData = new byte[ length - 1 ];
            reader.readBytes(imageData);
            // Unlike readDrawable, no geometry is read: an empty rectangle, zero angle, no flip
            // and a black foreground go to every decoder.
            Rectangle2D rr     = new Rectangle2D.Double();
            double      r1     = 0.0;
            boolean     flip   = false;
            Color foreground   = new java.awt.Color(0, 0, 0);

            BufferedImage jpgImage = null;

            // Uses the shared decoder field, with no size limit on the TIFF attempt.
            try {
                // Try the Java decoder before the native loader.
                object = decoder.decodeTiff(imageData, zLayerType, rr, r1, flip,
                                            foreground);
                // Same header test as readDrawable but limited to buffers under 30,720 bytes;
                // jpgImage is kept when this path succeeds.
                if (object == null
                    &&
                    imageData[0] == (byte)0xff
                    &&
                    imageData[1] == (byte)0xd8
                    &&
                    imageData[2] == (byte)0xff
                    &&
                    imageData[3] == (byte)0xe0
                    &&
                    imageData[4] == (byte)0x0
                    &&
                    imageData[5] == (byte)0x10
                    &&
                    imageData[6] == (byte)'J'
                    &&
                    imageData[7] == (byte)'F'
                    &&
                    imageData[8] == (byte)'I'
                    &&
                    imageData[9] == (byte)'F'
                    &&
                    imageData[10] == (byte)0x0
                    &&
                    imageData.length < 30 * 1024)
                {
                    java.io.ByteArrayInputStream bstream =
                        new java.io.ByteArrayInputStream(imageData);
                    // This local shadows the decoder field inside the block.
                    JPEGImageDecoder decoder =
                        JPEGCodec.createJPEGDecoder(bstream);
                    jpgImage = decoder.decodeAsBufferedImage();
                    jpgImage.getRaster();
                    JpegTile tile = new JpegTile(
                        imageData, jpgImage.getWidth(), jpgImage.getHeight());
                    ColorModelSpec colors =
                        ColorModelSpec.createDirect(
                            24, 0xff0000, 0xff00, 0xff, false);
                    object = new IndexedRasterLayer(
                        zLayerType, rr, r1, flip, colors, tile);
                }
            } catch (Exception ex) {
                object = null;
            }

            // Java decoding failed
            // Load on backend
            if (object == null) {
                long nativeHandle = NativeWrapper.loadRaster(imageData);
                if (length > GC_THRESHOLD)
                    System.gc();
                // The background is fixed to white for the native path.
                Color background = new java.awt.Color(255, 255, 255);
                try {
                    object =
                        producer.createRasterLayerWithBytes(
                            nativeHandle, zLayerType, rr, r1, flip, foreground, background,
                            imageData, length, false);
                } catch (Exception ex) {
                    object = null;
                }
            }

            // A JPEG decoded here becomes an ImageLayer built from the decoded image and raw
            // bytes; any other result is wrapped together with the target layer.
            if (object != null) {
                ImageLayer imageLayer;
                if (jpgImage != null) {
                    imageLayer = new ImageLayer(matteId, jpgImage, imageData);
                } else {
                    imageLayer = new ImageLayer(matteId, object, zLayer);
                }
                return imageLayer;
            }

            // Reached only when no layer was produced, so this cleanup and collection run only on
            // failure.
            imageData = null;
            jpgImage = null;

            if (length > GC_THRESHOLD)
                System.gc();
        }

        return null;
    }
}
