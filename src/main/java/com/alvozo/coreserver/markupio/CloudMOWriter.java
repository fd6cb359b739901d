/*
 * Writes a cloud markup object as a CloudMO child of the given element, using the attribute names
 * CloudMOReader reads back. Its shape and then each hyperlink are passed to the shared writer,
 * which nests them inside the new element.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;

import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Write a cloud markup object to an XML element
 * 
 */
public class CloudMOWriter implements ElementWriter {

	public void write(Element element, Object target, ElementWriter context, Map elementTable)
	{
		com.alvozo.markup.CloudShape mrkup = (com.alvozo.markup.CloudShape)target;
		
		// create new marker
		Element markup = new Element("CloudMO");
		// An empty title writes no name attribute, and the reader turns a missing name back into
		// "".
		if (!mrkup.getText().equals(""))
			markup.setAttribute("name", mrkup.getText());
		
		markup.setAttribute("lineColor", com.alvozo.util.ColorUtil.getColorRGBString (mrkup.lineColor));
		markup.setAttribute("lineWidth", mrkup.lineWidth.toString());
		markup.setAttribute("transform", PathFormatter.formatTransform(mrkup.xform));
		
		element.addContent(markup);

		// The shape is written first, before the hyperlinks, under the new CloudMO element.
		context.write(markup, mrkup.shape, context, elementTable);
		if(mrkup instanceof com.alvozo.markup.HyperlinkMarkup){	
			for(ListIterator iter = mrkup.getHyperlinks().listIterator(0); iter.hasNext(); ){
				context.write(markup, (Hyperlink)iter.next(), context, elementTable);
			}
		}
	}
}
