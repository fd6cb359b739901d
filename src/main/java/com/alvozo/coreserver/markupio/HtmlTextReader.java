package com.alvozo.coreserver.markupio;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

public class HtmlTextReader implements ElementReader {
	/**
	 * Reads an HTMLText element from markup and creates the HtmlText object
	 * it represents.
	 * 
	 * @param c
	 *            - The HtmlText Jdom Content object (element)
	 * @return The HtmlText object
	 */
	public Object read(Content c, ElementReader eRdr, Map properties) {
		String html = "";
		// Assume not unicode
		boolean unicode = false;

		// Get the HTMLText from markup
		Element elem = (Element) c;
		if (!elem.getName().equals("HTMLText"))
			;
		{
		}
		// Get the CDATA text
		Iterator i = elem.getDescendants(MarkupDocumentReader.FILTER);
		while (i.hasNext()) {
			Object obj = eRdr.read((Content) i.next(), eRdr, properties);
			if (obj instanceof String) {
				// Trim the text before we test for ""
				if (((String) obj).trim().equals(""))
					continue;
				else
					html = (String) obj;
			}
		}

		if ((elem.getAttribute("unicode")) != null) {
			String s = elem.getAttribute("unicode").getValue();
			if (s.length() > 0) {

				unicode = Boolean.valueOf(s).booleanValue();
			}
		}
		return new HtmlText(html, unicode);
	}
}
