/*
 * Holds the parameters of an AWT color model so they can be serialized and rebuilt later: either
 * an indexed palette or direct RGB masks. The static factories fill the fields for one type.
 * toColorModel switches on that type to build the matching IndexColorModel or DirectColorModel,
 * and can invert pure black and white palette entries.
 */
package com.alvozo.doc2d.layer.raster;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.Serializable;

public class ColorModelSpec implements Serializable {

    static final int TYPE_INDEXED = 0;
    static final int TYPE_DIRECT = 1;

    /**
     * Either TYPE_INDEXED or TYPE_DIRECT; it decides which fields toColorModel reads, and any
     * other value makes it return null.
     */
    int type;
    int bits;
    int size;
    byte reds[];
    byte greens[];
    byte blues[];
    byte alphas[];
    /**
     * -1 means there is no transparent index, and toColorModel then uses the constructor without
     * one.
     */
    int transparentPixel = -1;
    boolean hasAlpha;
    int redMask;
    int greenMask;
    int blueMask;

    protected ColorModelSpec() {
    }

    /**
     * Stores the given arrays by reference, so changes the caller makes later show up in color
     * models built afterwards.
     */
    public static ColorModelSpec createIndexed(int bits, int size, byte reds[], byte greens[], byte blues[], byte alphas[], int transparentPixel, boolean hasAlpha) {
        ColorModelSpec spec = new ColorModelSpec();

        spec.type = TYPE_INDEXED;
        spec.bits = bits;
        spec.size = size;
        spec.reds = reds;
        spec.greens = greens;
        spec.blues = blues;
        spec.alphas = alphas;
        spec.transparentPixel = transparentPixel;
        spec.hasAlpha = hasAlpha;

        return spec;
    }

    /**
     * Passes null alphas and -1, so toColorModel picks the opaque IndexColorModel constructor;
     * hasAlpha only decides the black/white swap.
     */
    public static ColorModelSpec createIndexedNoAlpha(int bits, int size, byte reds[], byte greens[], byte blues[], boolean hasAlpha) {
        return createIndexed(bits, size, reds, greens, blues, null, -1, hasAlpha);
    }

    public static ColorModelSpec createDirect(int bits, int redMask, int greenMask, int blueMask, boolean hasAlpha) {
        ColorModelSpec spec = new ColorModelSpec();

        spec.type = TYPE_DIRECT;
        spec.bits = bits;
        spec.redMask = redMask;
        spec.greenMask = greenMask;
        spec.blueMask = blueMask;
        spec.hasAlpha = hasAlpha;

        return spec;
    }

    public ColorModel toColorModel(boolean forceHasAlpha) {
        switch(type) {
            case TYPE_INDEXED:
                byte[] reds, greens, blues;
                // Swaps only when both flags hold: entry (0,0,0) becomes (255,255,255) and the
                // reverse, while other colors are copied. It writes into fresh arrays, so the
                // stored palette stays unchanged.
                if (forceHasAlpha && hasAlpha) {
                    // Swap black and white palette entries
                    reds = new byte[this.reds.length];
                    greens = new byte[this.greens.length];
                    blues = new byte[this.blues.length];
                    for (int i = 0; i < this.reds.length; i++) {
                        // Byte 255 is stored as -1, so the white test compares against (byte) 255
                        // rather than the int 255.
                        if (this.reds[i] == 0 && this.greens[i] == 0 && this.blues[i] == 0) {
                            blues[i] = (byte) 255;
                            greens[i] = (byte) 255;
                            reds[i] = (byte) 255;
                        } else if (this.reds[i] == (byte) 255 && 
                            this.greens[i] == (byte) 255 && 
                            this.blues[i] == (byte) 255) {
                            blues[i] = 0;
                            greens[i] = 0;
                            reds[i] = 0;
                        } else {
                            reds[i] = this.reds[i];
                            greens[i] = this.greens[i];
                            blues[i] = this.blues[i];
                        }
                    }
                } else {
                    reds = this.reds;
                    greens = this.greens;
                    blues = this.blues;
                }

                // A full alphas array takes precedence over transparentPixel; a single transparent
                // index is applied only when there are no alphas.
                if (alphas == null) {
                    if (transparentPixel != -1) {
                        return new IndexColorModel(bits, size, reds, greens, blues, transparentPixel);
                    }
                    return new IndexColorModel(bits, size, reds, greens, blues);
                } 
                return new IndexColorModel(bits, size, reds, greens, blues, alphas);
            case TYPE_DIRECT:
                // Only bits and the three masks are passed, so the result has no alpha channel
                // whatever hasAlpha says.
                return new DirectColorModel(bits, redMask, greenMask, blueMask);
            default:
                return null;
        }
    }
}
