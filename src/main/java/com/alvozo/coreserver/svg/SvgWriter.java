package com.alvozo.coreserver.svg;

import com.alvozo.cache2.Layer;
import com.alvozo.coreserver.TempFileProvider;
import com.alvozo.markup.Annotation;
import com.alvozo.markup.AnnotationCallout;
import com.alvozo.markup.Hyperlink;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.LineAnchored;
import com.alvozo.markup.MarkupElement;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupShape;
import com.alvozo.markup.PolylineMarkup;
import com.alvozo.markup.SketchShape;
import com.alvozo.markup.SymbolElement;
import com.alvozo.markup.TextCallout;
import com.alvozo.markup.TextElement;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SvgWriter implements TempFileProvider
{
public static final Namespace xlinkNamespace = Namespace.getNamespace(
	"xlink", "http://www.w3.org/1999/xlink");

protected Document document;
Element defsElement = null;

public SvgWriter ()
{}

/**
 * Writes a document to an output stream.
 * 
 * @param output The output stream.
 * @param root The root of the document
 * @throws IOException
 */
public void	write(OutputStream output, MarkupRoot root) throws IOException
{

	document = createDocument();				// returns a mutable document
	Element rootElement = document.getRootElement();

	String sessionName = root.getState().getName();
	String permission = root.getState().getPermission();
	
	Element docElement = new Element("MarkupSession");
	docElement.setAttribute("name", sessionName);
	docElement.setAttribute("permission", permission);
	rootElement.addContent(docElement);

	Layer canvas = root.getCanvas();
	Element pageElement = new Element("MarkupView2D");
	pageElement.setAttribute("pageNo", canvas.getName());
	rootElement.addContent(pageElement);

	MarkupObject[] markups = root.getChildren();
	for (int i = 0; i < markups.length; i++)
	{
		MarkupElement markup = (MarkupElement)markups[i];
		Element e = convertItem(markup);
		rootElement.addContent(e);
	}
		
	// defs element is added after the markup elements
	// have built themselves
	if (defsElement != null)
	{
		rootElement.addContent(0, defsElement);
	}	

Format format = Format.getPrettyFormat();
XMLOutputter out = new XMLOutputter(format);
out.output(document, output);
}

/**
 * Creates a temporary file.
 * 
 * @return A temporary file.
 * @throws IOException
 */
public File createTempFile() throws IOException
{
	return File.createTempFile("markupSVG", ".svg");
}

/**
 * Creates a new SVG document with an empty root.
 */
protected Document createDocument()
{
	Document document = new Document();
	document.setDocType(new DocType("svg"));
	
	Element root = new Element("svg");	
	
	// Declares the xlink namespace used by hyperlinks.
	root.addNamespaceDeclaration(xlinkNamespace);

	document.setRootElement(root);
	return document;
}

/**
 * Converts a MarkupElement into
 * a JDOM element.
 * 
 * @param markup The MarkupElement markup.
 * @return The JDOM element.
 */
private Element convertItem(MarkupElement markup)
{
	Element result = null;
	Element defs = null;
	
	if (markup instanceof com.alvozo.markup.SymbolElement)
		result = new SvgSymbolConverter(markup).getElement();
	else
	if (markup instanceof MarkupShape || markup instanceof SketchShape || markup instanceof PolylineMarkup)
	{
		SvgShapeConverter ssc = new SvgShapeConverter(markup);
		result = ssc.getElement();
		defs = ssc.getDefsElement();
	}
	else
	if (markup instanceof TextCallout || markup instanceof AnnotationCallout)
	{
		MarkupGroupBuilder mgb = new MarkupGroupBuilder((LineAnchored)markup);
		result = mgb.getElement();
	}	
	else
	if (markup instanceof TextElement)
		result = new SvgTextConverter((TextElement)markup).getElement();	
	else
	if (markup instanceof Annotation)
		result = new SvgAnnotationTextConverter
	(	(Annotation)markup).getElement();
	
	Hyperlink hLink = null;
	if (markup instanceof HyperlinkMarkup)
		hLink = ((HyperlinkMarkup)markup).hyperlinkObj;
	
	if (hLink != null)
	{
		Element elink = new Element("a");
		String href = hLink.getHyperlinkText();
		// Prefixes bare www addresses with a scheme
		if (href.startsWith("www"))
			href = "http://" + href;
		String title = hLink.getTipText();
		elink.setAttribute("href", href, xlinkNamespace);
		elink.setAttribute("title", title, xlinkNamespace);
		elink.addContent(result);
		result = elink;
	}
	
	if (defs != null)
	{
		if (defsElement == null)
			defsElement = new Element("defs");
		defsElement.addContent(defs);
	}
	
	return result;
}
}
