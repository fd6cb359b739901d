/*
 * Builds one SVG element from a markup, with every coordinate written in points through
 * PointAttributes. A PolylineMarkup becomes a line, polyline or polygon element, and any other
 * markup is taken as a MarkupShape and becomes a rect, circle, ellipse or path element. The
 * constructor sets markupItem and element, then calls the inherited addAttributes, with
 * getAttributeNames and addAttribute supplying the stroke and fill mapping.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.MarkupElement;
import com.alvozo.markup.MarkupShape;
import com.alvozo.markup.NamedShape;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.markup.SketchShape;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import org.jdom.Element;

/**
 * Converts a MarkupShape, SketchShape or PolylineMarkup into an
 * SVG shape element; the inverse of SvgShapeParser.
 */
public class SvgShapeConverter extends SvgMarkupConverter
{

public SvgShapeConverter(MarkupElement markup)
{
	super();
	markupItem = markup;
	// Any markup that is not a PolylineMarkup is cast to MarkupShape, so it must be one.
	if (markup instanceof PolylineMarkup)
		element = convertLine((PolylineMarkup)markup);
	else
		element = convertShape((MarkupShape)markup);
	addAttributes(markup, element);
}

/**
 * Rectangles and circles become rect and ellipse elements, any other
 * shape a path.
 */
private Element convertShape(MarkupShape markup)
{
	AffineTransform xform = markup.xform;
	String name = null;
	// Only a non-sketch named shape with no shear and positive scales keeps its name; a flipped or
	// rotated rectangle or circle falls through to a path.
	if (!(markup instanceof SketchShape) && markup.shape instanceof NamedShape
		&& xform.getShearX() == 0 && xform.getShearY() == 0
		&& xform.getScaleX() > 0 && xform.getScaleY() > 0)
		name = ((NamedShape)markup.shape).getName();

	// The unit shape is scaled to the size and moved to the centre
	double width = xform.getScaleX();
	double height = xform.getScaleY();
	double cx = xform.getTranslateX();
	double cy = xform.getTranslateY();

	Element result;
	if ("Rectangle".equals(name))
	{
		result = new Element("rect");
		// With no shear the scales are the full size and the translation is the centre, e.g.
		// scaleX 2400 and translateX 1200 give x = 1200 - 1200 = 0 units.
		result.setAttribute("x", PointAttributes.toPoints(cx - width/2));
		result.setAttribute("y", PointAttributes.toPoints(cy - height/2));
		result.setAttribute("width", PointAttributes.toPoints(width));
		result.setAttribute("height", PointAttributes.toPoints(height));
	}
	else
	if ("Circle".equals(name))
	{
		String rx = PointAttributes.toPoints(width/2);
		String ry = PointAttributes.toPoints(height/2);
		// Radii are compared as formatted strings, so radii that differ only below the rounding
		// precision still give a circle with r.
		result = new Element(rx.equals(ry) ? "circle" : "ellipse");
		result.setAttribute("cx", PointAttributes.toPoints(cx));
		result.setAttribute("cy", PointAttributes.toPoints(cy));
		if (rx.equals(ry))
			result.setAttribute("r", rx);
		else
		{
			result.setAttribute("rx", rx);
			result.setAttribute("ry", ry);
		}
	}
	else
	{
		result = new Element("path");
		// The unit shape is moved into markup units here, and formatPath scales it to points.
		result.setAttribute("d", formatPath(xform.createTransformedShape(markup.shape).getPathIterator(null)));
	}
	return result;
}

/**
 * Two points become a line element, more a polyline or a polygon.
 */
private Element convertLine(PolylineMarkup markup)
{
	// Nodes are mapped through the markup's xform, giving markup units for PointAttributes to
	// scale.
	Point2D[] points = new Point2D[markup.nodeArr.length];
	for (int i = 0; i < points.length; i++)
		points[i] = markup.xform.transform(markup.nodeArr[i], null);

	Element result;
	// Only an open two-point markup becomes a line; a two-point polygon stays a polygon element.
	if (points.length == 2 && !markup.bPolygon)
	{
		result = new Element("line");
		result.setAttributes(PointAttributes.toAttributes(points));
	}
	else
	{
		result = new Element(markup.bPolygon ? "polygon" : "polyline");
		// Points are written as space-separated x,y pairs, e.g. "10.0,20.0 30.0,40.0".
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < points.length; i++)
		{
			if (i > 0)
				value.append(' ');
			value.append(PointAttributes.toPoints(points[i].getX()));
			value.append(',');
			value.append(PointAttributes.toPoints(points[i].getY()));
		}
		result.setAttribute("points", value.toString());
	}
	return result;
}

/**
 * Formats the segments of a path as SVG path data, in points.
 */
private static String formatPath(PathIterator path)
{
	StringBuffer d = new StringBuffer();
	double[] coords = new double[6];
	while (!path.isDone())
	{
		// count is two coordinates per point, so a cubic writes three points; SEG_CLOSE leaves it
		// 0, so Z takes none.
		int count = 0;
		switch (path.currentSegment(coords))
		{
			case PathIterator.SEG_MOVETO: d.append(" M"); count = 2; break;
			case PathIterator.SEG_LINETO: d.append(" L"); count = 2; break;
			case PathIterator.SEG_QUADTO: d.append(" Q"); count = 4; break;
			case PathIterator.SEG_CUBICTO: d.append(" C"); count = 6; break;
			case PathIterator.SEG_CLOSE: d.append(" Z"); break;
		}
		for (int i = 0; i < count; i++)
		{
			d.append(' ');
			d.append(PointAttributes.toPoints(coords[i]));
		}
		path.next();
	}
	// Every command starts with a space, so trim removes the leading one; an empty path gives an
	// empty string.
	return d.toString().trim();
}

/**
 * Returns the markup properties mapped to SVG attributes.
 */
protected String[] getAttributeNames()
{
	String[] names =
	{
		"lineColor",
		"lineWidth",
		"fillColor",
		"fillStyle"
	};
	return names;
}

/**
 * Maps a markup property to its SVG attribute, as SvgShapeParser reads it.
 */
protected void addAttribute(String key, Object value, Element element)
{
	if (key.equals("lineColor"))
	{
		if (value != null)
			element.setAttribute("stroke", ColorUtil.getColorRGBString((Color)value));
	}
	else
	if (key.equals("lineWidth"))
	{
		// The stroke width is given in points
		if (value != null)
			element.setAttribute("stroke-width", PointAttributes.format(((Measurement)value).get1200Value()*72.0/1200.0));
	}
	else
	if (key.equals("fillColor"))
	{
		// A null fill colour is written as fill none rather than left out.
		element.setAttribute("fill", value == null ? "none" : ColorUtil.getColorRGBString((Color)value));
	}
	else
	if (key.equals("fillStyle"))
	{
		int fillStyle = ((Integer)value).intValue();
		// The value must be a non-null Integer; solid gives opacity 1, translucent 0.5, any other
		// style 0.
		if (fillStyle == MarkupShape.FILL_SOLID)
			element.setAttribute("fill-opacity", "1");
		else
		if (fillStyle == MarkupShape.FILL_TRANSLUCENT)
			element.setAttribute("fill-opacity", "0.5");
		else
			element.setAttribute("fill-opacity", "0");
	}
}
}
