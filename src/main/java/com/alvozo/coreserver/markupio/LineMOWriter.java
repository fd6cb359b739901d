/*
 * Converts a polyline markup into a LineMO element carrying its style and transform attributes,
 * attaches it to the given parent, then hands the point path and any hyperlinks back to rnode so
 * they are written as children of the new element.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.util.ColorUtil;

import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Writes a <Code>PolylineMarkup</Code>, its path and its hyperlinks
 * to a new <Code>LineMO</Code> element under the given element.
 */
public class LineMOWriter implements ElementWriter {

    public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap) {
        PolylineMarkup lineMO = (PolylineMarkup) obj;
        
        // Create the DOM element
        Element dest = new Element("LineMO");
        
        // An empty text produces no name attribute at all.
        if(!lineMO.getText().equals("")) {
        	dest.setAttribute("name", lineMO.getText());
        }
        
        // Add Attributes to the DOM Element
        dest.setAttribute("lineColor", ColorUtil.getColorRGBString(lineMO.lineColor));
        // Every style attribute is written unconditionally, so lineWidth and lineCaps must be
        // non-null here or their toString calls throw.
        dest.setAttribute("lineStyle", Integer.toString(lineMO.lineStyle));
        dest.setAttribute("lineWidth", lineMO.lineWidth.toString());
        dest.setAttribute("lineCaps", lineMO.lineCaps.toString());     
        dest.setAttribute("fillColor", ColorUtil.getColorRGBString(lineMO.fillColor));
        dest.setAttribute("fillStyle", Integer.toString(lineMO.fillStyle));
        dest.setAttribute("transform",
                PathFormatter.formatTransform(lineMO.xform));

        // dest is attached before its children are written; each nested write then receives dest
        // as its parent.
        root.addContent(dest);
        
        // The node array and polygon flag are wrapped together in a PointPath so rnode can write
        // the path as one child of dest.
        rnode.write(
                dest,
                new PointPath(lineMO.nodeArr, lineMO.bPolygon),
                rnode,
                cacheMap);
        
        // Hyperlinks are written after the path, each as a separate child of dest, in list order.
        if (lineMO instanceof HyperlinkMarkup) {
            ListIterator li = lineMO.getHyperlinks().listIterator(0);
            while (li.hasNext()) {
                rnode.write(dest, (Hyperlink) li.next(), rnode,cacheMap);
            }
        }
        
    }

}
