package com.alvozo.coreserver.markupio;

import com.alvozo.cache2.Layer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * A class for reading markup groups
 *
 */
public class MarkupSetReader
    implements ElementReader {

    /**
     * Reads the XMS data and creates an object containing the markup.
     * @param content the element containing the markup set data
     * @param recursiveReader reader for the sub elements
     * @param storage map of shared data for transferring state
     * @return the markup object to return
     */
    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        com.alvozo.markup.MarkupRoot markupRoot = null;
        LinkedList markupObjects = new LinkedList();
        Element e = (Element) content;
        if (!e.getName().equals("MarkupSet")) {
            // unexpected element names are tolerated
        }

        Iterator it = e.getChildren().iterator();
        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), recursiveReader, storage);

            if (o instanceof Layer) {
                markupRoot = new com.alvozo.markup.MarkupRoot((Layer) o);
            } else if (o instanceof com.alvozo.markup.MarkupObject) {
                markupObjects.add(o);
            }
        }

        for (ListIterator li = markupObjects.listIterator(0); li.hasNext(); ) {
            markupRoot.addChild((com.alvozo.markup.MarkupObject) li.next());
        }
        return markupRoot;
    }
}
