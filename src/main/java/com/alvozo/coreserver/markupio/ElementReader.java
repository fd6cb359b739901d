package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Content;

/**
 * Reads an object and its children from the given DOM content.
 */
public interface ElementReader {
    
    public Object read(Content his, ElementReader head, Map cacheMap );

}
