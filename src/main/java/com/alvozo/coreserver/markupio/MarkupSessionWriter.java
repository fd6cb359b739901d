/*
 * Writes a markup session as a MarkupSession element carrying its name and permissions. Each
 * markup is then written through the recursive writer. After that, every value collected in the
 * shared storage map under "SymbolDataContainers" is written as a SymbolEntry element. Symbol
 * entries therefore always come after all markups.
 */
package com.alvozo.coreserver.markupio;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * A class for writing a <code>MarkupSession</code> object.
 *
 */
public class MarkupSessionWriter
    implements ElementWriter {

    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        com.alvozo.markup.MarkupSession ms = (com.alvozo.markup.MarkupSession) data;
        Element markupSessionElement = new Element("MarkupSession");
        markupSessionElement.setAttribute("name", ms.getName());
        markupSessionElement.setAttribute("permissions", ms.getPermission());
        parent.addContent(markupSessionElement);

        com.alvozo.markup.MarkupRoot[] markups = ms.getMarkups();
        // A fresh map replaces any earlier one under this key, so entries gathered while writing
        // an earlier session are not written again here.
        storage.put("SymbolDataContainers", new HashMap());
        for (int i = 0; i < markups.length; i++) {
            recursiveWriter.write(markupSessionElement, markups[i], recursiveWriter, storage);
        }
        Collection vec = null;

        // The key is checked again because the nested writers share the same storage map.
        if (storage.containsKey("SymbolDataContainers")) {
            vec = ((HashMap) storage.get("SymbolDataContainers")).values();
        }

        if (vec != null) {
            // HashMap gives no fixed order, so the order of SymbolEntry elements can differ
            // between runs.
            Iterator it = vec.iterator();

            while(it.hasNext()) {
                recursiveWriter.write(markupSessionElement,(com.alvozo.markup.server.SymbolEntry)it.next(),
                                       recursiveWriter, storage);
            }
        }
    }



}
