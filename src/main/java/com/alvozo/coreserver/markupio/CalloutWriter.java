package com.alvozo.coreserver.markupio;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

/**
 * Writes the details required to describe a callout. I.e. the lineColor, anchor point and elbow position.
 * 
 */
public class CalloutWriter implements ElementWriter {

	public void write(Element element, Object target, ElementWriter context, Map elementTable)
	{
		Callout mrkup = (Callout)target;
		
		// create new (String element tag) Callout 
		Element markup = new Element("Callout");
		 
		// Write and  add callout line color and positions of anchor and elbow points.
		markup.setAttribute("lineColor", com.alvozo.util.ColorUtil.getColorRGBString(mrkup.getLineColor()));
		// The anchor attribute is always written.
		markup.setAttribute("anchor", PathFormatter.formatPoint(mrkup.getAnchor()));
		Point2D elbow = mrkup.getElbow();
		// The elbow is optional. When it is null, no elbowPos is written, and CalloutReader then
		// yields a null elbow.
		if(elbow!=null)
			 markup.setAttribute("elbowPos", PathFormatter.formatPoint(elbow));
		
		element.addContent(markup);
	}
}
