package com.alvozo.coreserver.svg;

import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.MarkupLoader2;
import com.alvozo.doc2d.Doc2DViewEssence;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.serverapi.DocumentFile;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMFactory;
import org.jdom.input.SAXBuilder;

public class SvgReader implements MarkupLoader2
{
	// Shapes
	MarkupRoot document;
	
public SvgReader()
{}

/**
 * Parses an SVG document, adding the markup to a MarkupManager
 * object.
 * 
 * @param input The input stream.
 * @param markupList The MarkupManager to add the sessions to.
 * @return The same MarkupManager.
 * @throws IOException
 */
public MarkupManager parseStreamInto
(InputStream input, MarkupManager markupList, Map params, AbstractMarkupSession handler) throws IOException
{
	// A null result adds nothing, and markupList is returned either way. Null means the stream was
	// not markup or failed to parse.
	MarkupSession[] props = parseStream(input, params, handler);
	if (props != null)
	{
		for (int i = 0; i < props.length; i++)
			markupList.addSession(props[i]);
		return markupList;
	}
	else
		return markupList;
}

/**
 * Parses an SVG document.
 * 
 * @param input The input stream.
 * @param params reserved.
 * @return An array of props or null for
 * invalid format.
 * @throws IOException
 */
public MarkupSession[] parseStream
(InputStream input, Map params, AbstractMarkupSession handler) throws IOException
{
	Vector props = new Vector();
	if (!handler.isMarkupStream(input))
		return null;

	SAXBuilder builder = new SAXBuilder();
	// Disables loading of the external DTD.
	builder.setFeature(
		"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	// Disables resolving of external entities.
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	JDOMFactory factory = builder.getFactory();
	// Creates the xlink href and title attributes with the factory.
	factory.attribute("href", "", SvgWriter.xlinkNamespace);
	factory.attribute("title", "", SvgWriter.xlinkNamespace);
	builder.setFactory(factory);
	Document doc = null;
	try
	{
		// isXml11Stream marks and resets the stream, so the builder still reads from the first
		// byte. A stream without mark support is always parsed as XML 1.0.
		if (isXml11Stream(input))
		{
			doc = parseXml11Stream(builder, input);
			if (doc == null)
				return null;
		}
		else
		{
			doc = builder.build(input);
		}
	}
	catch (Exception e)
	{
		// A parse failure is reported like an unrecognised format, as null rather than an
		// exception.
		System.out.println(e);
		return null;
	}
	
	Element root = doc.getRootElement();
	Element ele = null;
	List children = root.getChildren();
	Element defs  = SvgElementParser.findChild(root, "defs");
	
	Element docElement = SvgElementParser.findChild(root, "MarkupSession");
	String				sessionName       = "";
	String				permission        = "";
	// Without a MarkupSession element, the session name and permission stay empty strings.
	if(docElement != null)
	{
		sessionName = docElement.getAttribute("name").getValue();
		permission = docElement.getAttribute("permission").getValue();
	}
	
	Element pageElement = SvgElementParser.findChild(root, "MarkupView2D");
	int	pageNum = 1;
	if(pageElement != null)
	{
		try
		{
			// A pageNo that is not an integer leaves page 1.
			pageNum = pageElement.getAttribute("pageNo").getIntValue();
		}
		catch (DataConversionException e)
		{}
	}
	
	Doc2DViewEssence page = new Doc2DViewEssence(pageNum);
	// convertElement adds every converted shape to this field, so it is replaced before the loop
	// and each parse starts empty.
	document = new MarkupRoot(page);
	
	// Top-level elements start with no parent and no hLink.
	for (Iterator iter = children.iterator(); iter.hasNext(); )
	{
		ele = (Element)iter.next();
		convertElement(ele, defs, null, null);
	}
	
	MarkupSession newprop = null;
	for (Enumeration e = props.elements(); e.hasMoreElements(); )
	{
		MarkupSession prop = (MarkupSession)e.nextElement();
		if (prop.getName().equals(sessionName))
		{
			newprop = prop;
			break;
		}
	}
	if (newprop == null)
		newprop = new MarkupSession(sessionName, permission);
	newprop.putMarkup(document, document.getCanvas());
	props.addElement(newprop);

	// The result always holds exactly one session.
	MarkupSession[] result = new MarkupSession[props.size()];
	props.copyInto(result);
	return result;
}

/**
 * Parses a file.
 * 
 * @param file The file.
 * @param params reserved.
 * @return An array of props or null for
 * invalid format.
 */
public MarkupSession[] parseFile
(DocumentFile file, Map params, AbstractMarkupSession handler)
{
	Vector props = new Vector();
	if (!handler.isMarkupFile(file))
		return null;

	SAXBuilder builder = new SAXBuilder();
	// Disables loading of the external DTD.
	builder.setFeature(
		"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	// Disables resolving of external entities.
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	JDOMFactory factory = builder.getFactory();
	// Creates the xlink href and title attributes with the factory.
	factory.attribute("href", "", SvgWriter.xlinkNamespace);
	factory.attribute("title", "", SvgWriter.xlinkNamespace);
	builder.setFactory(factory);
	Document doc = null;
	try
	{
		if (isXml11File(file))
		{
			doc = parseXml11File(builder, file);
			if (doc == null)
				return null;
		}
		else
		{
			doc = builder.build(file.getLocalFile());
		}		
	}
	catch (Exception e)
	{
		System.out.println(e);
		return null;
	}
	
	Element root = doc.getRootElement();
	Element ele = null;
	List children = root.getChildren();
	Element defs  = SvgElementParser.findChild(root, "defs");
	
	Element docElement = SvgElementParser.findChild(root, "MarkupSession");
	String				sessionName       = "";
	String				permission        = "";
	if(docElement != null)
	{
		sessionName = docElement.getAttribute("name").getValue();
		permission = docElement.getAttribute("permission").getValue();
	}
	
	Element pageElement = SvgElementParser.findChild(root, "MarkupView2D");
	int	pageNum = 1;
	if(pageElement != null)
	{
		try
		{
			pageNum = pageElement.getAttribute("pageNo").getIntValue();
		}
		catch (DataConversionException e)
		{}
	}
	
	Doc2DViewEssence page = new Doc2DViewEssence(pageNum);
	document = new MarkupRoot(page);
	
	for (Iterator iter = children.iterator(); iter.hasNext(); )
	{
		ele = (Element)iter.next();
		convertElement(ele, defs, null, null);
	}
	
	// An existing session for this file is reused and receives the new markup. The MarkupSession
	// element only names a newly created session.
	MarkupSession newprop = handler.findMarkupForFile(file);
	if (newprop == null)
		newprop = new MarkupSession(sessionName, permission);
	newprop.putMarkup(document, document.getCanvas());
	props.addElement(newprop);

	MarkupSession[] result = new MarkupSession[props.size()];
	props.copyInto(result);
	return result;
}

/**
 * Checks run in this order: shape names, text, callout ids, then g and a. A shape or text element
 * is never treated as a callout, whatever its id, and a callout's children are not visited.
 * Elements matching none of these, such as defs, are skipped.
 */
private void convertElement(Element ele, Element defs, Element parent, Element hLink)
{
	String name = ele.getName();
	Attribute att = ele.getAttribute("id");
	String id = null;
	if (att != null)
		id = att.getValue();

	if (isShapeName(name))
	{
		SvgShapeParser shp = new SvgShapeParser(ele, defs, parent, hLink);
		document.addChild(shp.getShape2());
	}
	else
	if (name.equals("text"))
	{
		SvgTextElement stp = new SvgTextElement(ele, defs, parent, hLink);
		document.addChild(stp.getShape2());
	}	
	else
	if(id != null &&
		(
		 id.equalsIgnoreCase("AnnotationCallout")
		 ||
		 id.equalsIgnoreCase("TextCallout")
		 )
		 )
	{
		SvgCalloutElement scallout = new SvgCalloutElement(ele, defs, parent, hLink, id);
		document.addChild(scallout.getShape2());
	}
	else
	if (name.equals("g"))
	{
		List children = ele.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			Element e = (Element)iter.next();
			// A group passes itself in the hLink position and keeps the current parent.
			convertElement(e, defs, parent, ele);
		}
	}
	else
	if (name.equals("a"))
	{
		List children = ele.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			Element e = (Element)iter.next();
			// A link passes itself in the parent position and keeps the current hLink.
			convertElement(e, defs, ele, hLink);
		}
	}
	
}

private boolean isShapeName(String name)
{
	// Names are matched case-sensitively.
	if (name.equals("rect")
		|| name.equals("circle")
		|| name.equals("ellipse")
		|| name.equals("line")
		|| name.equals("polyline")
		|| name.equals("polygon")
		|| name.equals("path"))
		return true;
	else
		return false;
}

