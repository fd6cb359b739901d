/*
 * Reads a SymbolData element back into a SymbolData object by taking the key attribute and parsing
 * the CDATA text. When cacheMap holds a SymbolCache, the result is also registered there under
 * that key. The symbol is returned whether or not a cache is present.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.markup.server.SymbolData;
import com.alvozo.markup.server.SymbolEntry;
import com.alvozo.util.SymbolKey;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Element;

public class SymbolDataReader implements ElementReader{

	public Object read(Content node, ElementReader root, Map cacheMap ) {
		
		String symbolKey;
		String symbolData;
		SymbolData symbol;
		
		Element source = (Element) node;
		if(!source.getName().equals("SymbolData")) ;		
		
		// Obtain Attributes
		Attribute attr = source.getAttribute("key");
		// The key attribute is required: without it getAttribute returns null and this line
		// throws.
		symbolKey = attr.getValue();
		
        // If several CDATA descendants pass the filter, the last one wins; with none, symbolData
        // stays empty.
        Iterator it = source.getDescendants(MarkupDocumentReader.FILTER);
        symbolData = "";
        while (it.hasNext()) {
            Content content =  (Content) it.next();
            if (content instanceof CDATA){
            	symbolData = (String)content.getValue();
            }           
        }   
        symbol = null; 
        // If parse throws, symbol remains the constructed object and is still cached and returned;
        // only if the constructor throws does null result.
        try{
			symbol = new SymbolData();
			symbol.parse(symbolData);			
		}catch(Exception e){
			e.printStackTrace();
		}	
		// Register the read symbol in the remote cache, when one is given
		if(cacheMap.containsKey("SymbolCache")){
			RemoteSymbolCache cache = (RemoteSymbolCache)cacheMap.get("SymbolCache");
			SymbolKey key = new SymbolKey(symbolKey);
						
			// The entry carries only the key and the data; its two middle fields are left null.
			SymbolEntry entry = new SymbolEntry(key, null, null, symbol); 
		
			try{
				cache.setSymbol(entry);
			}catch(Exception e){
				e.printStackTrace();
			}	
		}	
		
		return symbol;						

	}	
	
}
