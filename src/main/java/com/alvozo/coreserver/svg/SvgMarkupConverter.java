package com.alvozo.coreserver.svg;

import com.alvozo.markup.MarkupElement;

import org.jdom.Element;

public abstract class SvgMarkupConverter
{
	// Attributes
	Element				element;
	Element				defsElement = null;
	MarkupElement		markupItem;
	// Attribute names queried from the markup item
	String[]			attributeNames;

static int	decimalPlaces;	// = 2
static double	unitsPerPoint;	// = 12.5

public SvgMarkupConverter()
{
	attributeNames = getAttributeNames();
}

static
{
	decimalPlaces = 2;
	unitsPerPoint = 12.5;					
}

/**
 * Returns the parsed element.
 * 
 * @return The element.
 */
public Element getElement()
{
	return element;
}

/**
 * Returns the definitions element.
 * 
 * @return The definitions element, or null if
 * no definitions were defined.
 */
public Element getDefsElement()
{
	return defsElement;
}

/**
 * Adds attributes to an element.
 * 
 * @param item the MarkupElement.
 * @param element The element.
 */
protected void addAttributes(MarkupElement item, Element element)
{
	for (int i = 0; i < attributeNames.length; i++)
	{
		Object value = item.getProperty(attributeNames[i]);
		addAttribute(attributeNames[i], value, element);
	}
}

/**
 * Adds mappable attributes to an element.
 * 
 * @param key The mappable key.
 * @param value The mappable value.
 * @param element The element.
 */
protected abstract void addAttribute(String key, Object value, Element element);

/**
 * Returns the mappable attributes.
 * 
 * @return The mappable attributes.
 */
protected abstract String[] getAttributeNames();

// Rounds a value to the given number of decimal places

protected static double round(double x, int places)
{
	double re = Math.rint(x * Math.pow(10, places)) / Math.pow(10, places);
	return re;
}
}
