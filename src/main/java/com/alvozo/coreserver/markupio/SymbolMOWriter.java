/*
 * Writes a SymbolElement as a SymbolMO element holding its key, optional name, transform and
 * optional fill color, plus hyperlink children written through rnode. The symbol's data is not
 * written here. Instead, when cacheMap holds a SymbolCache, the entry for the key is looked up and
 * recorded in the SymbolDataContainers map, keyed by symbol key.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.SymbolElement;
import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.markup.server.SymbolEntry;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.SymbolKey;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Element;

public class SymbolMOWriter implements ElementWriter{
	
	public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap ) {
	
		try{
			SymbolElement scr = (SymbolElement) obj;            
        
			Element dest = new Element("SymbolMO");
		
			// Obtain Attributes
			dest.setAttribute("key", scr.getKey().toString());	
			// An empty text produces no name attribute, which the reader turns back into an empty
			// name.
			if(!scr.getText().equals("")){
				dest.setAttribute("name", scr.getText());
			}
		
			dest.setAttribute("transform", PathFormatter.formatTransform(scr.xform));
			if(scr.fillColor!=null)
				dest.setAttribute("fillColor", ColorUtil.getColorRGBString(scr.fillColor));
				  
			root.addContent(dest); 
         		
			if (scr instanceof HyperlinkMarkup) {
				ListIterator li = scr.getHyperlinks().listIterator(0);
				while (li.hasNext()) {
					rnode.write(dest, (Hyperlink)(li.next()), rnode, cacheMap);
                }            
            }	
            
            if(cacheMap.containsKey("SymbolCache")){
            	RemoteSymbolCache cache = (RemoteSymbolCache)cacheMap.get("SymbolCache");
				SymbolKey key = scr.getKey();
				try {
					// If retrieveSymbol throws, nothing is recorded, but the SymbolMO element has
					// already been added.
					SymbolEntry entry = cache.retrieveSymbol(key);
					// Collect each used symbol once so its data gets saved too
					if(cacheMap.containsKey("SymbolDataContainers")){
						HashMap dataContainers = (HashMap)cacheMap.get("SymbolDataContainers");
						if(dataContainers!=null){
							// The first entry stored for a key is kept, so symbols sharing a key
							// add nothing and each key maps to a single entry.
							if(!dataContainers.containsKey(key)){
								dataContainers.put(key, entry);
							}
						}	
					}					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
           	} 	
         }catch(Exception e){
         	e.printStackTrace();
         }
    }
}
