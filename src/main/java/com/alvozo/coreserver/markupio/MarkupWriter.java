/*
 * Serializes markup sessions to XML by dispatching each object to a registered ElementWriter.
 * Writers sit in an ordered list of matcher and writer pairs, and findWriter returns the first
 * pair whose matcher accepts the object. Each delegate receives this instance as its context, so
 * nested parts such as text, shapes, callouts and hyperlinks come back through write and are
 * dispatched the same way. writeDocument builds the MarkupDataFile root, an optional Chat block
 * and the session elements, then prints the result in pretty format.
 */
package com.alvozo.coreserver.markupio;

import com.alvozo.markup.MarkupManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Write MarkupSessions to an XML file
 */
public class MarkupWriter implements ElementWriter, com.alvozo.coreserver.TempFileProvider
{
	/**
	 * Entries are checked front to back, so their order decides which writer handles an object
	 * that more than one matcher accepts.
	 */
	LinkedList writers = new LinkedList(); 

	/**
	 * Each registration is appended, so a later entry is reached only when no earlier matcher
	 * accepts the object.
	 */
	public MarkupWriter()
	{
		// String
		addWriter(new ClassMatcher( String.class),
					new TextContentWriter());
		
		// HtmlText
		addWriter(new ClassMatcher( HtmlText.class),
					new HtmlTextWriter());
		
		// PlainText
		addWriter(new ClassMatcher( PlainTextValue.class),
					new PlainTextWriter());
		
		// MarkupCircle markupRing
		addWriter(new ClassMatcher( com.alvozo.markup.NamedShape.class),
					new FixedShapeWriter());
		
		// LineShape
		addWriter(new ClassMatcher( PointPath.class),
					new LineShapeWriter());

		// markupPolyline
		addWriter(new ClassMatcher( LineShape3DData.class),
					new LineShape3DWriter());

		// PathShape
		addWriter(new ClassMatcher( com.alvozo.util.GeneralPathDouble.class),
					new PathShapeWriter());

		// hyperlinkAdapter
		addWriter(new ClassMatcher( com.alvozo.markup.Hyperlink.class),
					new HotLinkWriter());
		
		// calloutAdapter
		addWriter(new ClassMatcher( Callout.class),
					new CalloutWriter());
		
		// markupAdapter
		addWriter(new ClassMatcher( com.alvozo.markup.Annotation.class),
					new AnnotationWriter());
		
		// markupText
		addWriter(new ClassMatcher( com.alvozo.markup.TextElement.class),
					new TextMOWriter());
		
		// markupCloud
		addWriter(new ClassMatcher( com.alvozo.markup.CloudShape.class),
					new CloudMOWriter());
		
		// markupLine
		addWriter(new ClassMatcher( com.alvozo.markup.PolylineMarkup.class),
					new LineMOWriter());
		
		// markupSymbol
		addWriter(new ClassMatcher( com.alvozo.markup.SymbolElement.class),
					new SymbolMOWriter());
		
		// markupShape
		addWriter(new ClassMatcher( com.alvozo.markup.MarkupShape.class),
					new ShapeMOWriter());
		
		// calloutMO3D
		addWriter(new ClassMatcher( com.alvozo.extra3d.markup.CalloutMO3D.class),
					new CalloutMO3DWriter());
		
		// dimensionMO3D
		addWriter(new ClassMatcher( com.alvozo.extra3d.markup.DimensionMO3D.class),
					new DimensionMO3DWriter());

		// Displayable
		addWriter(new ClassMatcher( com.alvozo.cache2.Layer.class),
					new ViewWriter());
		
		// MarkupSet
		addWriter(new ClassMatcher( com.alvozo.markup.MarkupRoot.class),
					new MarkupSetWriter());
		
		// MarkupSession
		addWriter(new ClassMatcher( com.alvozo.markup.MarkupSession.class),
					new MarkupSessionWriter());
		
		// markupSymbol
		addWriter(new ClassMatcher( com.alvozo.markup.server.SymbolEntry.class),
					new SymbolDataWriter());
	}

	public synchronized void addWriter(Matcher matcher, ElementWriter writer)
	{
        WriterEntry entry = new WriterEntry(matcher, writer);
		writers.addLast(entry);
	}

	/**
	 * Places a writer ahead of all registered ones, so it handles any object its matcher accepts
	 * before an existing entry can.
	 */
	public synchronized void addWriterFirst(Matcher matcher, ElementWriter writer)
	{
        WriterEntry entry = new WriterEntry(matcher, writer);
		writers.addFirst(entry);
	}

	/**
	 * Temp files use the alvozoXMS prefix and the .xml suffix in the default temporary directory.
	 */
	public File createTempFile() throws IOException
	{
		return File.createTempFile("alvozoXMS",".xml");
	}

	/**
	 * Walks the entries from the front and returns the writer of the first match; reaching the end
	 * without a match raises MarkupParseException.
	 */
	private ElementWriter findWriter(Object value) throws MarkupParseException
	{
		ListIterator iter = writers.listIterator(0);
		WriterEntry entry = null;
		while (true)
		{
			if (!iter.hasNext())
				throw new MarkupParseException("Unable to find applicable WriterDelegate");

			entry = (WriterEntry) iter.next();
			if (entry.getType().matches(value))
				return entry.getWriter();
		}
	}

	public void writeDocument(OutputStream output, MarkupManager mrkupMgr, Map elementTable) throws IOException
	{
        writeDocument(output, mrkupMgr.getSessions(), elementTable, null);
	}
	
    public void writeDocument(OutputStream output, com.alvozo.markup.MarkupSession[] mrkupSessions, Map elementTable, String chat) throws IOException
    {
        // A null table is replaced with a fresh map, so delegates share one table across the whole
        // document.
        if (elementTable == null)
        { 
            elementTable = new HashMap();
        }
        
        Document doc = newDocument();

        Element root = new Element("MarkupDataFile");
        doc.setRootElement(root);
        
        // Chat is written only when it is non-null and non-empty, and it is wrapped in CDATA so
        // markup characters in it need no escaping.
        if(chat != null && !chat.equals("")) {
        	Element chatEl = new Element("Chat");
        	CDATA chatPCD = new CDATA(chat);
        	chatEl.addContent(chatPCD);
        	root.addContent(chatEl);
        }
        
        try
        {
            // With an empty array no lookup happens, and only the root and the optional chat are
            // output.
            if (mrkupSessions.length > 0)
            {
                // The writer is looked up once from the first session and reused for every session
                // in the array.
                ElementWriter writer = findWriter(mrkupSessions[0]);

                for(int i=0; i<mrkupSessions.length; i++)
                {
                    writer.write(root, mrkupSessions[i], this, elementTable);
                }
            }

            // Output happens inside the try block, so when the lookup throws MarkupParseException
            // nothing reaches the stream.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

            outputter.output(doc, output);
        }
        catch(MarkupParseException ex)
        {
        }
    }
	
	/**
	 * Delegates call this method for nested writes, and it passes itself onward instead of the
	 * given context, so dispatch always returns to this registry.
	 */
	public void write(Element element, Object target, ElementWriter context, Map elementTable)
	{
		try 
		{
			ElementWriter writer = findWriter(target);
			writer.write(element, target, this, elementTable);
		} 
		catch (MarkupParseException ex)
		{
		}
	}
	
	/**
	 * Each document starts with an XMS processing instruction that carries version 1.0.
	 */
	private Document newDocument()
	{
		Document document = new Document();

		document.addContent(new ProcessingInstruction("XMS", "version=\"1.0\""));

		return document;
	}
}
