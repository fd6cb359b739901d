/*
 * Remote font service that returns glyph outlines for a font name, style and set of glyph ids.
 * Client calls go to a GlyphCache whose source is an inner RemoteFontServer that calls back into
 * loadGlyphs. loadGlyphs fetches raw point data from the native wrapper and turns each glyph's
 * contours into a path of straight segments paired with its advance width.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc.bridge.GlyphData;
import com.alvozo.doc.bridge.NativeWrapper;
import com.alvozo.doc2d.layer.Glyph;
import com.alvozo.doc2d.layer.GlyphCache;
import com.alvozo.doc2d.layer.LayerException;
import com.alvozo.doc2d.layer.RemoteFontServer;
import com.alvozo.util.GeneralPathDouble;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class NativeFontServer extends UnicastRemoteObject implements RemoteFontServer {
    GlyphCache glyphSource;

    public NativeFontServer() throws RemoteException {
        try {
            this.glyphSource = new GlyphCache(new RemoteFontServer() {
                public Glyph[] getGlyphs(String fontName, short fontStyle, short[] glyphIds) throws RemoteException, LayerException {
                    return NativeFontServer.this.loadGlyphs(fontName, fontStyle, glyphIds);
                }
            });
        } catch (Throwable thrown) {
            // Any failure while building the cache leaves the constructor through rethrow,
            // including checked types the constructor does not declare.
            throw rethrow(thrown);
        }
    }

    public Glyph[] getGlyphs(String fontName, short fontStyle, short[] glyphIds) throws RemoteException, LayerException {
        return this.glyphSource.getGlyphs(fontName, fontStyle, glyphIds);
    }

    Glyph[] loadGlyphs(String fontName, short fontStyle, short[] glyphIds) throws RemoteException, LayerException {
        GlyphData[] glyphData = NativeWrapper.getGlyphs(fontName, fontStyle, glyphIds);
        // The native wrapper signals a failed load with null, which is turned into a
        // LayerException naming the font.
        if (glyphData == null) {
            throw new LayerException("Error loading font " + fontName);
        } else {
            Glyph[] glyphs = new Glyph[glyphData.length];

            for(int i = 0; i < glyphs.length; ++i) {
                double[][][] contours = glyphData[i].data;
                // Points are counted first so the path is sized for all of them; for example,
                // contours of 4 and 3 points give 7.
                int pointCount = 0;

                for(int c = 0; c < contours.length; ++c) {
                    pointCount += contours[c].length;
                }

                GeneralPathDouble path = new GeneralPathDouble(1, pointCount);

                for(int c = 0; c < contours.length; ++c) {
                    // Each contour opens with moveTo at its first point and continues with lineTo,
                    // so outlines are polylines, and a contour with no points throws
                    // ArrayIndexOutOfBoundsException here.
                    path.moveTo(contours[c][0][0], contours[c][0][1]);

                    for(int p = 1; p < contours[c].length; ++p) {
                        path.lineTo(contours[c][p][0], contours[c][p][1]);
                    }
                }

                glyphs[i] = new Glyph(path, glyphData[i].advanceWidth);
            }

            return glyphs;
        }
    }

    // Rethrows any throwable without it having to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged and the
        // method never returns normally.
        throw (T) thrown;
    }
}
