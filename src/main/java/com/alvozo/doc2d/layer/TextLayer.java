/*
 * Draws one positioned run of text into a Graphics2D as a layer element. It applies its own
 * transform, alignment, superscript or subscript shift, caps styling and decoration lines, then
 * stretches the glyphs horizontally to fit a stored width. paint saves the stroke, font, color and
 * transform, changes them, and restores them at the end. paint also records the font render
 * context it drew with, and getBounds reuses it to measure character ranges. A class-wide
 * anti-alias size threshold is read once from configuration and defaults to 10.
 */
package com.alvozo.doc2d.layer;

import com.alvozo.util.Config;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.MissingResourceException;

public class TextLayer extends LayerElement implements Serializable, LayerSource
{
	public final static short ALIGN_LEFT = 0;
	public final static short ALIGN_CENTER = 1;
	public final static short ALIGN_RIGHT = 2;

	/**
	 * These are bit masks tested independently in paint, so one flags value can combine several
	 * decorations.
	 */
	public final static short UNDERLINE = 0x0004;
	public final static short STRIKETHROUGH = 0x0008;
	public final static short DOUBLE_STRIKETHROUGH = 0x0010;

		
	Rectangle2D bounds;
	String text;
	Font font;
	Color color;
	short flags;
	short alignment;
	/**
	 * Target width in the element's text space; it sets the alignment offset, the length of
	 * decoration lines and the horizontal fit scale.
	 */
	double width;
	boolean superscript;
	boolean subscript;
	boolean smallCaps;
	boolean allCaps;
	boolean vertical;
	/**
	 * Captured on each paint that gets past the size check, so getBounds measures with the same
	 * hints; it stays null until then.
	 */
	FontRenderContext fontRenderContext;
	/**
	 * Width of one space, removed from the measured width for each leading or trailing space
	 * before fitting.
	 */
	double spaceWidth;
	AffineTransform transform;
	short leading;
	boolean fitted;
	/**
	 * Starts true; paint sets it false when the viewer reports the element out of view, and paint
	 * never sets it back.
	 */
	boolean visible;
	
	static Config config;
	static double antiAliasThreshold;

