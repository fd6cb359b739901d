/*
 * Writes a Layer as one of four view elements, chosen first by its description and then by its
 * name, using the element names ViewReader recognizes.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.cache2.Layer;

import java.util.Map;

import org.jdom.Element;

/**
 * Writes a 2D or 3D markup view.
 */
public class ViewWriter implements ElementWriter {
   
    public void write(Element root, Object obj, ElementWriter rnode, Map cacheMap) {
    	Layer layer = (Layer) obj;
             
        Element el = null;
        String descriptor = layer.getDescription();

        // 2D and 3DPage layers store their name as pageNo, which ViewReader parses as an integer,
        // so that name must be numeric.
        if (descriptor.equals("2D")) {
        	
        	 el = new Element("MarkupView2D");
        	 root.addContent(el);         	 
        	 el.setAttribute("pageNo", layer.getName());
        	                                    
        } else if (descriptor.equals("3DPage")) {
        	
        	 el = new Element("MarkupView3DPage");
        	 root.addContent(el);         	 
        	 el.setAttribute("pageNo", layer.getName());

        } else if (layer.getName().equals("projection")) {
        	
        	 el = new Element("MarkupView3DProj");
        	 root.addContent(el);
        	 el.setAttribute("mode", layer.getName());
         
		} else if (layer.getName().equals("model")) {
			
			 el = new Element("MarkupView3DModel");
        	 root.addContent(el);
        	 el.setAttribute("mode", layer.getName());

		} else {
            // Unmatched layers write nothing, not even the type attribute.
            return;
        }
        
        // type records the description on every element that gets written.
        el.setAttribute("type", descriptor);

    }

}
