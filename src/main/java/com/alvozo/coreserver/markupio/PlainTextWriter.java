/*
 * Writes a PlainTextValue as a PlainText element, encoding text that UnicodeText reports as
 * Unicode and marking it so PlainTextReader decodes it again.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.util.UnicodeText;

import java.util.Map;

import org.jdom.Element;

public class PlainTextWriter
    implements ElementWriter {

    public void write(Element parent, Object data, ElementWriter recursiveWriter, Map storage) {
        PlainTextValue pt = (PlainTextValue) data;
        Element e = new Element("PlainText");
        String text = pt.getText();
        boolean unicode = UnicodeText.isUnicode(text);
        // Plain text is written as is and gets no unicode attribute, which the reader treats as
        // false.
        if (unicode) {
            text = UnicodeText.getUnicodeEncodedText(text);
        }
        if (unicode) {
            e.setAttribute("unicode", "true");
        }
        // The text is written after any encoding, so the element content matches the attribute.
        recursiveWriter.write(e, text, recursiveWriter, storage);
        parent.addContent(e);
    }
}
