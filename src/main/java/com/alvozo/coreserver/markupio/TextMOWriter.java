package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.TextElement;
import com.alvozo.markup.TextCallout;

import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Writes a <Code>TextElement</Code>, its text, callout and hyperlinks
 * to a new <Code>TextMO</Code> element under the given element.
 */
public class TextMOWriter implements ElementWriter {
   
    /**
     * obj must be a TextElement, otherwise a ClassCastException is thrown.
     */
    public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap) {
        TextElement textMO = (TextElement) obj;

        // Create The DOM Element
        Element dest = new Element("TextMO");

        // Empty text omits the name attribute. TextMOReader then sets the title to "".
        if(!textMO.getText().equals("")) {
        	dest.setAttribute("name", textMO.getText());
        }
        
        // Add Attributes to the DOM Element
        dest.setAttribute("transform", PathFormatter
                .formatTransform(textMO.xform));
        // Always written, even when zero. TextMOReader requires this attribute and ignores values
        // that are not positive.
        dest.setAttribute("fixedWidth",Double.toString(textMO.fixedWidth));

        root.addContent(dest);

        rnode.write(dest, new HtmlText((textMO.getName())),rnode,
        		cacheMap);
        
        // Only an exact callout writes its anchor data
        if (textMO.getClass().equals(TextCallout.class)) {
        	// The check above matches the exact class, so a TextCallout subclass is written
        	// without a Callout child and reads back as a plain TextElement.
        	rnode.write(
                dest,
                new Callout(((TextCallout)textMO).getAnchorPos(),
                ((TextCallout)textMO).getElbowPos(),
                ((TextCallout)textMO).getLineColor()), rnode,cacheMap);
        }
        // Hyperlinks are written after the text and callout children, in list order.
        if (textMO instanceof HyperlinkMarkup) {
            ListIterator li = textMO.getHyperlinks().listIterator(0);
            while (li.hasNext()) {
                rnode.write(dest, (Hyperlink) li.next(), rnode,cacheMap);
            }
        
        }
    }
}