	/**
	 * If loading the config fails, config stays null and the threshold falls back to 10; a missing
	 * key also yields 10.
	 */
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
			antiAliasThreshold = config != null ? config.getDouble("Text.AntiAlias.Threshold") : 10;
		}
		catch(MissingResourceException err)
		{
			Status.log(2, err.getMessage());
			System.err.println(err);
			antiAliasThreshold = 10;
		}

	}
	
	public TextLayer(short order, String text, Font font, Color color, short flags, AffineTransform transform,
		short alignment, double width, boolean vertical, short leading, boolean fitted,
		boolean superscript, boolean subscript, boolean smallCaps, boolean allCaps, double spaceWidth, Rectangle2D bounds)
	{
		super(order);
		this.text = text;
		this.font = font;
		this.color = color;
		this.flags = flags;
		this.transform = transform;
		this.alignment = alignment;
		this.width = width;
		this.vertical = vertical;
		this.leading = leading;
		this.superscript = superscript;
		this.subscript = subscript;
		this.smallCaps = smallCaps;
		this.allCaps = allCaps;
		this.fitted = fitted;
		this.spaceWidth = spaceWidth;
		this.bounds = bounds;
		visible = true;
	}

	public void paint(Layer layer, Graphics2D g, LayerViewer viewer)
	{
		// The order is set first so that the following isInView check answers for this element.
		viewer.setOrder(order);
		if(!viewer.isInView())
		{
			visible = false;
			return;
		}

			// skip text that is too small on screen or clipped to a huge area
		double transY = Utility.calculateTransformScaleY(g.getTransform());
		// Example: a 10-point font under a vertical scale of 0.04 is 0.4 device units tall, below
		// 0.5, so nothing is drawn.
		if(font.getSize() * transY < 0.5 || (g.getClipBounds().getHeight() > 500000) || (g.getClipBounds().getWidth() > 500000))
		{
			Status.log(2, "Text too small to render");
			return;
		}

		Object antiAliasHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// When printing, the current anti-alias hint is left as it is.
		if(!viewer.isPrinting())
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// text anti-aliasing only up to the configured size threshold
		if(font.getSize() * transY <= antiAliasThreshold)
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		AffineTransform oldTransform = g.getTransform();
		g.transform(transform);
		Font oldFont = g.getFont();
		g.setFont(font);
		Color oldColor = g.getColor();
		g.setColor(viewer.adjustColor(color));
		Stroke oldStroke = g.getStroke();

		// Measured after the element transform and font are applied but before any superscript,
		// caps or fit scaling, so it reflects the full-size text.
		Rectangle2D fontBounds = font.getStringBounds(text, g.getFontRenderContext());
		fontRenderContext = g.getFontRenderContext();

		double alignX = 0;
		// Shifts the origin left by part of the width; with width 80, center moves x by -40 and
		// right by -80.
		switch(alignment)
		{
			case ALIGN_LEFT:		alignX = 0; break;
			case ALIGN_CENTER:	alignX = -width / 2; break;
			case ALIGN_RIGHT:		alignX = -width; break;
			default: throw new IllegalArgumentException("Unknown alignX");
		}

		g.translate((float)alignX, 0);
		// Raises the baseline by a quarter of the string height and halves both axes; a height of
		// 16 moves it up 4 units. Subscript lowers it by the same amount.
		if(superscript)
		{
			g.translate(0, -fontBounds.getHeight() / 4.0);
			g.scale(0.5, 0.5);
		}
		if(subscript)
		{
			g.translate(0, fontBounds.getHeight() / 4.0);
			g.scale(0.5, 0.5);
		}

		// The uppercased string replaces the stored text, so later paints, getName and getBounds
		// all see it. Small caps also squeezes the text to 90% of its height.
		if(smallCaps || allCaps)
		{
			text = text.toUpperCase();
			if(smallCaps)
				g.scale(1, 0.9);
		}

		if((flags & UNDERLINE) > 0)
		{
			LineMetrics metrics = font.getLineMetrics(text, g.getFontRenderContext());
			float thickness = metrics.getUnderlineThickness();
			double offset = metrics.getUnderlineOffset();
			// When the font reports no underline offset, half the descent is used instead.
			if(offset == 0)
				offset = metrics.getDescent() / 2;
			g.setStroke(new BasicStroke(thickness));
			g.draw(new Line2D.Double(0, offset, width, offset));
		}
		
		if((flags & STRIKETHROUGH) > 0)
		{
			LineMetrics metrics = font.getLineMetrics(text, g.getFontRenderContext());
			float thickness = metrics.getStrikethroughThickness();
			double offset = metrics.getStrikethroughOffset();
			g.setStroke(new BasicStroke(thickness));
			g.draw(new Line2D.Double(0, offset, width, offset));
		}
		
		if((flags & DOUBLE_STRIKETHROUGH) > 0)
		{
			LineMetrics metrics = font.getLineMetrics(text, g.getFontRenderContext());
			float thickness = metrics.getStrikethroughThickness();
			double offset = metrics.getStrikethroughOffset();
			g.setStroke(new BasicStroke(thickness));

			// Draws two lines, one stroke thickness above and one below the strikethrough offset.
			g.draw(new Line2D.Double(0, offset - thickness, width, offset - thickness));
			g.draw(new Line2D.Double(0, offset + thickness, width, offset + thickness));
		}

		// Each leading space adds spaceWidth to the drawing x and removes it from the fitted
		// width. With spaceWidth 3, "  ab" gives adj 6.
		double adj = 0;
		double textWidth = fontBounds.getWidth();
		for(int i = 0; i < text.length(); i++)
		{
			String str = text.substring(i);
			if(str.startsWith(" "))
			{
				adj += spaceWidth;
				textWidth -= spaceWidth;
			}
			else
			{
				break;
			}
		}

		// Scans back from the end and stops at the first non-space; index 0 is left to the
		// leading-space loop.
		for(int i = text.length() - 1; i > 0; i--)
		{
			String str = text.substring(i);
			if(str.startsWith(" "))
			{
				textWidth -= spaceWidth;
			}
			else
			{
				break;
			}
		}

		// Example: width 90 and textWidth 100 give 0.9, which is applied. A ratio of 0.5 or less,
		// or 1.5 or more, leaves the text unscaled, and so does a zero textWidth, whose infinite
		// or NaN ratio fails both tests.
		double diff = width / textWidth;
		if(diff > 0.5 && diff < 1.5)
			g.scale(diff, 1);

		// Draws each character on its own line at x 0, spaced by the font height plus one; adj is
		// not used here.
		if(vertical)
		{
			FontMetrics fMetrics = g.getFontMetrics(font);
			int spacer = fMetrics.getHeight() + 1;
			int len = text.length();
			for(int i = 0; i < len + 1; i++)
			{
				if(i == len)
					g.drawString(text.substring(i), 0, i * spacer);
				else
					g.drawString(text.substring(i, i + 1), 0, i * spacer);
			}
		}
		else
		{
			g.drawString(text, (int) adj, 0);
		}

		g.setStroke(oldStroke);
		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setTransform(oldTransform);
	}

	public Rectangle2D computeBounds(Layer layer)
	{
		return bounds;
	}

	/**
	 * The range is clamped to the characters left. For "hello" with charIndex 3 and length 5, diff
	 * is 2, so "lo" is measured. Its box is then shifted right by the width of "hel". The result
	 * ignores alignment and fit scaling.
	 */
	public Rectangle2D getBounds(int charIndex, int length)
	{
		FontRenderContext frc = fontRenderContext != null ? fontRenderContext : new FontRenderContext(null, true, true); // not painted yet (off screen)
		double charPos = font.getStringBounds(text, 0, charIndex, frc).getWidth();
		AffineTransform trans = AffineTransform.getTranslateInstance(charPos, 0);
		Rectangle2D bounds;
		int diff = text.length() - charIndex;
		if(diff > length)
		{
			bounds = font.getStringBounds(text, charIndex, charIndex + length, frc);
		}
		else
		{
			bounds = font.getStringBounds(text, charIndex, charIndex + diff, frc);
		}
		return trans.createTransformedShape(bounds).getBounds2D();
	}

	public AffineTransform getTransform()
	{
		return transform;
	}

	public String getName()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
