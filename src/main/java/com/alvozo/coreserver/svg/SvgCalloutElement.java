/*
 * Turns an SVG callout group, a text child plus a leader line child, into a markup callout. The
 * inherited text parsing runs first on the text child and fills origin, text, the font fields and
 * transform. The constructor then reads the line, and buildShape overwrites the inherited shape
 * with a callout built from both.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.AnnotationCallout;
import com.alvozo.markup.TextCallout;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Point2DDouble;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jdom.Attribute;
import org.jdom.Element;

public class SvgCalloutElement extends SvgTextElement
{
String     calloutType;
Element    lineElement;
Point2D    lineStart;
Point2D    lineEnd;
Color      lineColor;
	
public SvgCalloutElement(
	Element ele, Element defs, Element parent, Element hLink, String type)
{
	super(findChild(ele, "text"), defs, parent, hLink);
	calloutType = type;
	// Read the leader line of the callout
	lineElement = findChild(ele, "line");
	// The group needs a line child, because readLine reads its attributes outside its try block.
	readLine(lineElement);
	buildShape();
	attachHyperlink();
}

protected void buildShape()
{
	// Build a markup annotation callout
	if(calloutType.equals("AnnotationCallout"))
	{
		// Only the exact type AnnotationCallout lands here; any other type builds a TextCallout.
		shape = new AnnotationCallout
		(origin, text, lineStart, lineEnd, lineColor);
	}
	else
	{
		// Build a markup text callout
		
		// Dynamically build html from the data.  See SvgTextElement
		
		TextCallout tc = new TextCallout(transform);
		tc.setName(buildHtml
				   (text, fontFamily, fontSize, fillColor, bold, italic));
		tc.setLineColor(lineColor);
		tc.setAnchorPos(lineStart);
		tc.setElbowPos(lineEnd);
		shape = tc;		
	}
	
}

private void readLine(Element lineElement)
{
	Attribute x1Att = lineElement.getAttribute("x1");
	Attribute y1Att = lineElement.getAttribute("y1");
	Attribute x2Att = lineElement.getAttribute("x2");
	Attribute y2Att = lineElement.getAttribute("y2");
	Attribute strokeAtt = lineElement.getAttribute("stroke");
	
	try
	{
		// Missing coordinates count as 0; an exception, such as a missing stroke, leaves both
		// points unset.
		double x1 = x1Att == null ? 0d : x1Att.getDoubleValue();
		double y1 = y1Att == null ? 0d : y1Att.getDoubleValue();
		
		x1 = x1*scale;
		y1 = y1*scale;
		
		double x2 = x2Att == null ? 0d : x2Att.getDoubleValue();
		double y2 = y2Att == null ? 0d : y2Att.getDoubleValue();
		
		x2 = x2*scale;
		y2 = y2*scale;
		
		lineColor = ColorUtil.parseColor(strokeAtt.getValue());
		
		lineStart = new Point2DDouble(x1, y1);
		lineEnd   = new Point2DDouble(x2, y2);
		
		
	}
	catch (Exception e) {}
	
}

}
