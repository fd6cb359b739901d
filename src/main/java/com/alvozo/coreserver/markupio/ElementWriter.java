/*
 * Contract for writing one object under a JDOM element, passing along rnode.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

public interface ElementWriter {
    
    public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap);

}
