/*
 * Abstract base that reads one SVG element into a markup shape. The constructor gathers
 * presentation values in a fixed order and passes each name/value pair to the subclass's
 * applyAttribute, so a later source overrides an earlier one. The order is: defaults, the
 * inherited element's style attribute and listed attributes, the element's own style attribute,
 * then the class rule found in the parent's <style> child. Style text is split into pairs by
 * parseStyle. A link element's xlink href and title become a Hyperlink, which attachHyperlink puts
 * on the shape once a subclass has built it.
 */
package com.alvozo.coreserver.svg;

import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupElement;

import java.awt.geom.AffineTransform;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Parses SVG.
 */
public abstract class SvgElementParser {

	/**
	 * parentElement is searched for a <style> child that holds class rules. linkElement supplies
	 * the xlink attributes used for the hyperlink.
	 */
	Element element, parentElement, linkElement;
	MarkupElement shape;
	
	Hyperlink hyperlink; 

	/**
	 * Starts as the identity transform. Subclasses replace it when they build a positioned shape.
	 */
	AffineTransform transform = new AffineTransform();

	String[] attributeNames;
	
	/**
	 * Being static, this one value is shared by every parser, and any change to it affects all
	 * later parses.
	 */
	static double scale = 12.5;
	

	public SvgElementParser(Element element, Element parentElement, Element linkedElement, 
	                Element inheritedStyle) {
		this.element = element;
		this.parentElement = parentElement;
		this.linkElement = linkedElement;

		//first, inherited attributes
		initDefaults();
		// These abstract calls run before the subclass constructor body. A subclass field that has
		// an initializer would overwrite whatever these calls store in it.
		attributeNames = getAttributeNames();
		// Inherited values are applied first, so the element's own style and its class styles
		// override them.
		if (inheritedStyle != null) {
			applyStyleAttribute(inheritedStyle);
			
			applyAttributes(inheritedStyle);  
		}
		
		// then, applied attributes
		applyStyleAttribute(element);
		applyClassStyles();
		
		createHyperlink();
	}//end constructor


	/**
	 * Gets the parsed shape.
	 */
	public MarkupElement getShape2() {
		return shape;
	}
	
	/**
	 * Returns the last child with the given name, or null.
	 */
	protected static Element findChild(Element parentElement, String name) {
		// Looks only at direct children, and keeps scanning after a match, so the last match wins.
		Iterator childIter = parentElement.getChildren().iterator();
        Element result = null;
        while (childIter.hasNext()) {
			Element e = (Element) childIter.next();
			if (e.getName().equals(name)) {
				result = e;
			}
		}
		return result;
	}

	protected void applyAttributes(Element attributeHolder) {
			Attribute attr;
			// Only names returned by getAttributeNames are looked up, and absent ones are skipped.
			for (int i=0; i<attributeNames.length; i++) {
				attr = attributeHolder.getAttribute(attributeNames[i]);
				if (attr == null) {
					continue;
				}
				applyAttribute(attr.getName(), attr.getValue());
			}
		}

	protected void applyStyleAttribute(Element attributeHolder) {
		Attribute attr = attributeHolder.getAttribute("style");
		
		if (attr == null) {
			return;
		}

		
		String style =  attr.getValue();
		parseStyle(style);
		
		return;
	}

	protected void applyClassStyles() {
		Attribute classAttr = element.getAttribute("class");
		// Both a class attribute and a parent are required. The whole class value is used as one
		// string, so "a b" is searched for as written.
		if (classAttr == null || parentElement == null) {
			return;
		}
		String classValue = classAttr.getValue();
		Element style = findChild(parentElement, "style");
		if (style == null) {
			return;
		}
		
		
		Iterator contentIter = style.getContent().iterator();
		
		while(contentIter.hasNext()) {
			// Each content node's toString() text is searched for the block belonging to this
			// class.
			String obj = contentIter.next().toString();
			applyStyleBlock(classValue, obj);
		}
		
	}
	
	/**
	 * Parses a list of "name: value" pairs separated by ';'.
	 */
	protected void parseStyle(String style) {
		
		// Starts at -1 so that the first name begins at index 0. After that it holds the index of
		// the ';' that ended the previous pair.
		int nameStart = -1;
		int valueStart;
		int valueEnd;
		String attrName;
		String attrValue;
		

		// Example: "fill: red; stroke:blue" applies ("fill", "red"), sets nameStart to 9, then
		// applies ("stroke", "blue") and ends at length 22.
		while (nameStart < style.length()) {
			valueStart = style.indexOf(':', nameStart);
			// Leftover text without a ':', such as after a trailing ';', stops the loop.
			if (valueStart == -1) {
				break;
			}
			
			attrName = style.substring(nameStart+1, valueStart).trim();
			valueEnd = style.indexOf(';', valueStart);
			if (valueEnd == -1) {
				valueEnd = style.length();
			}
			attrValue = style.substring(valueStart+1, valueEnd).trim();
			
			nameStart = valueEnd;
			applyAttribute(attrName, attrValue);
		}

	}
	

	/**
	 * Applies the braced style block that follows the class name.
	 */
	protected void applyStyleBlock(String className, String styleBlock) {
		
		// This is a plain substring search for the first occurrence of className, followed by the
		// first '{' and the first '}' after it. Example: ".hl { fill: red }" with "hl" gives name
		// 1, start 4 and finish 16, and parses " fill: red ".
		int name = styleBlock.indexOf(className);
		int start = styleBlock.indexOf('{', name);
		int finish = styleBlock.indexOf('}', name);
		if (name == -1 || start == -1 || finish < start) {
			return;
		}
		
		String style = styleBlock.substring(start+1, finish);
		parseStyle(style);
	}


	protected void createHyperlink() {
		Attribute linkAttr, titleAttr;
		String link = "";
		String title = "";
		hyperlink = null;
		
		// A null link element leaves hyperlink null. Otherwise a Hyperlink is built even when href
		// and title are both absent, with empty strings in their place.
		if (linkElement == null) {
			return;
		}
		
		
		linkAttr = linkElement.getAttribute("href", SvgWriter.xlinkNamespace);
		titleAttr = linkElement.getAttribute("title", SvgWriter.xlinkNamespace);
		if (linkAttr != null) {
			link = linkAttr.getValue();	
		}
		if (titleAttr != null) {
			title = titleAttr.getValue();
		}
		hyperlink = new Hyperlink(link, title, "DoubleClick");
	}

	protected void attachHyperlink() {
		// Does nothing until shape holds a HyperlinkMarkup, so subclasses call this after building
		// the shape.
		if (shape instanceof HyperlinkMarkup) {
			if (hyperlink != null) {
				((HyperlinkMarkup) shape).setHyperlinkObj(hyperlink);
			}
		}
		
	}

	abstract protected void initDefaults();
	abstract protected String[] getAttributeNames();
	abstract protected void applyAttribute(String name, String value);

}
