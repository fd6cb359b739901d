/*
 * Turns an AnnotationMO DOM element into an annotation scene node. Each filtered descendant is
 * decoded through the root reader, and the results are sorted by type: the last plain text value
 * supplies the body text, and the last callout supplies anchor, elbow and line colour. The
 * position attribute and optional name are then read, and an AnnotationCallout is built when a
 * callout child was found, a plain Annotation otherwise.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.Annotation;
import com.alvozo.markup.AnnotationCallout;
import com.alvozo.markup.Hyperlink;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Reads an <code>AnnotationMO</code> element and its children into an
 * <code>Annotation</code> or <code>AnnotationCallout</code>.
 */
public class AnnotationMOReader implements ElementReader {
    
    
    public Object read(Content node, ElementReader root, Map cacheMap ) {
        PlainTextValue textNode = null;
        Callout anchorNode = null;
        Point2D position = null;
        String name = "";
        Annotation annotation = null;
        List hLinks = new LinkedList();
       
        Element source = (Element) node;
        if (!source.getName().equals("AnnotationMO"))
           ;
        
        // Process the DOM Element children
        Iterator it = source.getDescendants(MarkupDocumentReader.FILTER);
        while (it.hasNext()) {
            // Children go back through root, so each child element type is decoded by its own
            // reader with the same cache map.
            Object obj = root.read((Content) it.next(), root, cacheMap);
            // These checks are separate ifs, so a later child of the same type replaces an earlier
            // one.
            if (obj instanceof PlainTextValue) {
                textNode = (PlainTextValue) obj;
            }
            if (obj instanceof Callout) {
                anchorNode = (Callout) obj;
            }
            if (obj instanceof Hyperlink) {
                hLinks.add((Hyperlink) obj);
            }           
        }
                        
        // Obtain Attributes
        position = ShapeParser.parsePoint(source.getAttribute("position")
                .getValue());
        // Without a name attribute the title stays the empty string, never null.
        if (source.getAttribute("name") != null)
            name = source.getAttribute("name").getValue();
        
        // Create The Scene Graph Node
        if (anchorNode == null) {
        	// The body text comes from the PlainTextValue child found in the loop.
        	annotation = new Annotation(position, textNode.getText());
        } else {
        	annotation = new AnnotationCallout(position, textNode.getText(),
        			anchorNode.getAnchor(), anchorNode.getElbow(), anchorNode.getLineColor());
        }
        annotation.setTitle(name);
        return annotation;
        
    }
}
