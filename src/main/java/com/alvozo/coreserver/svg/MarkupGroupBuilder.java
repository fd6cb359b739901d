/*
 * Wraps a line-anchored markup element in an SVG group: the converted text comes first, then a
 * 1-wide line from the anchor point to the elbow in the element's line color. The group id is the
 * element's title.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.Annotation;
import com.alvozo.markup.LineAnchored;
import com.alvozo.markup.MarkupElement;
import com.alvozo.markup.TextElement;
import com.alvozo.util.ColorUtil;

import java.awt.geom.Point2D;

import org.jdom.Element;

public class MarkupGroupBuilder  {

	Element group, link;		
	
	public MarkupGroupBuilder(LineAnchored markupElement) {
		link = null;
		group =  new Element("g");
		
		SvgMarkupConverter textRect;
		
		if (markupElement instanceof TextElement) {
			textRect =  new SvgTextConverter((TextElement)  markupElement);
		} else {  // assume is a instanceof Annotation
			// Any element that is not a TextElement is cast to Annotation, and the cast throws if
			// it is not one.
			textRect =  new SvgAnnotationTextConverter((Annotation)  markupElement);
		}
		
		Element textElement = textRect.getElement();	
		group.addContent(textElement);
		
		//line from the anchor to the elbow
		Element line = new Element("line");
	  Point2D[] points = {markupElement.getAnchorPos(),
				                  markupElement.getElbowPos()};
	
		line.setAttributes( PointAttributes.toAttributes(points));
		line.setAttribute("stroke", ColorUtil.getColorRGBString(markupElement.getLineColor() ));
		line.setAttribute("stroke-width", "1");
		
		group.addContent(line);
		
	
		// The argument must also be a MarkupElement, or this cast throws.
		group.setAttribute("id", ((MarkupElement)markupElement).getTitle());

	}
	
	public Element getElement() {
		return group;
	}

	public Element getLinkElement() {
		return link;
	}	
	
}//end class
