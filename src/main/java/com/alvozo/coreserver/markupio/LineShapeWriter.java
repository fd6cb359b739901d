/*
 * Writes a PointPath as a LineShape element holding the path formatted as text, and attaches it to
 * the parent after the content is written.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

public class LineShapeWriter
    implements ElementWriter {
    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        PointPath point_path = (PointPath) data;
        Element e = new Element("LineShape");
        recursiveWriter.write(e, PathFormatter.formatPath(point_path), recursiveWriter, storage);
        parent.addContent(e);
    }
}
