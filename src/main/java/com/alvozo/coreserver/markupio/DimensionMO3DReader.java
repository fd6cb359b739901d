/*
 * Rebuilds a 3D dimension markup from a DimensionMO3D element. Descendants that pass the reader
 * filter go through the general reader; a LineShape3DData result supplies the points and any
 * Hyperlink results are collected. Three colors, an optional units string and an optional name are
 * then read from attributes. The markup is built from these, and the hyperlinks are added last.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.extra3d.markup.DimensionMO3D;
import com.alvozo.markup.Hyperlink;
import com.alvozo.util.ColorUtil;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Read a DimensionMO3D markup object from an XML element
 * 
 */
public class DimensionMO3DReader implements ElementReader {

	public Object read(Content content, ElementReader generalObjReader, Map elementTable)
	{

		// A non-Element content node throws ClassCastException at this cast.
		Element mrkupElmnt = (Element) content;
		List								hyperlinks = new LinkedList();
		LineShape3DData 				 					mrkupLineData = null;
		PlainTextValue 									mrkupTextVal = null;
		String dsplayTitle = "";
		
		// check element name (a mismatch is ignored)
		if (!mrkupElmnt.getName().equals("DimensionMO3D"))
		{
		}
		
		// pass to generic parser
		for (Iterator it = mrkupElmnt.getDescendants(MarkupDocumentReader.FILTER); it.hasNext();)
		{
			Object obj = generalObjReader.read((Content) it.next(), generalObjReader, elementTable);			

	        // need line data (1) plus hyperlinks (0 to many). Ignore other objects that are returned.
		    if (obj instanceof LineShape3DData){
				// Only the last LineShape3DData found is kept; if none is found, mrkupLineData
				// stays null and reading its points below throws NullPointerException.
				mrkupLineData= (LineShape3DData) obj;
		    }
		    
		    if(obj instanceof Hyperlink){
		    	hyperlinks.add((Hyperlink)obj);
		    }			
		}

	    
	    // -----------------------------------
		// Markup Set Attributes 
	    // -----------------------------------		
		Color lineColor = null;
		Color fontColor = null;
		Color fillColor = null;
		Color[] colors = new Color[5];
		// lineColor, fontColor and fillColor must each be present, since getValue is called on a
		// null attribute otherwise.
		lineColor = ColorUtil.parseColor((mrkupElmnt.getAttribute("lineColor")).getValue());
		fontColor = ColorUtil.parseColor((mrkupElmnt.getAttribute("fontColor")).getValue());
		fillColor = ColorUtil.parseColor((mrkupElmnt.getAttribute("fillColor")).getValue());
		
		// getAttributeValue returns null when units is absent, so null units reach the
		// constructor.
		String units = mrkupElmnt.getAttributeValue("units");
		
		
		if(mrkupElmnt.getAttribute("name") != null){
			dsplayTitle = (mrkupElmnt.getAttribute("name")).getValue();
		}
		
		DimensionMO3D mrkup = new DimensionMO3D(units, lineColor, fontColor, fillColor, 
				mrkupLineData.points);	
		
		// The name attribute is stored as the object id, not as a title, and defaults to "".
		mrkup.setObjectId(dsplayTitle);
		
		// Each collected hyperlink is added in document order, and both branches return the same
		// markup.
		if (mrkup instanceof com.alvozo.markup.HyperlinkMarkup){
			// set hyperlinks
			for(ListIterator iter = hyperlinks.listIterator(0); iter.hasNext();){
				mrkup.addHyperlink((Hyperlink)iter.next());
			}
			
			return mrkup;
		}
		else{
			return mrkup;			
		}
	}
}
