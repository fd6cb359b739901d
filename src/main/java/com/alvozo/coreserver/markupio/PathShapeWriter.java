/*
 * Writes a GeneralPathDouble as a PathShape element, storing the winding rule as an integer
 * attribute and the path formatted as text.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.GeneralPathDouble;

import java.util.Map;

import org.jdom.Element;

public class PathShapeWriter
    implements ElementWriter {
    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        GeneralPathDouble path = (GeneralPathDouble) data;
        Element e = new Element("PathShape");
        // A null transform gives an untransformed iterator; only its winding rule is used, in the
        // integer form PathShapeReader parses back.
        e.setAttribute("windingRule", Integer.toString(path.getPathIterator(null).getWindingRule()));
        recursiveWriter.write(e, PathFormatter.formatShape(path), recursiveWriter, storage);
        parent.addContent(e);
    }
}
