package com.alvozo.coreserver.markupio;

import com.alvozo.markup.NamedShape;

import java.util.Map;

import org.jdom.Element;

public class FixedShapeWriter implements ElementWriter
{   /**
     * Writes the specified NamedShape object as a FixedShape element
     * added to the parent element
     * @param parent The element receiving the FixedShape element
     * @param object The NamedShape object to be written
     */
    public void write(Element parent, Object object,ElementWriter parentBridge,Map properties){
    	NamedShape namedShape = (NamedShape) object;
    	Element shapeElem = new Element("FixedShape");
    	shapeElem.setAttribute("type",namedShape.getName());
    	parent.addContent(shapeElem);
    }
}
