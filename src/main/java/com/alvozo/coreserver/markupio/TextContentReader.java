package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Content;

/**
 * Reads the text value of the given DOM content as a <code>String</code>.
 */
public class TextContentReader implements ElementReader {
    
    
    public Object read(Content node, ElementReader root, Map cacheMap ) {
        
	    if (!node.getValue().equals("#text")); 
	   
	    return new String ( node.getValue());

	}
    
}
