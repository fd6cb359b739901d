/*
 * Reads a PlainText element into a PlainTextValue. The text is the last String read from its
 * descendants, decoded when the optional unicode attribute says true.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.UnicodeText;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * A class for reading plain text string.
 *
 */
public class PlainTextReader
    implements ElementReader {

    public Object read(Content content, ElementReader recursiveReader, Map storage) {
        // Stays the empty string when no descendant yields a String.
        String text = "";
        boolean unicode = false;
        Element e = (Element) content;
        if (!e.getName().equals("PlainText")) {
            // unexpected element names are tolerated
        }

        Iterator it = e.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            Object o = recursiveReader.read((Content) it.next(), recursiveReader, storage);
            if (o instanceof String) {
                text = (String) o;
            }
        }

        if (e.getAttribute("unicode") != null) {
            String unicodeStr = e.getAttribute("unicode").getValue();
            // An empty value keeps the default false; otherwise Boolean.valueOf gives true only
            // for "true" in any letter case.
            if (unicodeStr.length() > 0) {
                unicode = Boolean.valueOf(unicodeStr).booleanValue();
            }
        }

        if (unicode) {
            text = UnicodeText.getDecodedUnicodeText(text);
        }

        return new PlainTextValue(text);
    }
}
