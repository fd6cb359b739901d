/*
 * Rebuilds a SymbolElement from a SymbolMO element. Descendants are first passed back through
 * root, and only Hyperlink results are kept. The transform, optional fill color, optional name and
 * required key are then read from attributes and combined into the element, which is finally given
 * the collected hyperlinks.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.SymbolElement;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.SymbolKey;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

public class SymbolMOReader implements ElementReader{

	public Object read(Content node, ElementReader root, Map cacheMap ) {


		AffineTransform xform;
		Color fillColor;
		SymbolKey key;
		String name = "";
				
		Element source = (Element) node;
		            
		xform = null;
		fillColor = null;
		List hLinks = new LinkedList();
		
		if(!source.getName().equals("SymbolMO"));
		        
		// Process the DOM Element children
        Iterator it = source.getDescendants(MarkupDocumentReader.FILTER);
        // Every filtered descendant is read, not only direct children, and non-Hyperlink results
        // are dropped.
        while (it.hasNext()) {          		            
            Object obj = root.read((Content) it.next(), root, cacheMap);
            if (obj instanceof Hyperlink) {
                hLinks.add((Hyperlink)obj);
            }       
        } 
		
		Attribute attr = source.getAttribute("transform");
		// transform is required; a missing attribute leaves attr null and this line throws.
		xform = ShapeParser.parseTransform(attr.getValue());
		
		// A missing or empty fillColor leaves fillColor null, matching SymbolMOWriter, which omits
		// the attribute when the color is null.
		String colorString = "";
		if(source.getAttribute("fillColor")!=null){
			attr = source.getAttribute("fillColor");
			colorString = attr.getValue();
		}
		if(!colorString.equals("")) 
			fillColor = ColorUtil.parseColor(colorString);	         		
		
		// Without a name attribute, name stays empty, matching the writer, which writes no name
		// for empty text.
		if(source.getAttribute("name")!=null)
			name   = source.getAttribute("name").getValue();
				
		// Obtain Attributes
		attr =  source.getAttribute("key");
		
		// The key attribute is required in the same way as transform.
		key = new SymbolKey(attr.getValue());

		SymbolElement scr = new SymbolElement(xform, fillColor, null, name, key, null);
		scr.setTitle(name);

		// This test decides whether hyperlinks are attached; both paths return the same scr.
		if (scr instanceof HyperlinkMarkup) {
			ListIterator li = hLinks.listIterator(0);
                while (li.hasNext()) {
					scr.setHyperlinkObj((Hyperlink)(li.next()));
                }
                return scr;
            }
            
        return scr;
	}
}
