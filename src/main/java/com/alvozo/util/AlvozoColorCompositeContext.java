/*
 * Carries out the pixel operations for AlvozoColorComposite. compose reads source and destination
 * pixels as unsigned 32-bit ARGB values held in longs, combines them by the composite's rule and
 * writes the result into dstOut through the destination colour model. Only the top-left overlap of
 * the two input rasters is processed. Helpers turn rasters into long arrays and back, flip RGB
 * bits, swap pure black with pure white, fill a constant, and apply AND, OR or XOR to
 * alpha-premultiplied colour. The invert flag has to be set with setInvert after construction,
 * which createContext does.
 */
package com.alvozo.util;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class AlvozoColorCompositeContext
    implements CompositeContext {
    
    /**
     * Decodes srcRaster pixels; destinationModel decodes dstRaster and also encodes every pixel
     * written to dstOut.
     */
    ColorModel sourceModel;
    ColorModel destinationModel;
    Composite composite;
    boolean invert;

    /**
     * These select the operator in operateOnPixels: FIRST is AND, THIRD is XOR, and SECOND or any
     * other value falls through to OR.
     */
    private final static int MODE_FIRST  = 1;
    private final static int MODE_SECOND = 2;
    private final static int MODE_THIRD  = 3;

    public AlvozoColorCompositeContext(AlvozoColorComposite composite, ColorModel srcColorModel,
				       ColorModel dstColorModel){
	if (srcColorModel == null) {
	    throw new NullPointerException("Source color model cannot be null");
	}

	if (dstColorModel == null) {
	    throw new NullPointerException("Destination color model cannot be null");
	}

	this.sourceModel  = srcColorModel;
	this.destinationModel = dstColorModel;
	this.composite = composite;
	this.invert = false;
    }

    public void setInvert(boolean invert) {
	this.invert = invert;
    }

    /**
     * The context holds no resources, so there is nothing to release.
     */
    public void dispose() {}

    /**
     * Fills the array row by row, so pixel (x, y) lands at index (y - startY) * width + (x -
     * startX); writePixels walks the same order, which lets arrays pass between the two unchanged.
     */
    private long[] retrievePixels(int startX, int startY, int width, int height, Raster rast, ColorModel model) {
       long[] pixels;
       pixels = new long[width*height];
       int pixel_index=0;

       for (int y=startY; y<startY+height; y++)
	   for (int x=startX; x<startX+width; x++) {
	       // getRGB returns a signed int, so opaque white comes back as -1; the adjustment below
	       // turns it into 4294967295 (0xFFFFFFFF).
	       long data1 = (long) (model.getRGB(rast.getDataElements(x,y,null)));
	       // keep the ARGB value as an unsigned 32-bit quantity
	       if (data1 < 0)
		   data1 = (long) (data1 + 4294967296l);

	       pixels[pixel_index++] = data1;
	   }
       
       return pixels;
   }

    /**
     * Masks each value back to 32 bits and lets the destination model produce the raster's data
     * elements for it.
     */
    private void writePixels(int startX, int startY, int width, int height, long[] pixels, WritableRaster rast, ColorModel model) {
	int pixel_index = 0;
	for (int y=startY;y<startY+height;y++)
	    for (int x=startX;x<startX+width;x++)
		rast.setDataElements(x,y,model.getDataElements((int) (pixels[pixel_index++] & 0xffffffffL),null));
    }

    /**
     * Flips only the RGB bits and keeps alpha; for example 0x80123456 becomes 0x80EDCBA9.
     */
    private long[] invertPixels(long[] pixels) {
	long[] temp = new long[pixels.length];
	for (int i=0; i < temp.length; i++) {
	    long alpha = (long) (pixels[i] & 0xff000000L);
	    long invertedRGB = (long) (~pixels[i] & 0xffffff);

	    long state = invertedRGB | alpha;

	    temp[i] =(state & 0xffffffffl);
	}
	return temp;
    }

    /**
     * Only pure black and pure white RGB are swapped, with alpha kept; 0xFF000000 becomes
     * 0xFFFFFFFF, while a grey such as 0xFF808080 passes through unchanged.
     */
    private long[] invertBlackWhite(long[] pixels) {
	long[] temp = new long[pixels.length];
	long alpha;
	long rgb;

	for (int i=0; i < temp.length; i++) {
	    alpha = (long) (pixels[i] & 0xff000000L);
	    rgb = (long) (pixels[i] & 0xffffff);

	    if (rgb == (long) 0x00ffffff) {
		temp[i] = 0x00000000 | alpha;
	    } else if (rgb == (long) 0x00000000) {
		temp[i] = 0x00ffffff | alpha;
	    } else {
		temp[i] = pixels[i];
	    }
	}

	return temp;
    }

    /**
     * Builds width * height copies of one ARGB value, used for the constant black and white rules.
     */
    private long[] setPixels(int width, int height, long pix) {
	long[] temp = new long[width*height];
	for (int i=0; i < temp.length; i++) {
	    temp[i] = pix;
	}

	return temp;
    }

    /**
     * Throws when the arrays differ in length; every caller in compose catches that and falls back
     * to the destination pixels.
     */
    private long[] operateOnPixels(long[] s, long[] d, int mode) throws Exception {
	if (s.length != d.length) {
	    throw new Exception("Rasters are not the same size");
	}
	long[] temp = new long[s.length];

	for (int i=0; i < temp.length; i++) {
	    // Alpha byte 0..255 scaled to 0..1; the clamp that follows keeps the premultiply factor at
	    // most 1.
	    float src_alpha = (float) (((float)((s[i] & 0xff000000L) >> 24))/255.0);

	    if (src_alpha > 1) src_alpha = 1;

	    float dst_alpha = (float) (((float)((d[i] & 0xff000000L) >> 24))/255.0);
	    if (dst_alpha > 1) dst_alpha = 1;

	    // premultiply each channel by its alpha
	    long s_red      = Math.round (((s[i] & 0x00ff0000) >> 16) * src_alpha) << 16;
	    long s_green    = Math.round (((s[i] & 0x0000ff00) >> 8 ) * src_alpha) << 8;
	    long s_blue     = Math.round (((s[i] & 0x000000ff))       * src_alpha);
	    
	    long d_red      = Math.round (((d[i] & 0x00ff0000) >> 16) * dst_alpha) << 16;
	    long d_green    = Math.round (((d[i] & 0x0000ff00) >> 8 ) * dst_alpha) << 8;
	    long d_blue     = Math.round (((d[i] & 0x000000ff))       * dst_alpha);

	    long sPoint,dPoint;
	    // Repacks premultiplied channels, so for alpha 0x80 a red of 0xFF becomes round(255 * 128
	    // / 255) = 0x80 before the bitwise step.
	    sPoint = (long) ((s_red | s_green | s_blue));
	    dPoint = (long) ((d_red | d_green | d_blue));

	    long result;
	    switch (mode) {
		case MODE_FIRST:
		    result = (sPoint & dPoint);
		    break;
		case MODE_THIRD:
		    result = sPoint ^ dPoint;
		    break;
		default:
		    result = sPoint | dPoint;
		    break;
	    }
	    // Every result is forced fully opaque, so transparency in the inputs only shows through
	    // the premultiplied colour; AND of 0x00FF00 and 0x0000FF gives opaque black 0xFF000000.
	    result = (long) ((result) | 0xff000000L);
	    temp[i] = result;
	}

	return temp;
    }

    /**
     * Picks the rule from the composite and writes only the overlap region; each rule reads
     * pixels, transforms them through the helpers above, and writes back through destinationModel.
     */
    public void compose(Raster srcRaster, Raster dstRaster,
			WritableRaster dstOut) {

	AlvozoColorComposite colorComposite = null;
	if (composite instanceof AlvozoColorComposite) {
	    colorComposite = (AlvozoColorComposite) composite;
	}
	
	// When dstOut is a separate raster it first receives dstRaster, so pixels outside the overlap
	// keep destination content and only the overlap is rewritten.
	if (dstRaster != dstOut) {
	    dstOut.setDataElements(0, 0, dstRaster);
	}

	// The overlap is the smaller of each dimension; a 100x50 source over an 80x60 destination
	// processes 80x50.
	int maxXIterate = Math.min(srcRaster.getWidth(), dstRaster.getWidth());
	int maxYIterate = Math.min(srcRaster.getHeight(), dstRaster.getHeight());

	switch (colorComposite.getRule()) {
	    case AlvozoColorComposite.RULE_BLACK:
		writePixels(0,0,maxXIterate,maxYIterate,setPixels(maxXIterate, maxYIterate, 0xff000000L), dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_COPY_SRC:
		// Raw source data elements go straight into dstOut without passing through either colour
		// model.
		dstOut.setDataElements(0,0,maxXIterate, maxYIterate, srcRaster.getDataElements(0,0,maxXIterate,maxYIterate,null));
		break;
	    case AlvozoColorComposite.RULE_WHITE:
		writePixels(0,0,maxXIterate,maxYIterate,setPixels(maxXIterate, maxYIterate, (long) 4294967295l), dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_AND:
		// s, d and tempPixels are declared in this case but are in scope for the whole switch, so
		// the later cases reuse them; moving these declarations breaks those cases.
		long[] s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		long[] d = retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel);

		// With invert on, black and white are swapped before and after the AND, so pure black and
		// white combine in their opposite sense.
		if (invert == true) {
		    s = invertBlackWhite(s);
		    d = invertBlackWhite(d);
		}

		long[] tempPixels;
		try {
		    tempPixels = operateOnPixels(s,d,MODE_FIRST);
		} catch (Exception e) {
		    Status.log(Status.LEVEL_WARNING,"Source and Destination rectangles not the same size.");
		    tempPixels = d;
		}

		if (invert == true)
		    tempPixels = invertBlackWhite(tempPixels);
		writePixels(0,0,maxXIterate,maxYIterate, tempPixels,dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_INVERT_SRC:
		s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		writePixels(0,0,maxXIterate,maxYIterate, invertPixels(s), dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_INVERT_DEST:
		d = retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel);
		writePixels(0,0,maxXIterate,maxYIterate, invertPixels(d), dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_XNOR:
		// XOR of premultiplied colour; with invert on, RGB is flipped afterwards while alpha stays
		// at the 0xFF set by operateOnPixels.
		s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		d = retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel);

		try {
		    tempPixels = operateOnPixels(s,d,MODE_THIRD);
		} catch (Exception e) {
		    Status.log(Status.LEVEL_WARNING,"Source and Destination rectangles not the same size.");
		    tempPixels = d;
		}

		if (invert == true)
		    tempPixels = invertPixels(tempPixels);

		writePixels(0,0,maxXIterate, maxYIterate,tempPixels,dstOut, destinationModel);

		break;
	    case AlvozoColorComposite.RULE_SRC_AND_NOT_DST:
		s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		// The destination's RGB is flipped before premultiplying, and since invertPixels keeps
		// alpha, the original destination alpha still scales the flipped colour.
		d = invertPixels(retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel));

		try {
		    tempPixels = operateOnPixels(s,d,MODE_FIRST);
		} catch (Exception e) {
		    Status.log(Status.LEVEL_WARNING,"Source and Destination rectangles not the same size.");
		    tempPixels = d;
		}
		
		writePixels(0,0,maxXIterate,maxYIterate,tempPixels, dstOut, destinationModel);
		break;
	    case AlvozoColorComposite.RULE_NOR:
		s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		d = retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel);

		try {
		    // OR then RGB flip; this rule does not read the invert flag.
		    tempPixels = invertPixels(operateOnPixels(s,d,MODE_SECOND));
		} catch (Exception e) {
		    Status.log(Status.LEVEL_WARNING,"Source and Destination rectangles not the same size.");
		    tempPixels = d;
		}

		writePixels(0,0,maxXIterate,maxYIterate,tempPixels, dstOut, destinationModel);

		break;
	    case AlvozoColorComposite.RULE_NOT_AND:
		// Runs MODE_SECOND, that is OR, with the same black and white swaps around it as the AND
		// rule when invert is on.
		s = retrievePixels(0,0,maxXIterate,maxYIterate,srcRaster, sourceModel);
		d = retrievePixels(0,0,maxXIterate,maxYIterate,dstRaster, destinationModel);

		if (invert == true) {
		    s = invertBlackWhite(s);
		    d = invertBlackWhite(d);
		}

		try {
		    tempPixels = operateOnPixels(s,d,MODE_SECOND);
		} catch (Exception e) {
		    Status.log(Status.LEVEL_WARNING,"Source and Destination rectangles not the same size.");
		    tempPixels = d;
		}

		if (invert == true)
		    tempPixels = invertBlackWhite(tempPixels);

		writePixels(0,0,maxXIterate,maxYIterate,tempPixels, dstOut, destinationModel);	
		break;
	}
    }
}
