/*
 * Draws a text run as glyph outlines obtained from layer.getSource(), scaled so their combined
 * advances fill the stored width. loadGlyphs fetches the glyphs and derives unitScale. paint then
 * scales to trueHeight, draws the flagged full-width lines and walks the glyphs, drawing each one
 * and moving by its advance. Char codes 259 and 260 switch per-glyph lines on and off. getOutline
 * builds a single path from the same glyphs, fitted to a given width. glyphs and unitScale are
 * transient, so after deserialization they are rebuilt lazily.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.MissingResourceException;

public class VectorLayer extends LayerElement implements LayerSource
{
	/**
	 * THICK_STROKE doubles the one-unit stroke; TOP_LINE, LOWER_LINE and DOUBLE_LOWER_LINE draw
	 * lines across the whole run.
	 */
	public final static short THICK_STROKE = 0x0001;
	public final static short ALT_STROKE = 0x0002;
	public final static short TOP_LINE = 0x0004;
	public final static short LOWER_LINE = 0x0008;
	public final static short DOUBLE_LOWER_LINE = 0x0010;

	String fontName;
	short style;
	String text;
	short[] charCodes;
	Color color;
	short flags;
	boolean uniform;
	double width;
	double height;
	float scale;
	double spacing;
	double wordSpacing;
	double shear;
	double rotation;
	AffineTransform transform;
	boolean vertical;
	Rectangle2D bounds;
	boolean visible;
	boolean filled;
	
	/**
	 * Null until loadGlyphs runs, which happens on the first paint or getOutline.
	 */
	transient Glyph[] glyphs;
	/**
	 * Ratio of the stored width to the summed advance, set in loadGlyphs.
	 */
	transient double unitScale;

	static Config config;
	static boolean antiAlias;
	
	static
	{
		try
		{
			config = Config.load("Document");
		}
		catch(MissingResourceException err)
		{
			Status.log(2, err.getMessage());
		}
		
		try
		{
			if(config != null)
				antiAlias = config.getBoolean("Vector.AntiAlias", false);
		}
		catch(MissingResourceException err)
		{
			Status.log(2, err.getMessage());
			System.err.println(err);
			antiAlias = false;
		}

	}

	public VectorLayer(short order, String text, String fontName, short style, short[] charCodes, Color color, short flags, boolean uniform,
		double width, double height, float scale, double spacing, double wordSpacing, double shear, double rotation, AffineTransform transform, boolean vertical, Rectangle2D bounds, boolean filled)
	{
		super(order);

		this.fontName = fontName;
		this.style = style;
		this.charCodes = charCodes;
		this.color = color;
		this.flags = flags;
		this.uniform = uniform;
		this.width = width;
		this.height = height;
		this.scale = scale;
		this.spacing = spacing;
		this.wordSpacing = wordSpacing;
		this.shear = shear;
		this.rotation = rotation;
		this.transform = transform;
		this.vertical = vertical;
		this.bounds = bounds;
		this.filled = filled;

		this.text = text;
		visible = true;
	}

	public void paint(Layer layer, Graphics2D g, LayerViewer viewer)
	{
		// A zero height would make trueHeight zero, and the code below divides by it.
		if(height == 0)
			return;

		viewer.setOrder(order);
		if(!viewer.isInView())
		{
			visible = false;
			return;
		}

		Object antiAliasHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		if(!viewer.isPrinting())
		{
			if(antiAlias)
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
			else
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); 
		}

		if(glyphs == null)
			loadGlyphs(layer);

		// A zero first advance is replaced with 1.0 on the shared Glyph object itself.
		if(glyphs[0].advance == 0.0)
			glyphs[0].advance = 1.0;

		AffineTransform oldTransform = g.getTransform();
		g.transform(transform);

		g.setColor(viewer.adjustColor(color));

		// Example: height 10, scale 1 and unitScale 0.5 give trueHeight 5; uniform runs scale both
		// axes by 5, others scale x by 5 and y by height.
		double trueHeight = height * scale * unitScale;
		if(uniform)
			g.scale(trueHeight, trueHeight);
		else
			g.scale(trueHeight, height);

		// Dividing by the current x scale keeps the stroke about one or two device units wide,
		// whatever the glyph scaling.
		if((flags & THICK_STROKE) > 0)
		{
			double strokeSize = 2.0 / Utility.calculateTransformScaleX(g.getTransform());
			g.setStroke(new BasicStroke((float) strokeSize));
		}
		else
		{
			double strokeSize = 1.0 / Utility.calculateTransformScaleX(g.getTransform());
			g.setStroke(new BasicStroke((float) strokeSize));
		}

		if((flags & TOP_LINE) > 0)
		{
			// The y values are in glyph units, and width / trueHeight converts the run width back
			// into those units.
			g.draw(new Line2D.Double(0, 0.1, width / trueHeight, 0.1));
		}

		if((flags & LOWER_LINE) > 0)
		{
			g.draw(new Line2D.Double(0, -0.3, width / trueHeight, -0.3));
		}

		if((flags & DOUBLE_LOWER_LINE) > 0)
		{
			g.draw(new Line2D.Double(0, -0.4, width / trueHeight, -0.4));
			g.draw(new Line2D.Double(0, -0.2, width / trueHeight, -0.2));
		}

		// char codes 259 and 260 toggle the top and lower lines under the following glyphs
		boolean topLine = false;
		boolean lowerLine = false;
		for(int i = 0; i < glyphs.length; i++)
		{
			// Toggle codes draw nothing and do not advance.
			if(charCodes[i] == 259)
			{
				topLine = !topLine;
				continue;
			}
			else if(charCodes[i] == 260)
			{
				lowerLine = !lowerLine;
				continue;
			}

			double adv = 0;
			// Example: height 10, trueHeight 5 and spacing 0 give an advance of 2 glyph units in
			// uniform mode.
			if(uniform)
				adv = (height / trueHeight) + spacing / trueHeight;
			else
				adv = glyphs[i].advance + spacing / trueHeight;

			if(charCodes[i] == 32)
				adv += wordSpacing / trueHeight;

			if(topLine)
				g.draw(new Line2D.Double(0, 0.1, adv, 0.1));
			if(lowerLine)
				g.draw(new Line2D.Double(0, -0.8, adv, -0.8));

			// Rotation and shear apply only while the glyph is drawn and are undone before the
			// translate, so the baseline stays horizontal.
			g.rotate(rotation);
			g.shear(shear, 0);

			if(filled)
				g.fill(glyphs[i].shape);
			else
				g.draw(glyphs[i].shape);

			g.shear(-shear, 0);
			g.rotate(-rotation);
			g.translate(adv, 0);
		}

		// Restores the anti-alias hint and the transform.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasHint);
		g.setTransform(oldTransform);
	}

	public Rectangle2D computeBounds(Layer layer)
	{
		return bounds;
	}

	public Rectangle2D getBounds(int charIndex, int length)
	{
		// Width is split evenly over the characters: width 100 over 10 characters with charIndex 3
		// and length 2 gives x 30 and width 20, clamped at the end of the text.
		double trueWidth = width / text.length();
		AffineTransform trans = AffineTransform.getTranslateInstance(trueWidth * charIndex, -height);
		Rectangle rect;
		int diff = text.length() - charIndex;
		if(diff > length)
		{
			rect = new Rectangle(0, 0, (int)(length * trueWidth), (int) height);
		}
		else
		{
			rect = new Rectangle(0, 0, (int)(diff * trueWidth), (int) height);
		}
		return trans.createTransformedShape(rect).getBounds2D();
	}

	public String getName()
	{
		return text;
	}

	public AffineTransform getTransform()
	{
		return transform;
	}

	void loadGlyphs(Layer layer)
	{
		try
		{
			glyphs = layer.getSource().getGlyphs(fontName, style, charCodes);
		}
		catch(LayerException err)
		{
			// The checked LayerException is rethrown unchecked, so paint and getOutline need no
			// throws clause.
			throw new LayerRuntimeException(err.toString());
		}

		double adv = 0;
		for(int i = 0; i < glyphs.length; i++)
		{
			if(uniform)
				adv += height;
			else
				adv += glyphs[i].advance * height * scale;
			adv += spacing * scale;
			
			if(charCodes[i] == 32)
				adv += wordSpacing * scale;
		}
		// Example: two glyphs with advance 0.5, height 10, scale 1 and spacing 0 sum to 10; with
		// width 20, unitScale is 2.
		unitScale = width / adv;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public GeneralPath getOutline(Layer layer, double width)
	{
		// The width parameter hides the field, so the path fits the caller's width, using raw
		// advances without height or scale.
		if(glyphs == null)
			loadGlyphs(layer);

		double adv = 0;
		for(int i = 0; i < glyphs.length; i++)
		{
			adv += glyphs[i].advance + spacing;
			if(charCodes[i] == 32)
				adv += wordSpacing;
		}

		double scale = width / adv;
		// A zero scale, as when width is 0, is replaced with 1.0 so the glyphs keep their natural
		// size.
		if(scale == 0)
			scale = 1.0;

		GeneralPath path = new GeneralPath();
		AffineTransform trans = new AffineTransform();
		double pos = 0;
		for(int i = 0; i < glyphs.length; i++)
		{
			// Reset for each glyph: the scale comes first, so pos is in unscaled advance units and
			// is scaled along with the shape.
			trans.setToScale(scale, scale);
			trans.translate(pos, 0);
			GeneralPathDouble gPath = new GeneralPathDouble();
			gPath.copyTransformedShape(glyphs[i].shape, trans);
			path.append(gPath, false);
			pos += glyphs[i].advance + spacing;
			if(charCodes[i] == 32)
				pos += wordSpacing;
		}
		return path;
	}
}
