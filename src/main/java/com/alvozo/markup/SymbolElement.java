/*
 * Draws a markup element as a symbol fetched from a SymbolCache, falling back to a grey outline
 * when loading fails or the symbol would be drawn too small. loadLayer resolves the symbol and
 * rewrites label, key and file name from the cache's answer; draw and getHandleBounds then rebuild
 * shape from the layer bounds divided by 1200, the same reduction as SCALE. applyBounds maps the
 * current view bounds onto requested bounds by pre-concatenating onto xform. The loader is
 * transient, so after deserialization setLoader has to supply it before a symbol can load.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.util.Rectangle2DDouble;
import com.alvozo.util.SymbolKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Properties;

/**
 * <p>
 * SymbolElement provides a markup element based on a predefined image.  The
 * image is loaded through a SymbolCache and drawn as a Layer.
 * </p>
 */
public class SymbolElement extends MarkupShape
{
	//The label shown in the Properties Pane
	private String label;
	
	//The symbol filename used to look up the symbol
	private String symbolFile;
	
	//The symbol key
	private SymbolKey key;
	
	private int index;
	
	private transient SymbolCache loader;
	/**
	 * Scaling the graphics by 1/1200 puts layer coordinates in the same units as shape, which is
	 * built from layer bounds divided by 1200.
	 */
	private final static double SCALE = 1.0/1200.0;
	
	
	public SymbolElement(AffineTransform xform, Color color, String label, 
		String symbolFile, SymbolKey key, SymbolCache loader)
	{
		super(null, null, -1, null, color, -1, xform, "Symbol");
		// The standard rectangle stands in as shape until the first successful load replaces it
		// with the layer bounds.
		this.shape = StandardShapes.rectangle;
		this.lineColor = new Color(128, 128, 128);
		this.lineStyle = 0;
		this.fillStyle = 0;
		this.label = label;
		this.symbolFile = symbolFile;
		this.key = key;
		this.loader = loader;
		this.index = 0;
	}	
	
	public void draw(Graphics2D g, final DocumentView view)
	{
		AffineTransform oldXform = g.getTransform();
		AffineTransform currentXform;
		boolean success = true;
		RenderingHints oldRenderingHints = g.getRenderingHints();
		// Working on a copy keeps the later scale by SCALE from altering the stored xform.
		if(shiftDown && dragPoints != null)
			currentXform = getDragTransform(view);
		else 
			currentXform = new AffineTransform(xform);
			
		// On release, the drag transform is committed before the scale below is applied, so xform
		// never holds SCALE.
		if (shiftDown && mouseReleased)
		{
			mouseReleased = false;
			dragPoints = null;
			xform = new AffineTransform(currentXform);
			propertySet.updateProperties(new String[] {"xform"});
		}
		// The outline is taken from the previous shape and the unscaled transform, before either
		// changes below.
		Shape scanLines = currentXform.createTransformedShape(shape);
		g.transform(view.getTransform());
		try {
			//Scale transform to work in (0-1) range 
			Layer imageLayer = loadLayer();
			// For example, layer bounds 2400 wide become a shape 2.0 wide.
			shape = new Rectangle2DDouble(imageLayer.computeBounds().getX()/1200.0, 
				imageLayer.computeBounds().getY()/1200.0, 
				imageLayer.computeBounds().getWidth()/1200.0,
				imageLayer.computeBounds().getHeight()/1200.0);
			currentXform.scale(SCALE, SCALE);	
			g.transform(currentXform);
			
			//Start the viewer
			LayerViewer viewer = new LayerViewer(imageLayer, new Properties(), false);
			if (fillColor != null) viewer.setTint(fillColor);
			// With identity device and view transforms and xform scale 1, the value is 1/1200,
			// about 0.00083, so the symbol draws; at half that scale it is 0.00042 and the outline
			// is drawn instead.
			if(Math.abs(g.getTransform().getScaleX() + g.getTransform().getShearX()) > 0.0008)
			{
				if (g.getClip() != null)
				{
					imageLayer.paint(g, viewer);
				}
			}
			else
				success = false;
		}
		catch (Exception e) {
			// Any load or paint error ends in the outline fallback.
			System.out.println("Error loading symbol file: " + e.getMessage());
			success = false;
		}
		if (success == false) //Draw the rectangle
		{
			try
			{
            	//Reset the AffineTransform to default and apply the view's AffineTransform 
				//(to line up with other layers)		 	  		
				g.setTransform(oldXform);
			 	g.transform(view.getTransform());
			 	g.setStroke(new BasicStroke());
			 	g.setColor(lineColor);
			 	g.draw(scanLines);	
			}
			catch (Exception ignore) {}
		}
		g.setRenderingHints(oldRenderingHints);
		
		g.setTransform(oldXform);		
	}

