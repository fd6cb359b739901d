/*
 * Appends an AnnotationMO element with an optional name and a formatted position. It then hands
 * the description and, for callout annotations, the callout data back to the context writer, which
 * nests them as children.
 */
package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

/**
 * Write an MO (markup object) Annotation to an XML element
 * 
 */
public class AnnotationWriter implements ElementWriter {

	public void write(Element element, Object target, ElementWriter context, Map elementTable){
		com.alvozo.markup.Annotation mrkup = (com.alvozo.markup.Annotation)target;
		
		// create new marker
		Element markup = new Element("AnnotationMO");
		if (!mrkup.getText().equals(""))
			markup.setAttribute("name", mrkup.getText());
		markup.setAttribute("position", PathFormatter.formatPoint(mrkup.pos));

		element.addContent(markup);

		// write description
		context.write(markup, new PlainTextValue(mrkup.getDescription()), context, elementTable);
		
		// This uses exact class equality, so only an object whose class is exactly
		// AnnotationCallout gets a Callout child; subclasses get none.
		if(!mrkup.getClass().equals(com.alvozo.markup.AnnotationCallout.class))
			return;

		// write callout
		context.write(markup, 
					new Callout(((com.alvozo.markup.AnnotationCallout)mrkup).getAnchorPos(),
									((com.alvozo.markup.AnnotationCallout)mrkup).getElbowPos(), 
									((com.alvozo.markup.AnnotationCallout)mrkup).getLineColor()),
					context,
					elementTable);
	}
}
