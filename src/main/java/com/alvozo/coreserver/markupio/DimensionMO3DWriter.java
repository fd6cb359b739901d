/*
 * Writes a 3D dimension markup as a DimensionMO3D child element, with the attribute names
 * DimensionMO3DReader expects. The points are wrapped in an open LineShape3DData, and then each
 * hyperlink is passed to the shared writer so that they become nested children.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.extra3d.markup.DimensionMO3D;
import com.alvozo.markup.Hyperlink;

import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Class for writing DimensionMO3D to an XML File
 * 
 */
class DimensionMO3DWriter implements ElementWriter
{
	public DimensionMO3DWriter()
	{
		
	}

	public void write(Element element, Object target, ElementWriter context, Map elementTable)
	{
		DimensionMO3D mrkup = (DimensionMO3D) target;
		
		// create new marker
		Element markup = new Element("DimensionMO3D");
		// An empty object id writes no name attribute, which the reader reads back as "".
		if (!mrkup.getObjectId().equals("")){
			markup.setAttribute("name", mrkup.getObjectId());
		}
		markup.setAttribute("lineColor", com.alvozo.util.ColorUtil.getColorRGBString (mrkup.lineColor));
		markup.setAttribute("fontColor", com.alvozo.util.ColorUtil.getColorRGBString (mrkup.fontColor));
		markup.setAttribute("fillColor", com.alvozo.util.ColorUtil.getColorRGBString (mrkup.fillColor));
		// Units are written only when set, matching the reader's null result for a missing
		// attribute.
		if(mrkup.units != null){
			markup.setAttribute("units", mrkup.units);
		}
		
		element.addContent(markup);

		// closed is false, so the path written for the points never ends in "z".
		context.write(markup, new LineShape3DData(mrkup.getPoint3DArray(), false), context, elementTable);
		
		if(mrkup instanceof com.alvozo.markup.HyperlinkMarkup)
		{	
			for (ListIterator iter = mrkup.getHyperlinks().listIterator(0); iter.hasNext(); )
			{
				context.write(markup, (Hyperlink) iter.next(), context, elementTable);
			}
		}
	}
}
