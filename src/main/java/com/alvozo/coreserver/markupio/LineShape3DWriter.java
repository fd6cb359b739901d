/*
 * Writes 3D path data as a LineShape3D element whose content is the path formatted as text and
 * handed to the recursive writer.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

public class LineShape3DWriter
    implements ElementWriter {
    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        LineShape3DData point_path_3d = (LineShape3DData) data;
        Element e = new Element("LineShape3D");
        recursiveWriter.write(e, PathFormatter.formatPath3D(point_path_3d), recursiveWriter, storage);
        // The element is attached after its content is written.
        parent.addContent(e);
    }
}
