package com.alvozo.coreserver.svg;

import com.alvozo.markup.MarkupElement;
import com.alvozo.markup.SymbolElement;

import org.jdom.Element;

/**
 * Converts a SymbolElement into an SVG element: the frame the symbol
 * is placed in, titled with the symbol's key.
 */
public class SvgSymbolConverter extends SvgShapeConverter
{

public SvgSymbolConverter(MarkupElement markup)
{
	super(markup);
	Element title = new Element("title");
	title.setText(((SymbolElement)markup).getKey().toString());
	element.addContent(title);
}
}
