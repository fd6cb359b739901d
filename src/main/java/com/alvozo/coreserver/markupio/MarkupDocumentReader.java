package com.alvozo.coreserver.markupio;

import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.MarkupLoader2;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupSession;
import com.alvozo.serverapi.DocumentFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMFactory;
import org.jdom.filter.ContentFilter;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;

public class MarkupDocumentReader implements ElementReader, MarkupLoader2
{
	public static final ContentFilter FILTER = new ContentFilter(7);
  LinkedList delegates;

  public MarkupDocumentReader()
  {
    this.delegates = new LinkedList();
    addDelegate(new NameMatcher("#cdata-section"), new CDataReader());
    addDelegate(new NameMatcher("#text"), new TextContentReader());
    addDelegate(new NameMatcher("HTMLText"), new HtmlTextReader());
    addDelegate(new NameMatcher("PlainText"), new PlainTextReader());
    addDelegate(new NameMatcher("FixedShape"), new FixedShapeReader());
    addDelegate(new NameMatcher("LineShape"), new LineShapeReader());
    addDelegate(new NameMatcher("LineShape3D"), new LineShape3DReader());
    addDelegate(new NameMatcher("PathShape"), new PathShapeReader());
    addDelegate(new NameMatcher("HotLink"), new HotLinkReader());
    addDelegate(new NameMatcher("Callout"), new CalloutReader());
    addDelegate(new NameMatcher("AnnotationMO"), new AnnotationMOReader());
    addDelegate(new NameMatcher("TextMO"), new TextMOReader());
    addDelegate(new NameMatcher("CloudMO"), new CloudMOReader());
    addDelegate(new NameMatcher("LineMO"), new LineMOReader());
    addDelegate(new NameMatcher("SymbolMO"), new SymbolMOReader());
		addDelegate(new NameMatcher("ShapeMO"), new ShapeMOReader());
		addDelegate(new NameMatcher("CalloutMO3D"), new CalloutMO3DReader());
    addDelegate(new NameMatcher("DimensionMO3D"), new DimensionMO3DReader());
    addDelegate(new NameMatcher("MarkupView2D"), new ViewReader());
    addDelegate(new NameMatcher("MarkupView3DPage"), new ViewReader());
    addDelegate(new NameMatcher("MarkupView3DProj"), new ViewReader());
    addDelegate(new NameMatcher("MarkupView3DModel"), new ViewReader());
    addDelegate(new NameMatcher("MarkupSet"), new MarkupSetReader());
    addDelegate(new NameMatcher("MarkupSession"), new MarkupSessionReader());
		addDelegate(new NameMatcher("SymbolData"), new SymbolDataReader());
	}

	/**
	Add a delegate Reader to be searched last
	to satisfy the specified Matcher.
	@param type The Matcher that controls when the
					ElementReader is used.  The Matcher will be
					called with each Content object until one
					can be found.
	@param reader The ElementReader that will be used if the
					matcher finds an match.
	*/
	public synchronized void addDelegate(Matcher type, ElementReader reader)
	{
    ReaderEntry entry = new ReaderEntry(type,reader);
    delegates.addLast(entry);
  }
    
	/**
	Add a delegate Reader to be searched first
	to satisfy the specified Matcher.
	@param type The Matcher that controls when the
					ElementReader is used.  The Matcher will be
					called with each Content object until one
					can be found.
	@param reader The ElementReader that will be used if the
					matcher finds an match.
	*/
	public synchronized void addDelegateFirst(Matcher type, ElementReader reader)
	{
    ReaderEntry entry = new ReaderEntry(type,reader);
    delegates.addFirst(entry);
  }
  
	/**
	Searches for the first entry that the Matcher finds
	and returns the associated ElementReader.
	@param con	The object to be matched.
	@exception	MarkupParseException Thrown if no matcher can be
						found for the Content.
	*/
	private ElementReader findDelegate(Content con) throws MarkupParseException
	{
		ListIterator lIter = delegates.listIterator(0);
    while (lIter.hasNext()) {
      ReaderEntry entry = (ReaderEntry)lIter.next();
      if (entry.getType().matches(con)) {
        return entry.getReader();
      }
    }
    throw new MarkupParseException("Unable to find applicable ReaderDelegate");
  }
  
	/**	
	Implements the parse required by the MarkupLoader2 interface.  
	It calls #parseStream and adds every MarkupSession found to the
	given MarkupManager.
	@param inputStream	The InputStream to be read.
	@param markupManager The MarkupManager to add the sessions to.
	@param targetMap Optional Map with data that may be used by the sessions during processing.
	@param session				The AbstractMarkupSession used to check the stream.
	@return the given MarkupManager
	@exception IOException thrown if any errors
	*/
	public MarkupManager parseStreamInto(InputStream inputStream, MarkupManager markupManager, java.util.Map targetMap, AbstractMarkupSession session)
		throws IOException
	{
    MarkupSession[] sessions = parseStream(inputStream, targetMap, session);
    if (sessions != null) {
      for (int i=0; i<sessions.length; i++) {
        markupManager.addSession(sessions[i]);
      }
    }
    return markupManager;
	}
  