	protected Layer loadLayer() throws Exception
	{
		Layer currentLayer;
		Symbol tempSymbol;
		// A key takes precedence, then symbolFile, then the cache's symbol at index -1.
		if (key != null && !key.equals(""))
		{
			tempSymbol = loader.getSymbol(key);
			currentLayer = tempSymbol.getLayer();
			setLabel2(tempSymbol.getText());
			setKey(tempSymbol.getKey());
		}
		else if (symbolFile != null && !symbolFile.equals(""))
		{
			tempSymbol = loader.getSymbolByName(symbolFile);
			currentLayer = tempSymbol.getLayer();
			setLabel2(tempSymbol.getText());
			setKey(tempSymbol.getKey());
			setSymbolFile(tempSymbol.getName());
		}
		else
		{
			tempSymbol = loader.getSymbolByIndex(-1);
			currentLayer = tempSymbol.getLayer();
			setLabel2(tempSymbol.getText());
			setKey(tempSymbol.getKey());
			setSymbolFile(tempSymbol.getName());	
		}
		return currentLayer;
	}
	
	//Return a valid Rectangle2D for bounds operations 
	//*Note: We need to take the viewer's AffineTransform into account
	public Rectangle2D getHandleBounds(DocumentView view)
	{		
		// If loading fails, the trace is printed and the previous shape is still used.
		if (shape == null)
			return null;
		try
		{
			Layer imageLayer = loadLayer();
			shape = new Rectangle2DDouble(imageLayer.computeBounds().getX()/1200.0, 
				imageLayer.computeBounds().getY()/1200.0, 
				imageLayer.computeBounds().getWidth()/1200.0,
				imageLayer.computeBounds().getHeight()/1200.0);		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return getCombinedTransform(view).createTransformedShape(shape).getBounds2D();		
	}
	
	public Shape getShape(DocumentView view)
	{
		Shape temp;
		Area area = new Area();
	    temp = getCombinedTransform(view).createTransformedShape(shape);
	    area.add(new Area(temp));		
	    return area;
	}
	
	public void applyBounds(DocumentView view, Rectangle2D bounds, boolean deferChecksum)
	{
		AffineTransform xform;

		// A zero-size request, such as a single click, gets 12 times the shape's size, e.g. a 2.0
		// by 1.0 shape gives 24 by 12.
		if (bounds.getHeight() == 0.0 && bounds.getWidth() == 0.0)
		{
			bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(),
					bounds.getWidth() + (shape.getBounds2D().getWidth() * 12),
					bounds.getHeight() + (shape.getBounds2D().getHeight() * 12));
		}
		// A single zero dimension becomes 1, so the scale ratio below is never zero.
		if (bounds.getHeight() == 0.0)
			bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() + 1);
		
		if (bounds.getWidth() == 0.0)
			bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth() + 1, bounds.getHeight());
		
		// The new transform maps old bounds onto new ones, e.g. old (10,10,20,20) to new
		// (0,0,40,40) takes (10,10) to (0,0) and (30,30) to (40,40).
		Rectangle2D oldBounds = getBounds5(view);
		xform = new AffineTransform();
		xform.translate(bounds.getX(), bounds.getY());
		xform.scale(bounds.getWidth() / oldBounds.getWidth(),
					bounds.getHeight() / oldBounds.getHeight());
		xform.translate(-oldBounds.getX(), -oldBounds.getY());
		// Pre-concatenation applies the view-converted mapping after the existing xform.
		this.xform.preConcatenate(MarkupElement.createViewTransform(view, xform));
		// With deferChecksum set, the caller is left to report the xform change.
		if (!deferChecksum)
			propertySet.updateProperties(new String[] {"xform"});		
	}
	
	public SymbolCache getLoader()
	{
		return loader;
	}
	
	public SymbolKey getKey()
	{
		return key;
	}
	
	public String getSymbolFile()
	{
		return symbolFile;
	}
	
	public String getLabel2()
	{
		return label;
	}
	
	public void setKey(SymbolKey key)
	{
		this.key = key;
	}
	
	public void setSymbolFile(String symbolFile)
	{
		this.symbolFile = symbolFile;
	}
	
	public void setLabel2(String label)
	{
		this.label = label;
	}
	
	public void setLoader(SymbolCache loader)
	{
		this.loader = loader;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public Object clone()
	{
		SymbolElement newElement = new SymbolElement(xform, fillColor, this.getLabel(), 
			symbolFile, key, loader);
		// index is not a constructor argument, so it is copied separately.
		newElement.setIndex(index);
		return newElement;
	}
}
