package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

/**
 * Writes a <code>String</code> as text content to the given DOM element.
 */
public class TextContentWriter implements ElementWriter {
   
    public void write(Element root, Object node, ElementWriter rnode, Map cacheMap ) {
       
        String text = (String) node;
        
        // Add <code>Content</code> to DOM
        org.jdom.Text tc = new org.jdom.Text(text);
        root.addContent(tc);
    }

}
