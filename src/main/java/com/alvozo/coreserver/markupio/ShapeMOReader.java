/*
 * Builds a sketch or markup shape from a ShapeMO DOM element. Descendants are decoded through the
 * root reader; the last NamedShape or GeneralPathDouble result becomes the geometry, and every
 * Hyperlink result is kept in document order. Styling, transform, type id and name come from
 * optional attributes, each keeping its default when absent. The geometry's exact class picks the
 * node: a GeneralPathDouble gives a SketchShape, anything else a MarkupShape carrying the typeId,
 * and both receive the title and collected hyperlinks.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupShape;
import com.alvozo.markup.NamedShape;
import com.alvozo.markup.SketchShape;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.GeneralPathDouble;
import com.alvozo.util.Measurement;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Reads a <code>ShapeMO</code> element and its children into a
 * <code>SketchShape</code> or <code>MarkupShape</code>.
 */
public class ShapeMOReader implements ElementReader {
    
    public Object read(Content node, ElementReader root, Map cacheMap ) {
        Color lineColor = null;
        // -1 marks a style that was not given; it stays when the attribute is absent or empty, as
        // fillStyle does below.
        int lineStyle = -1;
        Measurement lineWidth = null;
        Color fillColor = null;
        int fillStyle = -1;
        AffineTransform xform = null;
        String typeId = null;
        String name = "";
        
    	Shape shape = null;
        List hLinks = new LinkedList();
        
        Element source = (Element) node;
        if (!source.getName().equals("ShapeMO"))
            ;
       
        // Process the DOM Element children
        Iterator it = source.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            // Each child is dispatched through root so its own registered reader decodes it.
            Object obj = root.read((Content) it.next(), root, cacheMap);
            if (obj instanceof NamedShape) {
                shape = (Shape) obj;
            }
            if (obj instanceof GeneralPathDouble) {
            	shape = (Shape)obj;
            }
            if (obj instanceof Hyperlink) {
                hLinks.add((Hyperlink) obj);
            }
        }                
        
        // Obtain Attributes
        if (source.getAttribute("lineColor") != null)
        	lineColor = ColorUtil.parseColor(source.getAttribute("lineColor")
                    .getValue());
        if (source.getAttribute("lineStyle") != null) {
            String text = source.getAttribute("lineStyle").getValue();
            // An empty value is skipped because Integer.parseInt("") would throw
            // NumberFormatException.
            if (text.length() > 0)
            	lineStyle = Integer.parseInt(text);
        }
        if (source.getAttribute("lineWidth") != null) {
            String text = source.getAttribute("lineWidth").getValue();
            // As with lineStyle, an empty lineWidth leaves the width null rather than being
            // parsed.
            if (text.length() > 0)
            	lineWidth = Measurement.parseMeasurement(text);
        }
        if (source.getAttribute("fillColor") != null)
        	fillColor = ColorUtil.parseColor(source.getAttribute("fillColor")
                    .getValue());
        if (source.getAttribute("fillStyle") != null) {
            String text = source.getAttribute("fillStyle").getValue();
            if (text.length() > 0)
            	fillStyle = Integer.parseInt(text);
        }
        // Starting from an identity transform means a shape with no transform attribute still gets
        // a non-null xform.
        xform = new AffineTransform();
        if (source.getAttribute("transform") != null)
            xform = ShapeParser.parseTransform(source.getAttribute("transform")
                    .getValue());
        if (source.getAttribute("typeId") != null)
        	typeId = source.getAttribute("typeId").getValue();
        // Without a name attribute the title stays the empty string.
        if (source.getAttribute("name") != null)
            name = source.getAttribute("name").getValue();
        
        // A plain path becomes a sketch, anything else a markup shape
        if(shape.getClass().equals(GeneralPathDouble.class)) {
        	// Reached only when the geometry's class is exactly GeneralPathDouble; a subclass
        	// fails the equals test and becomes a MarkupShape instead.
        	SketchShape sketch = new SketchShape(shape, lineColor,
                    lineStyle, lineWidth, fillColor, fillStyle, xform);
        	sketch.setTitle(name);
        	if (sketch instanceof HyperlinkMarkup) {
        		ListIterator li = hLinks.listIterator(0);
        		while (li.hasNext()) {
        			// Hyperlinks are applied one by one in the order their elements appeared.
        			sketch.setHyperlinkObj((Hyperlink)(li.next()));
        		}
        	}
        	return sketch;
        }
         
        // Create the Scene Graph Node   
        MarkupShape markupShape = new MarkupShape(shape, lineColor,
                lineStyle, lineWidth, fillColor, fillStyle, xform, typeId);        
        // The typeId, null when absent, reaches only MarkupShape; the sketch branch never uses it.
        markupShape.setTitle(name);
        if (markupShape instanceof HyperlinkMarkup) {
            ListIterator li = hLinks.listIterator(0);
            while (li.hasNext()) {
            	// Same hyperlink order as the sketch branch: document order of the Hyperlink
            	// children.
            	markupShape.setHyperlinkObj((Hyperlink) li.next());
            }
            return markupShape;
        } else {
        	return markupShape;
        }
    }
    
   
}
