/*
 * Writes a symbol entry as a SymbolData element whose key attribute comes from the entry key and
 * whose serialized data goes into a CDATA child, the form SymbolDataReader reads back.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.server.SymbolData;
import com.alvozo.markup.server.SymbolEntry;

import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

public class SymbolDataWriter implements ElementWriter{

	public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap ) {
	
		SymbolEntry entry = (SymbolEntry)obj;
		SymbolData data = entry.getData();		
		Element dest = new Element("SymbolData");
		dest.setAttribute("key", entry.getKey().toString());
				
		String text;
		// If serialize fails, the element is still added with its key but without content.
		try{
			text = data.serialize();
			CDATA cd = new CDATA(text);		
			dest.addContent(cd);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		root.addContent(dest);
		
	}
}