	/**
	Parse the InputStream to create one or more MarkupSessions with the MarkupPainters and return the MarkupSession
	objects.	This method does NOT add the sessions to a MarkupManager.
	@param inputStream	The InputStream to be read.
  @param targetMap Optional Map with data that may be used by the sessions during processing.
  @param session The AbstractMarkupSession used to check that the stream holds markup.
	@return an Array of MarkupSession created for the file or null if there is an error
	@exception IOException thrown if any errors
	*/
	public MarkupSession[] parseStream(InputStream inputStream, java.util.Map targetMap, AbstractMarkupSession session)
	throws IOException
	{
    Vector sessions = new Vector();
    
    if (!session.isMarkupStream(inputStream)) return null;

    java.util.Map targetMapToUse = targetMap;
    // create an empty Map object for session processing
    if (targetMapToUse == null)
      targetMapToUse = new HashMap();

		// crete a SAXBuilder for constructing the DOM structure
		SAXBuilder saxBuilder = new SAXBuilder();
		JDOMFactory domFactory = saxBuilder.getFactory();
		saxBuilder.setFactory(domFactory);
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
		// create the DOM data structure
		Document document = null;
    try {
      document = saxBuilder.build(inputStream);
    }
    catch (Exception e) {
      System.out.println(e);
      return null;
    }
    
		// NODE: root
		Element rootElement = document.getRootElement();

		Filter filter = null;
    
		// the rootElement children should be other elements
		for (Element element : (List<Element>)rootElement.getChildren()) {
			try {
        ElementReader reader = findDelegate(element);
        Object markup = reader.read(element, this, targetMapToUse);
        if (markup.getClass().equals(MarkupSession.class))
          sessions.addElement((MarkupSession)markup);
			}
      catch (MarkupParseException e) {}
		}
    MarkupSession[] sessionArray = new MarkupSession[sessions.size()];
    sessions.copyInto(sessionArray);
    return sessionArray;
}
  
	/**
	Parse the DocumentFile to create one or more MarkupSessions with the MarkupPainters and return the MarkupSession
	objects.	This method does NOT add the sessions to a MarkupManager.
	@param documentFile The DocumentFile to be read.
  @param targetMap Optional Map with data that may be used by the sessions during processing.
  @param session The AbstractMarkupSession used to check the file and to receive the markup name.
	@return an Array of MarkupSession created for the file or null if there is an error
	*/
	public MarkupSession[] parseFile(DocumentFile documentFile, Map targetMap, AbstractMarkupSession session)
	{
	Vector sessions = new Vector();

    if (!session.isMarkupFile(documentFile)) return null;

    java.util.Map targetMapToUse = targetMap;
    // create an empty Map object for session processing
    if (targetMapToUse == null)
      targetMapToUse = new HashMap();

    // check to see if the file was loaded on a specific page, this is specified in the
    // file properties
      String loadOnPageStr = documentFile.getProperties().getProperty("LoadOnPage");
      if (loadOnPageStr !=  null) {
        targetMapToUse.put("LoadOnPage",Integer.valueOf(loadOnPageStr));
      }
    
		// crete a SAXBuilder for constructing the DOM structure
		SAXBuilder saxBuilder = new SAXBuilder();
		JDOMFactory domFactory = saxBuilder.getFactory();
		saxBuilder.setFactory(domFactory);
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
		// create the DOM data structure
		Document document = null;
    try {
      document = saxBuilder.build(documentFile.getLocalFile());
    }
    catch (Exception e) {
      System.out.println(e);
      return null;
    }
    
		// NODE: root
		Element rootElement = document.getRootElement();

		Filter filter = null;

		// the Chat contains the Markup name
    Element chatElement = rootElement.getChild("Chat");
    if (chatElement instanceof Element) {
      Iterator iter = ((Element)chatElement).getDescendants();
      while (iter.hasNext()) {
          Object obj = iter.next();
          if (obj instanceof CDATA)
            session.setMarkupName(((CDATA)obj).getValue());
      }
    }

		// the rootElement children should be other elements
		for (Element element : (List<Element>)rootElement.getChildren()) {
			try {
        ElementReader reader = findDelegate(element);
        Object markup = reader.read(element, this, targetMapToUse);
        if (markup.getClass().equals(MarkupSession.class))
          sessions.addElement((MarkupSession)markup);
			}
      catch (MarkupParseException e) {}
		}
    MarkupSession[] sessionArray = new MarkupSession[sessions.size()];
    sessions.copyInto(sessionArray);
    return sessionArray;
	}
    
	/**
	Implements the ElementReader interface.	This allows
	a top level Reader the ability to delegate reading a Document
	to a set of delegate ElementReaders.
	@param con		The Content to be read.
	@param loader Ignored.
  @return the object created
	*/
	public Object read(Content con, ElementReader loader, java.util.Map targetMap)
	{
    try {
      ElementReader reader = findDelegate(con);
      return reader.read(con, this, targetMap);
    } catch (MarkupParseException e) {}
    return null;
  }

}
