/*
 * Reads a PathShape element into a GeneralPathDouble by parsing the last String read from its
 * descendants, using the integer in its windingRule attribute.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.GeneralPathDouble;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * A class for reading shapes.
 *
 */
public class PathShapeReader
    implements ElementReader {

    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        String content_String = null;
        // Stays null when parsing throws MarkupParseException, so null is returned in that case.
        GeneralPathDouble path = null;
        Element e = (Element) content;
        if (!e.getName().equals("PathShape")) {
            // unexpected element names are tolerated
        }

        Iterator it = e.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), recursiveReader, storage);
            if (o instanceof String) {
                content_String = (String) o;
            }
        }
        // The windingRule attribute is read without a null check and must hold an integer.
        String winding_rule_String = e.getAttribute("windingRule").getValue();
        int windingRule = Integer.parseInt(winding_rule_String);
        try {
            path = ShapeParser.parsePathShape(content_String, windingRule);
        } catch (MarkupParseException pe) {
        }
        return path;
    }
}