	/**
	* Determines whether a file declares XML version 1.1.
	*/
  private boolean isXml11File(DocumentFile file)
  {
    try
    {
      // This opens its own stream and closes it, so the later build reads the file afresh. Only
      // the first 1024 bytes are searched, decoded with the platform charset, and only the
      // double-quoted declaration is recognised.
      InputStream input = file.getInputStream();
      byte[] buf = new byte[1024];
      input.read(buf);
      input.close();
      String sData = new String(buf);
      int pos = sData.indexOf("xml version=\"1.1\"");
      if (pos != -1)
	return true;
      else
	return false;
    }
    catch(Exception e)
    {
      return false;
    }
  }

	/**
	* Determines whether a stream declares XML version 1.1.
	* In the case of a stream, we must mark the start so that we can 
	* reset and continue from our start position.
	*/
	private boolean isXml11Stream(InputStream input)
  {
    try
    {
      byte[] buf = new byte[1024];
      // The read limit of 2048 exceeds the 1024 bytes read, so the reset below stays valid.
      if(!input.markSupported())
	return false;
      else
	input.mark(2048);
      // read first 1024 bytes.
      input.read(buf);      
      // reset pointers back to beginning
      input.reset();
      String sData = new String(buf);
      int pos = sData.indexOf("xml version=\"1.1\"");
      if (pos != -1)
	return true;
      else
	return false;
    }
    catch(Exception e)
    {
      return false;
    }
  }
  
