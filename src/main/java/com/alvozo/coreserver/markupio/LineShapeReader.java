/*
 * Turns a LineShape element's text content into a PointPath by reading its descendants and parsing
 * the last String they yield.
 */
package com.alvozo.coreserver.markupio;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * A class for reading lines.
 *
 */
public class LineShapeReader
    implements ElementReader {

    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        String content_String = null;
        // Starts as an empty path, which is what is returned when parsing throws
        // MarkupParseException.
        PointPath pointPath = new PointPath();
        Element e = (Element) content;
        if (!e.getName().equals("LineShape")) {
            // unexpected element names are tolerated
        }

        Iterator it = e.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), recursiveReader, storage);
            // Only String results count, and a later one replaces an earlier one.
            if (o instanceof String) {
                content_String = (String) o;
            }
        }
        try {
            pointPath = ShapeParser.parseLineShape(content_String);
        } catch (MarkupParseException pe) {}
        return pointPath;
    }
}
