package com.alvozo.coreserver.markupio;

import com.alvozo.markup.StandardShapes;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

public class FixedShapeReader implements ElementReader
{   static HashMap shapesByType;

    static {
    	shapesByType = new HashMap();
    	shapesByType.put("Rectangle", StandardShapes.rectangle);
    	shapesByType.put("Circle", StandardShapes.circle);
    	shapesByType.put("Triangle", StandardShapes.triangle);
    	shapesByType.put("Diamond", StandardShapes.diamond);
    	shapesByType.put("Crossout", StandardShapes.crossout);
    }

    /**
     * This method accepts a jdom Content object representing a
     * FixedShape element written by  a FixedShapeWriter object
     * @param c The FixedShape Content object (jdom element)
     * @return The shape registered for the element's type attribute
     */
    public Object read(Content c, ElementReader parentReader,Map properties){
    // Get the named shape from markup
    	Element elem = (Element) c;
    	if(!elem.getName().equals("FixedShape")){
    	}
    	return shapesByType.get(elem.getAttribute("type").getValue());
    }
}
