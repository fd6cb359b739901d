package com.alvozo.coreserver.svg;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;

/**
 * Turns markup points into the numbered coordinate attributes of an SVG
 * element (x1, y1, x2, y2, ...), in points; the inverse of the scaling
 * the SVG parsers apply.
 */
public class PointAttributes
{

/**
 * Returns the coordinate attributes of the given points.
 * 
 * @param points The points, in markup units.
 * @return A list of org.jdom.Attribute.
 */
public static List toAttributes(Point2D[] points)
{
	List attributes = new LinkedList();
	for (int i = 0; i < points.length; i++)
	{
		attributes.add(new Attribute("x" + (i + 1), toPoints(points[i].getX())));
		attributes.add(new Attribute("y" + (i + 1), toPoints(points[i].getY())));
	}
	return attributes;
}

/**
 * Formats a length in markup units as points.
 * 
 * @param units The length in markup units.
 * @return The length in points, rounded to the converters' decimal places.
 */
static String toPoints(double units)
{
	return format(units/SvgMarkupConverter.unitsPerPoint);
}

/**
 * Formats a value rounded to the converters' decimal places.
 */
static String format(double value)
{
	return Double.toString(SvgMarkupConverter.round(value, SvgMarkupConverter.decimalPlaces));
}
}