	/*
	  Replaces the XML 1.1 declaration in the first characters of the file
	  with a 1.0 declaration and parses the result. Returns null on failure.
	  */

	private Document parseXml11File
    (SAXBuilder builder, DocumentFile file)
	{
		try
		{
	// Only the first 512 characters are searched and rewritten. If the declaration is not among
	// them, or the input is empty, indexOf gives -1, substring throws and null is returned. Both
	// declarations are 17 characters long, so endPos skips exactly the replaced text: with pos at
	// 2, the rest resumes at 19.
	int bufSize = 512;	
	CharArrayWriter postProcessDoc = new CharArrayWriter();
	InputStreamReader inputStreamReader = new InputStreamReader(file.getInputStream());
	char[] charBuf = null;      
	charBuf = new char[bufSize];
	// read first 512 characters.
	int n = inputStreamReader.read(charBuf);
	String preProcessDoc = new String(charBuf, 0, Math.max(n, 0));
	int pos = preProcessDoc.indexOf("xml version=\"1.1\"");
	String substitute = "xml version=\"1.0\"";
	int endPos = pos + substitute.length();
	preProcessDoc = preProcessDoc.substring(0, pos) + substitute + preProcessDoc.substring(endPos, preProcessDoc.length());
	postProcessDoc.write(preProcessDoc);
	charBuf = new char[bufSize];
	while((n = inputStreamReader.read(charBuf)) != -1)
	{
	  postProcessDoc.write(charBuf, 0, n);
	  charBuf = new char[bufSize];
	}
	// The whole document is held in memory before parsing.
	return builder.build(new CharArrayReader(postProcessDoc.toCharArray()));
		}
		catch(Exception ex)
		{
	return null;
		}
	}

/*
Replaces the XML 1.1 declaration in the first characters of the stream
with a 1.0 declaration and parses the result. Returns null on failure.
*/

private Document parseXml11Stream
(SAXBuilder builder, InputStream input)
{
	try
	{
		// This is the same rewrite as parseXml11File. The reader starts at the first character
		// because isXml11Stream reset the stream.
		int bufSize = 512;	
		CharArrayWriter postProcessDoc = new CharArrayWriter();
		InputStreamReader inputStreamReader = new InputStreamReader(input);
		char[] charBuf = null;      
		charBuf = new char[bufSize];
		// read first 512 characters.
		int n = inputStreamReader.read(charBuf);
		String preProcessDoc = new String(charBuf, 0, Math.max(n, 0));
		int pos = preProcessDoc.indexOf("xml version=\"1.1\"");
		String substitute = "xml version=\"1.0\"";
		int endPos = pos + substitute.length();
		preProcessDoc = preProcessDoc.substring(0, pos) + substitute + preProcessDoc.substring(endPos, preProcessDoc.length());
		postProcessDoc.write(preProcessDoc);
		charBuf = new char[bufSize];
		while((n = inputStreamReader.read(charBuf)) != -1)
		{
			postProcessDoc.write(charBuf, 0, n);
			charBuf = new char[bufSize];
		}
		return builder.build(new CharArrayReader(postProcessDoc.toCharArray()));
	}
	catch(Exception ex)
	{
		return null;
	}
}

}
