/*
 * Builds an SVG text element from an Annotation: the constructor places it at the top-left corner
 * of the annotation's unscaled bounds, divided by unitsPerPoint and formatted to decimalPlaces,
 * uses the description as the text, then adds fixed styling defaults.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.Annotation;
import com.alvozo.util.Utility;

import java.awt.geom.Rectangle2D;

import org.jdom.Element;

/**
 * Converts an Annotation into an
 * SVG text element. 
 */
public class SvgAnnotationTextConverter extends SvgMarkupConverter
{
	// Constants
	double pointScale = 4.0/3.0;



public SvgAnnotationTextConverter(Annotation anno)
{
	super();	
	Rectangle2D bounds = anno.getUnscaledBounds();
	element = new org.jdom.Element("text");
	// For example, if unitsPerPoint were 2, a bounds X of 10 would give an x of 5 before
	// formatting.
	String x = Utility.doubleToString
	(bounds.getX()/unitsPerPoint, decimalPlaces);
	element.setAttribute("x", x);
	String y = Utility.doubleToString
		(bounds.getY()/unitsPerPoint,decimalPlaces);
	element.setAttribute("y", y);
	
	element.addContent(anno.getDescription());
	// Runs after the position and text are set, and none of its attribute names clash with x or y.
	applyDefaults(anno);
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
		"italic",
		"transform"
	};
	return names;
}

protected void applyDefaults(Annotation markup)
{
	// Default color in SVG is black
	element.setAttribute("fill", "black");
	element.setAttribute("font-family", "serif");
	element.setAttribute("font-size", "12");
	element.setAttribute("visibility", "visible");
	element.setAttribute("pointer-events", "visible");
	// Clicks call the script function EGF_ANNO_click and pass it the event.
	element.setAttribute("onclick", "EGF_ANNO_click(evt)");	
}

// Adds a mappable attribute; annotations map none.
protected void addAttribute(String key, Object value, Element element)
{
}

}
