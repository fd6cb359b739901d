package com.alvozo.coreserver.markupio;

import java.util.Map;

import org.jdom.Element;

/**
 * Write an MO (markup object) Annotation to an XML element
 * 
 */
public class AnnotationWriter implements ElementWriter {

    static Class calloutClass;
    
	public void write(Element element, Object target, ElementWriter context, Map elementTable){
		com.alvozo.markup.j mrkup = (com.alvozo.markup.j)target;
		
		// create new marker
		Element markup = new Element("AnnotationMO");
		if (!mrkup.getText().equals(""))
			markup.setAttribute("name", mrkup.getText());
		markup.setAttribute("position", PathFormatter.formatPoint(mrkup.pos));

		element.addContent(markup);

		// write description
		context.write(markup, new bn(mrkup.getDescription()), context, elementTable);
		
		if(!mrkup.getClass().equals((calloutClass==null)?(calloutClass=loadClass("com.alvozo.markup.k")):calloutClass))
			return;

		// write callout
		context.write(markup, 
					new e(((com.alvozo.markup.k)mrkup).getAnchorPos(),
									((com.alvozo.markup.k)mrkup).getElbowPos(), 
									((com.alvozo.markup.k)mrkup).getLineColor()),
					context,
					elementTable);
	}
	
	static Class loadClass(String name)
	{
		try 
		{
			return Class.forName(name);
		} 
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
