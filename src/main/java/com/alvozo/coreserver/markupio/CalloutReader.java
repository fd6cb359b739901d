/*
 * Reads the lineColor, anchor and elbowPos attributes of a Callout element into a Callout, leaving
 * any missing attribute null. CalloutWriter writes elbowPos only when an elbow exists.
 */
package com.alvozo.coreserver.markupio;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

/**
 * Reads the callout details of an annotation
 * 
 */
public class CalloutReader implements ElementReader {

	public Object read(Content content, ElementReader generalObjReader, Map elementTable)
	{

		Element callout  = (Element) content;
		Color 								lineColor = null;
		Point2D 							anchor = null;
		Point2D 							elbow = null;
		
		// check element name (a mismatch is ignored)
		if (!callout.getName().equals("Callout"))
		{
		}
		
	    // callout attributes
	    Attribute p;
	    p = callout.getAttribute("lineColor");
	    if (p != null)
	    	lineColor = com.alvozo.util.ColorUtil.parseColor(p.getValue());
	   		
	    p = callout.getAttribute("anchor");
	    if (p != null)
	    	anchor = ShapeParser.parsePoint(p.getValue());
	    
	    p = callout.getAttribute("elbowPos");
	    if (p != null)
	    	elbow = ShapeParser.parsePoint(p.getValue());

		// The three-argument constructor sets line style 0 and width Measurement(1f, 3), since
		// neither value is stored in the element.
		return new Callout(anchor, elbow, lineColor);
	}
}
