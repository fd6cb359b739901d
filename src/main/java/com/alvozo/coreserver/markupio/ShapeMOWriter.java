/*
 * Converts a MarkupShape into a ShapeMO element under the given parent, then lets rnode write the
 * shape geometry and any hyperlinks as children of that element. Style values that are unset are
 * left out of the element rather than written.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupShape;
import com.alvozo.util.ColorUtil;

import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

public class ShapeMOWriter implements ElementWriter{
	
	public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap ) {
	
    	MarkupShape shapeMO = (MarkupShape)obj;              
        
        // Create The DOM Element
        Element dest = new Element("ShapeMO");
        
        if(!shapeMO.getText().equals("")) {
        	dest.setAttribute("name",  shapeMO.getText());
       
        }
        
        // Add Attributes to the DOM Element
        if (shapeMO.lineColor != null)
        	dest.setAttribute("lineColor", ColorUtil.getColorRGBString(shapeMO.lineColor) );
        // Here -1 marks an unset style and null an unset color or width; in either case the
        // attribute is left out.
        if (shapeMO.lineStyle != -1)
            dest.setAttribute("lineStyle", Integer.toString(shapeMO.lineStyle) );
        if (shapeMO.lineWidth != null)
        	dest.setAttribute("lineWidth", shapeMO.lineWidth.toString() );
        if (shapeMO.fillColor != null)
        	dest.setAttribute("fillColor", ColorUtil.getColorRGBString(shapeMO.fillColor) );
        if (shapeMO.fillStyle != -1)
            dest.setAttribute("fillStyle", Integer.toString(shapeMO.fillStyle));
        // transform and typeId are always written; typeId takes the shape's title.
        dest.setAttribute("transform", PathFormatter.formatTransform(shapeMO.xform));
        dest.setAttribute("typeId", shapeMO.getTitle());       
        
        root.addContent(dest);
        
        // The geometry is written as a child of dest, which is already in the tree.
        rnode.write(dest, shapeMO.shape, rnode, cacheMap);
        
        // Hyperlinks follow the geometry, in list order.
        if (shapeMO instanceof HyperlinkMarkup) {
            ListIterator li = shapeMO.getHyperlinks().listIterator(0);
            while (li.hasNext()) {
            	rnode.write(dest, (Hyperlink) li.next(), rnode, cacheMap);
            }        
        }
    }

}
