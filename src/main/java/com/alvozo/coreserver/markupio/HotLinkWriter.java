package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.util.UnicodeText;

import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

public class HotLinkWriter implements ElementWriter {
	/**
	 * Writes the specified Hyperlink object as a HotLink element added to
	 * the parent element
	 * 
	 * @param object
	 *            The Hyperlink object to be written
	 * @see Hyperlink
	 */
	public void write(Element parent, Object object,
			ElementWriter parentBridge, Map properties) {
		Hyperlink h = (Hyperlink) object;
		String tipText;
		String hyperlinkText;
		boolean unicode = false;

		tipText = h.getTipText();
		hyperlinkText = h.getHyperlinkText();

		unicode = UnicodeText.isUnicode(tipText);
		if (!unicode) {
			unicode = UnicodeText.isUnicode(hyperlinkText);
		}
		if (unicode) {
			tipText = UnicodeText.getUnicodeEncodedText(tipText);
			hyperlinkText = UnicodeText.getUnicodeEncodedText(hyperlinkText);
		}

		Element es = new Element("HotLink");
		// Only write the unicode attribute if TRUE
		if (unicode) {
			es.setAttribute("unicode", "true");
		}
		es.setAttribute("tipText", tipText);
		es.setAttribute("selectedAction", h.getSelectedAction());
		es.addContent(new CDATA(hyperlinkText));
		parent.addContent(es);
	}
}
