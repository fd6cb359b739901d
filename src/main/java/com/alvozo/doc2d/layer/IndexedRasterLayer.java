/*
 * Draws a colour-indexed raster tile into a document, placed, rotated and optionally mirrored into
 * a destination rectangle. The constructor folds these into one affine transform from tile pixel
 * space to document space, and painting, bounds and shape all apply it. Non-vector views draw only
 * the clipped part of the tile. Vector views choose a resolution from the print quality and the
 * current transform scale, then draw either the whole raster or the clipped part with
 * nearest-neighbour sampling. The chosen scale is cached in scale and scaleIndex until prepare()
 * resets them, and both paint paths restore the caller's transform and rendering hints.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.client.PrintSettings;
import com.alvozo.doc2d.layer.raster.ColorModelSpec;
import com.alvozo.doc2d.layer.raster.RasterTile;
import com.alvozo.doc2d.layer.raster.SingleTileImage;
import com.alvozo.util.Config;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.MissingResourceException;

public class IndexedRasterLayer extends ColoredObject
{
	/**
	 * Filled lazily by computeBounds; being transient, it is null after deserialization and is
	 * rebuilt on the next call.
	 */
	transient Rectangle2D cachedBounds;
	/**
	 * Maps tile pixel coordinates (0..width, 0..height) to document coordinates.
	 */
	AffineTransform placement;
	ColorModelSpec colorSpec;
	RasterTile tile;

	/**
	 * Any value below -1 means the print scale is not yet computed; after paintAdaptive computes
	 * it, scaleIndex is -1 or more.
	 */
	int scaleIndex=-10;
	double scale=.5;

	static Config docConfig=Config.load("Document");
	static boolean antiAlias=false;
	static {
	    try {
    		// A missing Document config or key leaves anti-aliasing off.
    		antiAlias=docConfig != null && docConfig.getBoolean("Vector.AntiAlias",false);
	    }
	    catch (MissingResourceException mre) {
	        antiAlias=false;
	    }
	}

	public IndexedRasterLayer(
		short layer, Rectangle2D destination, double rotate, boolean mirrored, 
		ColorModelSpec use, RasterTile src)
	{
		super(layer);
		colorSpec=use;
		tile=src;

		placement=new AffineTransform();

		//Create transformation
		AffineTransform rotation = new AffineTransform();
		int srcWidth=src.getWidth(); int srcHeight=src.getHeight();
		// Rotation is about the tile centre.
		rotation.rotate(rotate, srcWidth/2, srcHeight/2);
		if(mirrored) {
			rotation.scale(-1,1);
			// The steps appended later act first, so x becomes srcWidth - x before rotating, which
			// flips the tile within its own box.
			rotation.translate(-srcWidth,0);
		}
		Rectangle2D rect=rotation.createTransformedShape(
			new Rectangle2D.Double(0,0,srcWidth,srcHeight)).getBounds2D();

		// The rotated box is stretched to fill the destination, e.g. a 100x50 tile turned a
		// quarter turn has a 50x100 box, so a 200x400 destination gives sx=sy=4.
		double sx=destination.getWidth()/rect.getWidth();
		double sy=destination.getHeight()/rect.getHeight();
		placement.translate(destination.getMinX(), destination.getMinY());
		placement.scale(sx,sy);
		// Read bottom-up: rotate, shift the rotated box to the origin, scale, then move it to the
		// destination corner.
		placement.translate(-rect.getMinX(), -rect.getMinY());
		placement.concatenate(rotation);
	}

	public void paint(Layer parent, Graphics2D g, LayerViewer view)
	{
		view.setOrder(order);
		if (!view.isVisible()) {return;}
		// Vector views (printing) go through resolution selection; all others draw directly.
		if (view.isVector()) {paintAdaptive(g, view);}
		else {paintDirect(g, view);}
	}

    private void paintDirect(Graphics2D g, LayerViewer view)
    {
        ColorModel model=colorSpec.toColorModel(view.isInverted());
        AffineTransform origTrans=g.getTransform();
        g.transform(placement);

        //Reset Base Pixel Scale.
        AffineTransform unitTrans=new AffineTransform();
        unitTrans.scale(1,1);
        g.transform(unitTrans);

        //Set Rendering Hints
        RenderingHints prevHints=g.getRenderingHints();

        if (antiAlias) {
		    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
	    	    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	    }

        //Paint image
        Rectangle2D rect=g.getClipBounds();
        Rectangle2D is=rect.createIntersection(
            new Rectangle2D.Double(0, 0, tile.getWidth(), tile.getHeight()));
        // The origin is truncated and the size rounded up so partial edge pixels are covered, e.g.
        // x 10.4 with width 9.8 gives x 10 with width 10.
        Rectangle area=new Rectangle((int) is.getMinX(),(int) is.getMinY(),
            (int) Math.ceil(is.getWidth()),(int) Math.ceil(is.getHeight()));

        if (area.getWidth()>0 && area.getHeight()>0) {
            // After this translate, drawing at 0,0 puts the fetched region at its own position in
            // tile space.
            g.translate(area.x,area.y);
            Raster doc=null;
            SingleTileImage image=new SingleTileImage(tile, null, model);
            doc=image.getData(area);

            if (doc!=null) {
                BufferedImage bi=new BufferedImage(model,(WritableRaster) doc,false,null);
                g.drawImage(bi,0,0,null);
            }
        }

        //Reset Everything to Original Settings.
        g.setTransform(origTrans);
        g.setRenderingHints(prevHints);
    }

	//Prepares layer for printing
	public void prepare()
	{
		// These sentinel values force paintAdaptive to recompute the print scale on its next call.
		scale=.5; scaleIndex=-10;
	}

	//Graphics rasterization for printing
	private void paintAdaptive(Graphics2D g, LayerViewer view)
	{
		//Configure scaling
 		double factors[]=new double[] {1.0, .5, .25, .125, 0.0625};

		//Create Preliminary Color Model
		ColorModel model=(ColorModel) colorSpec.
		  toColorModel(view.isInverted());

		//Set new transform
		AffineTransform origTrans=g.getTransform();
		g.transform(placement);

		//Set Rendering Hints
		RenderingHints prevHints=g.getRenderingHints();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

		//Paint image
		Rectangle area=(Rectangle) g.getClipBounds().
		  createIntersection(new Rectangle(0, 0, tile.getWidth(), tile.getHeight()));

 		PrintSettings config=new PrintSettings();
 		int quality=config.getPrintQuality();
 		// Quality 1 or forced rasterization draws the full tile at native resolution, with no
 		// scale calculation.
 		if (quality==1 || config.isRasterize()) {
			drawFull(g, model);
			g.setRenderingHints(prevHints);
			g.setTransform(origTrans);
			return;
 		}

 		//Calculate scale
 		if (scaleIndex<-1) {
 			// Runs only while the sentinel is set, i.e. once between prepare calls.
 			AffineTransform trans=g.getTransform();
 			double minScale=Math.min(Utility.calculateTransformScaleX(trans),
 				Utility.calculateTransformScaleY(trans));
			if (quality==3) {
				double needed=(minScale/.06)/6;
				for (scaleIndex=0; scaleIndex<5 && scaleIndex>-1; scaleIndex++ ){
					if (needed>factors[scaleIndex]) break;
				}
				// The loop stops at the first factor below needed, or at 5; stepping back picks
				// the smallest factor still at or above needed.
				scaleIndex--;
				// Quality 3 never exceeds .5, e.g. minScale .18 gives needed .5, a break at 2,
				// index 1, and scale .5.
				if (scaleIndex>1) {scale=factors[scaleIndex];}
				else {scale=.5;}
			}
			else if (quality==2) {
				double needed=(minScale/.06)/4;
				for (scaleIndex=0; scaleIndex<5 && scaleIndex>-1; scaleIndex++ ){
					if (needed>factors[scaleIndex]) break;
				}
				scaleIndex--;
				// For quality 2, index 0 or -1 means full resolution, e.g. minScale .24 gives
				// needed 1.0, a break at 1, index 0, and scale 1; any other quality keeps the
				// previous scale.
				if (scaleIndex>0) {scale=factors[scaleIndex];}
				else {scale=1;}
			}
 		}

 		//Rasterize
 		if (scale>=1) {
 			// The full-resolution result reuses the same drawing as the quality-1 path.
 			drawFull(g, model);
 			g.setRenderingHints(prevHints);
			g.setTransform(origTrans);
 			return;
 		}

 		Raster doc=null;

		SingleTileImage image=new SingleTileImage(tile, null, model);
        // Below full scale, only the clipped tile region is fetched and then drawn at its
        // tile-space position.
        doc=image.getData(area);

		if (doc!=null) {
			BufferedImage i=new BufferedImage(model, (WritableRaster) doc, false, null);
			g.drawImage(i, area.x, area.y, null);
		}

		//Reset Everything to Original Settings.
		g.setRenderingHints(prevHints);
		g.setTransform(origTrans);
	}

	private void drawFull(Graphics2D g, ColorModel model)
	{
		// The whole tile raster is wrapped, so it must be a WritableRaster that matches the colour
		// model.
		Raster r=tile.getRaster2();
		BufferedImage b=new BufferedImage(model,
          (WritableRaster) r, false, null);
        Status.log(4, "Print: (0,0)");
        g.drawImage(b ,0,0,null);
	}

	public Rectangle2D computeBounds(Layer parent)
	{
		// Filled once; nothing in this class clears it.
		if (cachedBounds==null)
		{
			Rectangle2D.Double rect=
			  new Rectangle2D.Double(0,0,tile.getWidth(),tile.getHeight());
			cachedBounds=placement.createTransformedShape(rect).getBounds2D();
		}
		return(cachedBounds);
	}

	public Shape getShape(Layer parent)
	{
	  	Rectangle2D.Double rect=new Rectangle2D.Double(0,0,tile.getWidth(),tile.getHeight());
		// Unlike computeBounds, this returns the exact rotated outline, rebuilt on each call.
		return(placement.createTransformedShape(rect));
	}
}
