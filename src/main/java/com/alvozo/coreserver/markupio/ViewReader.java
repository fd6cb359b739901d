/*
 * Maps a view element back to a Layer by its element name. MarkupView2D and MarkupView3DPage
 * become page views numbered from pageNo, while MarkupView3DProj and MarkupView3DModel become 3D
 * views built from the mode attribute. Any other name yields null.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.cache2.Layer;
import com.alvozo.doc2d.Doc2DViewEssence;
import com.alvozo.extra3d.doc3d.Doc3DViewEssence;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

/** 
 * Reads a 2D or 3D markup view.
 */
public class ViewReader implements ElementReader {
    
  public Object read(Content node, ElementReader root, Map cacheMap ) {
       
        Element any = (Element) node;
        Layer prData = null;
        String name = any.getName();
        if (name.equals("MarkupView2D")) {
        	Attribute attr = any.getAttribute("pageNo");
            String pageNo = attr.getValue();
            // pageNo must be a decimal integer, or parseInt throws NumberFormatException.
            int pageNumber = Integer.parseInt(pageNo);
            // Optional page offset to load the markup onto
            Object o = cacheMap.get("LoadOnPage");
            if (o!=null){
            	// A LoadOnPage value in cacheMap shifts only 2D pages: for example, pageNo 3 with
            	// an offset of 2 gives page 5. The value must be an Integer or the cast fails.
            	Integer i= (Integer)o;
            	pageNumber+=i.intValue();
            }
           
            prData = new Doc2DViewEssence(pageNumber);          
        } else if (name.equals("MarkupView3DPage")) {
            Attribute attr = any.getAttribute("pageNo");
            String pageNo = attr.getValue();
            int pageNumber = Integer.parseInt(pageNo);
            // 3D pages take pageNo as is, with no LoadOnPage offset.
            prData = new Doc3DViewEssence(pageNumber);        
        } else if (name.equals("MarkupView3DProj") || name.equals("MarkupView3DModel")) {
            Attribute attr = any.getAttribute("mode");
            prData = new Doc3DViewEssence(attr.getValue());
          
        } else {
            return null;
        }
        
        return prData;
    }

}
