/*
 * Stores a tile's pixel bytes deflate-compressed and rebuilds a java.awt.image Raster from them on
 * demand. The constructor compresses into a buffer no larger than the raw data and keeps the raw
 * bytes instead when the output does not fit. getRaster2 inflates or copies the bytes back to
 * rawLength, unpacks 1-bit data to one byte per pixel or uses 8-bit data as is, and keeps the
 * result behind a SoftReference. Repeated calls reuse that raster until the collector clears it.
 */
package com.alvozo.doc2d.layer.raster;

import com.alvozo.util.Status;

import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressedRaster implements RasterTile, Serializable {

    int width, height;
    byte[] data;
    int rawLength;
    byte bitsPerPixel;
    boolean compressed;
    transient SoftReference cachedRaster;
    static final boolean enabled = true;

    /**
     * Running sum of compressed sizes across all instances, logged after each compression.
     */
    static long totalCompressedSize = 0;

    public CompressedRaster(byte[] raw, int width, int height, int bitsPerPixel) {
        this.rawLength = raw.length;
        this.width = width;
        this.height = height;
        this.bitsPerPixel = (byte) bitsPerPixel;

        // check length sanity
        if (rawLength < width * height / 8) {
            // Packed 1-bit data needs at least width*height/8 bytes, for example 32 bytes for a
            // 16x16 tile; shorter input is rejected.
            throw new IllegalArgumentException("Data size too small");
        }

        byte[] buf = new byte[rawLength];
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();

        int total = 0;
        int siz = 0;

        // deflate returns 0 once the output buffer is full and the stream is not finished, which
        // ends the loop with siz at 0.
        while (true) {
            siz = deflater.deflate(buf, total, buf.length - total);
            total += siz;
            if (deflater.finished() || siz == 0) {
                break;
            }
        }

        if (siz == 0) { // compressed output did not fit; keep the raw bytes
            data = new byte[rawLength];
            System.arraycopy(raw, 0, data, 0, rawLength);
            compressed = false;
        } else {
            // Only the bytes actually written are kept, trimming the rawLength-sized buffer.
            data = new byte[total];
            System.arraycopy(buf, 0, data, 0, total);
            Status.log(4, "compressed data size:" + data.length);
            totalCompressedSize += data.length;

            Status.log(4, "total data size:" + totalCompressedSize);
            compressed = true;
        }

    }

    public Raster getRaster2() {
        if (cachedRaster != null) {
            Raster rast = (Raster) cachedRaster.get();
            if (rast != null) {
                return rast;
            }
        }

        byte[] buf;
        buf = new byte[rawLength];

        // Inflates until the stream reports finished; a corrupt stream surfaces as a
        // RuntimeException.
        if (compressed) {
            int total = 0;
            int siz = 0;
            Inflater inf = new Inflater();
            inf.setInput(data);
            while (true) {
                try {
                    siz = inf.inflate(buf, total, buf.length - total);
                } catch (DataFormatException e) {
                    throw new RuntimeException("Raster data format exception");
                }
                total += siz;
                if (inf.finished()) {
                    break;
                }
            }
        } else {
            System.arraycopy(data, 0, buf, 0, rawLength);
        }

        WritableRaster raster;
        if (bitsPerPixel == 1) {

            byte[] unpacked = new byte[width * height];

            int k = 0;

            // Each byte yields up to eight pixels, most significant bit first, and when a row
            // completes partway through a byte the remaining bits are skipped. With width 10, the
            // first byte fills pixels 0-7, the second fills pixels 8 and 9 and drops six bits, and
            // row two starts at the third byte.
            for (int i = 0; i < buf.length; ++i) {
                byte byt = buf[i];
                for (int j = 0; j < 8; ++j) {
                    // each row starts on a fresh byte
                    if (k % width == 0 && j > 0) {
                        break;
                    }
                    unpacked[k] = (byte) (((byt >> (7 - j)) & 1) > 0 ? 1 : 0);
                    ++k;
                    if (k >= unpacked.length) {
                        break;
                    }
                }
                if (k >= unpacked.length) {
                    break;
                }
            }

            // The raster has one band, one byte per pixel, and a scanline stride equal to width.
            raster = Raster.createInterleavedRaster(new DataBufferByte(
                    unpacked, unpacked.length), width, height, width, 1,
                    new int[]{0}, null);

        } else if (bitsPerPixel == 8) {
            raster = Raster.createInterleavedRaster(new DataBufferByte(buf,
                    buf.length), width, height, width, 1, new int[]{0}, null);

        } else {
            throw new TableException("Illegal bitsPerPixel value "
                    + bitsPerPixel);

        }

        cachedRaster = new SoftReference(raster);

        return raster;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
