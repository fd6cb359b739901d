/*
 * Rebuilds a cloud markup object from an XML element. Each descendant that passes the reader
 * filter is handed back to the general reader, and only the shapes and hyperlinks it returns are
 * kept. Line color, width and transform come from attributes, the optional name becomes the title,
 * and the collected hyperlinks are attached after the shape is built.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Read a cloud markup object from an XML element
 * 
 */
public class CloudMOReader implements ElementReader {

	public Object read(Content content, ElementReader generalObjReader, Map elementTable)
	{

		// The content must be an Element; any other node type throws ClassCastException here.
		Element mrkupElmnt = (Element) content;

		List hyperlinks = new LinkedList();
		com.alvozo.markup.CloudShape  mrkup = null;
		String name = "";
		Color color = null;
		Shape shape = null;
		Measurement lineWidth = null;
		AffineTransform xform = null;

		// check element name (a mismatch is ignored)
		if (!mrkupElmnt.getName().equals("CloudMO"))
		{
		}

		// pass to generic parser
		for (Iterator it = mrkupElmnt.getDescendants(MarkupDocumentReader.FILTER); it.hasNext();)
		{
			// The general reader is passed to itself so nested readers can recurse; a null result
			// matches neither instanceof test and is dropped.
			Object obj = generalObjReader.read((Content) it.next(), generalObjReader, elementTable);			

	        // need the shape plus hyperlinks (0 to many). Ignore other objects that are returned.
		    if (obj instanceof com.alvozo.markup.NamedShape)
		    {
		    	// If several NamedShape descendants appear, the last one wins; with none, a null
		    	// shape reaches the constructor.
		    	shape = (Shape)obj;
		    }
		    
		    if (obj instanceof Hyperlink)
		    {
		    	hyperlinks.add((Hyperlink)obj);
		    }
		}

	    
	    // -----------------------------------
		// Markup Set Attributes 
	    // -----------------------------------		
	    color = ColorUtil.parseColor((mrkupElmnt.getAttribute("lineColor")).getValue());
	    // lineColor, lineWidth and transform must all be present, since getAttribute returns null
	    // for a missing attribute and getValue then throws.
	    lineWidth = Measurement.parseMeasurement((mrkupElmnt.getAttribute("lineWidth")).getValue());
	    xform = ShapeParser.parseTransform((mrkupElmnt.getAttribute("transform")).getValue());
	    
		// The name is optional and the title stays "" when it is absent.
		if(mrkupElmnt.getAttribute("name") != null) {
			name = (mrkupElmnt.getAttribute("name")).getValue();
		}
		
		mrkup = new com.alvozo.markup.CloudShape(shape, lineWidth, color, xform);
		mrkup.setTitle(name);
		
		// Both branches return the same object; hyperlinks are attached in document order.
		if (mrkup instanceof com.alvozo.markup.HyperlinkMarkup)
		{

			// set hyperlinks
			for (ListIterator iter = hyperlinks.listIterator(0); iter.hasNext(); )
			{
				mrkup.setHyperlinkObj((Hyperlink)iter.next());
			}
			return mrkup;
		}
		else
		{
			return mrkup;
		}
	}
}
