/*
 * Writes a markup root as a MarkupSet element, with the canvas written first and then each child
 * markup in array order.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

public class MarkupSetWriter
    implements ElementWriter {

    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        com.alvozo.markup.MarkupRoot markupRoot = (com.alvozo.markup.MarkupRoot) data;
        Element e = new Element("MarkupSet");
        // The element is attached before its children are written, so nested writers already see
        // it in the tree.
        parent.addContent(e);

        recursiveWriter.write(e, markupRoot.getCanvas(), recursiveWriter, storage);

        com.alvozo.markup.MarkupObject[] ms = markupRoot.getChildren();
        for (int i = 0; i < ms.length; i++) {
            recursiveWriter.write(e, ms[i], recursiveWriter, storage);
        }
    }
}
