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
	LinkedList writers = new LinkedList(); 

	static Class stringClass;
	static Class writerClass;
	static Class plainTextClass;
	static Class namedShapeClass;
	static Class pointPathClass;
    static Class lineShape3DClass;
    static Class generalPathClass;
    static Class hyperlinkClass;
    static Class calloutDataClass;
    static Class annotationClass;
    static Class textMOClass;
    static Class cloudShapeClass;
    static Class lineMOClass;
    static Class symbolMOClass;
    static Class shapeMOClass;
    static Class calloutMO3DClass;
    static Class dimensionMO3DClass;
    static Class displayableClass;
    static Class markupSetClass;
    static Class markupSessionClass;
    static Class symbolDataClass;

	public MarkupWriter()
	{
		// String
		addWriter(new ClassMatcher( (stringClass==null)?(stringClass=loadClass("java.lang.String")):stringClass),
					new TextContentWriter());
		
		// HtmlText
		addWriter(new ClassMatcher( (writerClass==null)?(writerClass=loadClass("com.alvozo.coreserver.markupio.HtmlText")):writerClass),
					new HtmlTextWriter());
		
		// PlainText
		addWriter(new ClassMatcher( (plainTextClass==null)?(plainTextClass=loadClass("com.alvozo.coreserver.markupio.PlainTextValue")):plainTextClass),
					new PlainTextWriter());
		
		// MarkupCircle markupRing
		addWriter(new ClassMatcher( (namedShapeClass==null)?(namedShapeClass=loadClass("com.alvozo.markup.NamedShape")):namedShapeClass),
					new FixedShapeWriter());
		
		// LineShape
		addWriter(new ClassMatcher( (pointPathClass==null)?(pointPathClass=loadClass("com.alvozo.coreserver.markupio.PointPath")):pointPathClass),
					new LineShapeWriter());

		// markupPolyline
		addWriter(new ClassMatcher( (lineShape3DClass==null)?(lineShape3DClass=loadClass("com.alvozo.coreserver.markupio.LineShape3DData")):lineShape3DClass),
					new LineShape3DWriter());

		// PathShape
		addWriter(new ClassMatcher( (generalPathClass==null)?(generalPathClass=loadClass("com.alvozo.util.GeneralPathDouble")):generalPathClass),
					new PathShapeWriter());

		// hyperlinkAdapter
		addWriter(new ClassMatcher( (hyperlinkClass==null)?(hyperlinkClass=loadClass("com.alvozo.markup.Hyperlink")):hyperlinkClass),
					new HotLinkWriter());
		
		// calloutAdapter
		addWriter(new ClassMatcher( (calloutDataClass==null)?(calloutDataClass=loadClass("com.alvozo.coreserver.markupio.e")):calloutDataClass),
					new CalloutWriter());
		
		// markupAdapter
		addWriter(new ClassMatcher( (annotationClass==null)?(annotationClass=loadClass("com.alvozo.markup.Annotation")):annotationClass),
					new AnnotationWriter());
		
		// markupText
		addWriter(new ClassMatcher( (textMOClass==null)?(textMOClass=loadClass("com.alvozo.markup.TextElement")):textMOClass),
					new TextMOWriter());
		
		// markupCloud
		addWriter(new ClassMatcher( (cloudShapeClass==null)?(cloudShapeClass=loadClass("com.alvozo.markup.CloudShape")):cloudShapeClass),
					new CloudMOWriter());
		
		// markupLine
		addWriter(new ClassMatcher( (lineMOClass==null)?(lineMOClass=loadClass("com.alvozo.markup.PolylineMarkup")):lineMOClass),
					new LineMOWriter());
		
		// markupSymbol
		addWriter(new ClassMatcher( (symbolMOClass==null)?(symbolMOClass=loadClass("com.alvozo.markup.SymbolElement")):symbolMOClass),
					new SymbolMOWriter());
		
		// markupShape
		addWriter(new ClassMatcher( (shapeMOClass==null)?(shapeMOClass=loadClass("com.alvozo.markup.MarkupShape")):shapeMOClass),
					new ShapeMOWriter());
		
		// calloutMO3D
		addWriter(new ClassMatcher( (calloutMO3DClass==null)?(calloutMO3DClass=loadClass("com.alvozo.extra3d.markup.CalloutMO3D")):calloutMO3DClass),
					new CalloutMO3DWriter());
		
		// dimensionMO3D
		addWriter(new ClassMatcher( (dimensionMO3DClass==null)?(dimensionMO3DClass=loadClass("com.alvozo.extra3d.markup.DimensionMO3D")):dimensionMO3DClass),
					new DimensionMO3DWriter());

		// Displayable
		addWriter(new ClassMatcher( (displayableClass==null)?(displayableClass=loadClass("com.alvozo.cache2.Layer")):displayableClass),
					new ViewWriter());
		
		// MarkupSet
		addWriter(new ClassMatcher( (markupSetClass==null)?(markupSetClass=loadClass("com.alvozo.markup.MarkupRoot")):markupSetClass),
					new MarkupSetWriter());
		
		// MarkupSession
		addWriter(new ClassMatcher( (markupSessionClass==null)?(markupSessionClass=loadClass("com.alvozo.markup.MarkupSession")):markupSessionClass),
					new MarkupSessionWriter());
		
		// markupSymbol
		addWriter(new ClassMatcher( (symbolDataClass==null)?(symbolDataClass=loadClass("com.alvozo.markup.server.SymbolEntry")):symbolDataClass),
					new SymbolDataWriter());
	}

	public synchronized void addWriter(Matcher matcher, ElementWriter writer)
	{
        WriterEntry entry = new WriterEntry(matcher, writer);
		writers.addLast(entry);
	}

	public synchronized void addWriterFirst(Matcher matcher, ElementWriter writer)
	{
        WriterEntry entry = new WriterEntry(matcher, writer);
		writers.addFirst(entry);
	}

	public File createTempFile() throws IOException
	{
		return File.createTempFile("alvozoXMS",".xml");
	}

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
        if (elementTable == null)
        { 
            elementTable = new HashMap();
        }
        
        Document doc = newDocument();

        Element root = new Element("MarkupDataFile");
        doc.setRootElement(root);
        
        if(chat != null && !chat.equals("")) {
        	Element chatEl = new Element("Chat");
        	CDATA chatPCD = new CDATA(chat);
        	chatEl.addContent(chatPCD);
        	root.addContent(chatEl);
        }
        
        try
        {
            if (mrkupSessions.length > 0)
            {
                ElementWriter writer = findWriter(mrkupSessions[0]);

                for(int i=0; i<mrkupSessions.length; i++)
                {
                    writer.write(root, mrkupSessions[i], this, elementTable);
                }
            }

            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

            outputter.output(doc, output);
        }
        catch(MarkupParseException ex)
        {
        }
    }
	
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
	
	private Document newDocument()
	{
		Document document = new Document();

		document.addContent(new ProcessingInstruction("XMS", "version=\"1.0\""));

		return document;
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
