package com.alvozo.coreserver.svg;

import com.alvozo.coreserver.markupio.PathFormatter;
import com.alvozo.markup.TextElement;
import com.alvozo.util.ColorUtil;

import java.awt.Color;
import java.awt.geom.AffineTransform;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.jdom.Element;

/**
 * Converts a TextElement into an SVG text element;
 * the inverse of SvgTextElement.
 */
public class SvgTextConverter extends SvgMarkupConverter
{
	// Constants
	double pointScale = 4.0/3.0;
	int matrixPlaces = 4;

public SvgTextConverter(TextElement text)
{
	super();
	markupItem = text;
	element = new Element("text");

	AttributeSet style = text.attributeSet;
	Integer fontSize = new Integer(StyleConstants.getFontSize(style));
	AffineTransform xform = text.xform;

	// The matrix part of the transform, without the unit scale
	double s = unitsPerPoint*pointScale;
	double a = xform.getScaleX();
	double b = xform.getShearY();
	double c = xform.getShearX();
	double d = xform.getScaleY();
	AffineTransform matrix = new AffineTransform(round(a/s, matrixPlaces), round(b/s, matrixPlaces),
		round(c/s, matrixPlaces), round(d/s, matrixPlaces), 0, 0);

	// The origin lies on the text baseline, moved by the baseline offset
	// of the font size in the direction of the text
	double baseline = SvgTextElement.pointSizeFor(fontSize);
	double x = xform.getTranslateX()/unitsPerPoint;
	double y = xform.getTranslateY()/unitsPerPoint;
	if (a > 0 && d > 0)
		y = y + baseline;
	else
	if (a < 0 && d < 0)
		y = y - baseline;
	else
	if (c < 0 && b > 0)
		x = x - baseline;
	else
	if (c > 0 && b < 0)
		x = x + baseline;
	else
	{
		x = xform.getTranslateX();
		y = xform.getTranslateY();
	}

	element.setAttribute("x", PointAttributes.format(x));
	element.setAttribute("y", PointAttributes.format(y));
	element.setAttribute("transform", PathFormatter.formatTransform(matrix));
	addAttribute("fontColor", StyleConstants.getForeground(style), element);
	addAttribute("fontName", StyleConstants.getFontFamily(style), element);
	addAttribute("fontSize", fontSize, element);
	addAttribute("bold", new Boolean(StyleConstants.isBold(style)), element);
	addAttribute("italic", new Boolean(StyleConstants.isItalic(style)), element);

	element.addContent(text.getDescription());
}

/**
 * Returns mappable attributes.
 */
protected String[] getAttributeNames()
{
	String[] names =
	{
		"fontColor",
		"fontName",
		"fontSize",
		"bold",
		"italic"
	};
	return names;
}

/**
 * Maps a font property to its SVG attribute, as SvgTextElement reads it.
 */
protected void addAttribute(String key, Object value, Element element)
{
	if (key.equals("fontColor"))
		element.setAttribute("fill", ColorUtil.getColorRGBString((Color)value));
	else
	if (key.equals("fontName"))
		element.setAttribute("font-family", (String)value);
	else
	if (key.equals("fontSize"))
		element.setAttribute("font-size", PointAttributes.format(((Integer)value).doubleValue()*pointScale));
	else
	if (key.equals("bold"))
	{
		if (((Boolean)value).booleanValue())
			element.setAttribute("font-weight", "bold");
	}
	else
	if (key.equals("italic"))
	{
		if (((Boolean)value).booleanValue())
			element.setAttribute("font-style", "italic");
	}
}
}
