package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

public class HtmlTextWriter implements ElementWriter {
	/**
	 * Writes an HtmlText object as an HTMLText element, unicode encoded if
	 * its text contains characters above 0x00ff.
	 * 
	 * @param object
	 *            - the HtmlText object
	 */
	public void write(Element parent, Object object,
			ElementWriter parentBridge, Map properties) {
		HtmlText h = (HtmlText) object;
		Element es = new Element("HTMLText");
		boolean unicode = false;
		String s = h.getText();

		// Look for unicode
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x00ff) {
				unicode = true;
				// Encode the HTML text as unicode
				s = h.encodeUnicode();
				break;
			}
		}

		// Set the optional attribute
		if (unicode) {
			es.setAttribute("unicode", "true");
		}

		es.addContent(new CDATA(s));

		parent.addContent(es);
	}
}
