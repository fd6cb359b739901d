/*
 * Builds a text element from a TextMO DOM element. Child results from the root reader are sorted
 * by type: the last HtmlText gives the text, the last Callout gives anchor, elbow and line colour,
 * and hyperlinks are gathered in order. The transform and fixedWidth attributes are read directly
 * and name optionally; a Callout child yields a TextCallout, otherwise a plain TextElement, before
 * text, width, hyperlinks and title are applied.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.TextElement;
import com.alvozo.markup.TextCallout;

import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Reads a <code>TextMO</code> element and its children into a
 * <code>TextElement</code> or a text callout.
 */

public class TextMOReader implements ElementReader {
  
	public Object read(Content node, ElementReader root, Map cacheMap ) {

		HtmlText textNode = null;
        Callout anchorNode = null;
        AffineTransform xform = null;
        // 0 means no fixed width; only a positive parsed value is copied onto the element.
        double fixedWidth = 0;
        String name = "";
        TextElement txt = null;
        List hLinks = new LinkedList();

        Element source = (Element) node;
        if (!source.getName().equals("TextMO"))
            ;

        // Process the DOM Element children
        Iterator it = source.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            Object obj = root.read((Content) it.next(), root, cacheMap);
            if (obj instanceof HtmlText) {
                textNode = (HtmlText) obj;
            }
            if (obj instanceof Callout) {
                anchorNode = (Callout) obj;
            }
            if (obj instanceof Hyperlink) {
                hLinks.add((Hyperlink) obj);
            }
                        
        }

        // Obtain Attributes
     	xform = ShapeParser.parseTransform(source.getAttribute("transform").getValue());     		
    	String text = source.getAttribute("fixedWidth").getValue();
		// An empty fixedWidth skips parsing and leaves the width at 0.
		if (text.length() > 0) {
			fixedWidth = Double.parseDouble(text);
		}
        if (source.getAttribute("name") != null)
            name = source.getAttribute("name").getValue();

        // Create The Scene Graph Node
        if (anchorNode == null) {
            txt = new TextElement(xform);
        } else {
            txt = new TextCallout(xform, anchorNode.getAnchor(),
                    anchorNode.getElbow(), anchorNode.getLineColor());
        }
        // The HTML child text is stored through setName, matching TextMOWriter, which writes
        // getName() as the HtmlText child.
        txt.setName(textNode.getText());
        // For example "0.0", which TextMOWriter writes for a zero width, parses to 0 and leaves
        // the element's own fixedWidth untouched.
        if(fixedWidth > 0){
        	txt.fixedWidth = fixedWidth;
        }
        
        
        if (txt instanceof HyperlinkMarkup) {
            ListIterator li = hLinks.listIterator(0);
            while (li.hasNext()) {
            	// Hyperlinks are added in the order their elements appeared.
            	txt.setHyperlinkObj((Hyperlink) li.next());
            }
        }
        // The name attribute, or the empty string when absent, becomes the title.
        txt.setTitle(name);
        return txt;
    }
}
