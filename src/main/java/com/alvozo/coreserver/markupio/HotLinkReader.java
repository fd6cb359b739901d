package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.util.UnicodeText;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

public class HotLinkReader implements ElementReader {
	/**
	 * Use the HotLinkReader object to create a Hyperlink object from a
	 * "HotLink" element found in markup
	 * 
	 * @param c
	 *            The hotLink element found in markup
	 * @return The Hyperlink object it represents
	 */
	public Object read(Content c, ElementReader eRdr, Map properties) {
		String hyperlinkText = "";
		String tipText = "";
		String selectedAction = "";
		// Assume the HotLink element is not unicode
		boolean unicode = false;

		// Get the HotLink element from markup
		Element elem = (Element) c;
		if (!elem.getName().equals("HotLink"))
			;
		{
		}

		// Get the CDATA text
		Iterator children = elem.getDescendants(MarkupDocumentReader.FILTER);
		while (children.hasNext()) {
			Object obj = eRdr.read((Content) children.next(), eRdr, properties);
			if (obj instanceof String) {
				// Trim the text before we test for ""
				if (((String) obj).trim().equals(""))
					continue;
				else
					hyperlinkText = (String) obj;
			}
		}
		hyperlinkText = hyperlinkText.trim();

		// Get the optional tipText attribute
		if (elem.getAttribute("tipText") != null)
			tipText = elem.getAttribute("tipText").getValue();

		// Get the optional selectedAction attribute
		if (elem.getAttribute("selectedAction") != null)
			selectedAction = elem.getAttribute("selectedAction").getValue();

		// Get the optional unicode attribute
		if (elem.getAttribute("unicode") != null) {
			String s = "";
			s = elem.getAttribute("unicode").getValue();
			if (s.length() > 0)
				unicode = Boolean.valueOf(s).booleanValue();
		}

		// If unicode attribute = "true" decode tipText and hyperlinkText
		if (unicode) {
			hyperlinkText = UnicodeText.getDecodedUnicodeText(hyperlinkText);
			tipText = UnicodeText.getDecodedUnicodeText(tipText);
		}

		Hyperlink hyperlink = new Hyperlink(hyperlinkText, tipText,selectedAction);
		hyperlink.setSelectedAction(selectedAction);

		return hyperlink;
	}
}
