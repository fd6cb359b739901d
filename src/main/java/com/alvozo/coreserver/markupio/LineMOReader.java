/*
 * Builds a polyline markup object from a LineMO element. Each filtered descendant is first read
 * through the recursive reader, keeping the last PointPath and every Hyperlink in document order.
 * The element's style attributes are then parsed into a PolylineMarkup whose points and closed
 * flag come from that PointPath. The hyperlinks are attached only when the built object is also a
 * HyperlinkMarkup.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.LineCap;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * A class for reading lines
 *
 */
public class LineMOReader
    implements ElementReader {

    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        PointPath pp = null;
        List hotlinks = new LinkedList();
        Element e = (Element) content;
        if (!e.getName().equals("LineMO")) {
            // unexpected element names are tolerated
        }

        // Descendants are read before the attributes, so the point path and hyperlinks are known
        // when the markup is constructed; a later PointPath replaces an earlier one.
        Iterator it = e.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), recursiveReader, storage);
            if (o instanceof PointPath) {
                pp = (PointPath) o;
            }
            if (o instanceof Hyperlink) {
                hotlinks.add((Hyperlink) o);
            }
        }
        // The seven style attributes below are read without a null check, unlike the optional name
        // attribute.
        Color lineColor = ColorUtil.parseColor(e.getAttribute("lineColor").getValue());
        int lineStyle = Integer.parseInt(e.getAttribute("lineStyle").getValue());
        Measurement lineWidth = Measurement.parseMeasurement(e.getAttribute("lineWidth").getValue());
        LineCap lineCaps = LineCap.parse(e.getAttribute("lineCaps").getValue());
        Color fillColor = ColorUtil.parseColor(e.getAttribute("fillColor").getValue());
        int fillStyle = Integer.parseInt(e.getAttribute("fillStyle").getValue());
        AffineTransform transform = ShapeParser.parseTransform(e.getAttribute("transform").getValue());
        // The name attribute is optional; without it the markup's title is set to the empty
        // string.
        String id = "";
        if (e.getAttribute("name") != null) {
            id = e.getAttribute("name").getValue();
        }
        com.alvozo.markup.PolylineMarkup lineMO = new com.alvozo.markup.PolylineMarkup(pp.points, lineColor, lineStyle, lineWidth, lineCaps,
            fillColor, fillStyle, transform, pp.closed);
        lineMO.setTitle(id);
        if (lineMO instanceof com.alvozo.markup.HyperlinkMarkup) {
            // Hyperlinks are passed one at a time in the order they were found in the element.
            for (ListIterator li = hotlinks.listIterator(0); li.hasNext(); ) {
                ( (com.alvozo.markup.HyperlinkMarkup) lineMO).setHyperlinkObj((Hyperlink) li.next());
            }
            return (com.alvozo.markup.HyperlinkMarkup) lineMO;
        }
        return lineMO;
    }
}
