/*
 * Keeps a block of styled text as a markup element placed on a page by an affine transform. It
 * supports editing, moving, rotating, resizing and serialization. The Swing StyledDocument holds
 * the text. The current font style (family, size, colour, bold, italic) is kept three ways: as the
 * attributeSet field, as the five-entry savedState vector, and as the font properties. Changes
 * arrive through setName, applyStyle and onPropertyChanged, and each ends in storeState so that
 * writeObject sees the latest style. Drawing, hit shapes and bounds all come from the lazily built
 * ScaledTextPane, mapped through getTransform.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.PrintSettings;
import com.alvozo.ui.Tool;
import com.alvozo.util.ColorUtil;
import com.alvozo.util.PropertyObjectSet;
import com.alvozo.util.PropertySet;
import com.alvozo.util.PropertySetChain;
import com.alvozo.util.Utility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Text block markup element.
 */
public class TextElement extends HyperlinkMarkup implements SelectableMarkup,
    Cloneable, Transformable, DraggableShape, Boundable, Rotatable,
    Describable, Nameable
{

	/**
	 * Transient, so readObject must rebuild it before setName refills it with text.
	 */
	public transient StyledDocument document;
	/**
	 * Maps the element's local coordinates into page coordinates; the view transform is applied on
	 * top of it in getTransform.
	 */
	public AffineTransform xform;
	/**
	 * A negative value (the constructor sets -1) means no fixed width; applyBounds then falls back
	 * to the laid-out width.
	 */
	public double fixedWidth;
	/**
	 * Returned by findItemsIn for a SelectTool; shares the rotateHandle instance with edgeHandles.
	 */
	Vector cornerHandles;
	/**
	 * Returned by findItemsIn for a RotateTool.
	 */
	Vector edgeHandles;
	MarkupTool rotateHandle;
	List listeners;
	/**
	 * Font properties backed by AttributeProperty entries; chained with the inherited propertySet
	 * to form propertySet2.
	 */
	PropertyObjectSet properties;
	PropertySet propertySet2;
	/**
	 * Accumulates only the rotations applied through rotate, separately from xform.
	 */
	AffineTransform rotation = new AffineTransform();
	/**
	 * Font style as [size, font, color, bold, italic], in that order; writeObject writes it and
	 * readObject reads it back by index.
	 */
	private Vector savedState = null;
	/**
	 * Current default style for the text; new panes and clones take their input attributes from
	 * it.
	 */
	public transient AttributeSet attributeSet = null;

	/**
	 * Static, so every TextElement shares this keystroke-to-action table; handleKey looks events
	 * up in it.
	 */
	static Map keyActions = new Hashtable();

	static
	{
		//Place text actions here
	    keyActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK),
			new StyledEditorKit.BoldAction());

	    keyActions.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK),
	        new StyledEditorKit.ItalicAction());
	}

	/**
	 * Created on first use by getGeometry and not serialized, so it is rebuilt after
	 * deserialization.
	 */
	transient ScaledTextPane layout;
	transient MarkupDocumentPane editorPane;
	
	/**
	 * Apply settings after custom properties have been read
	 */
	private void readObject(ObjectInputStream aStream)
			throws ClassNotFoundException, IOException
	{
		// Reads the non-transient fields first, so the extra values below must follow in the same
		// order writeObject used.
		aStream.defaultReadObject();
		// The transient document is null after default deserialization, and setName on the next
		// line writes into it.
		this.document = new DefaultStyledDocument(new StyleSheet());
		// The name is the HTML form of the text, so this restores the text and its font, and
		// through applyFontFromHtml it also resets savedState.
		this.setName(aStream.readUTF());

		// A null vector skips restyling. Otherwise entries 0 to 4 must be Integer, String, Color,
		// Boolean and Boolean, or the casts throw ClassCastException.
		Vector state = (Vector)aStream.readObject();
		if (state != null)
		{
			Integer size = (Integer)state.get(0);
			String font = (String)state.get(1);
			Color color = (Color)state.get(2);
			boolean bold = ((Boolean)state.get(3)).booleanValue();
			boolean italic = ((Boolean)state.get(4)).booleanValue();
			applyStyle(size, font, color, bold, italic);
		}	
	}
	
	/**
	 * Write out font styling attributes
	 */
	private void writeObject(ObjectOutputStream aStream) throws IOException
	{
		aStream.defaultWriteObject();
		// Writes HTML from getName, which readObject feeds back through setName.
		aStream.writeUTF(this.getName());
		aStream.writeObject(savedState);	
	}

	public TextElement(AffineTransform xform, 
		String fontName, Integer fontSize, Color fontColor, Boolean fontBold, 
			Boolean fontItalic)
	{
		this(xform);
		// The properties are assigned before applyStyle, so both the property set and attributeSet
		// carry the caller's font.
		properties.setProperty("fontName", fontName);
		properties.setProperty("fontSize", fontSize);
		properties.setProperty("fontColor", fontColor);
		properties.setProperty("bold", fontBold);
		properties.setProperty("italic", fontItalic);
		// A null fontBold or fontItalic throws NullPointerException on unboxing.
		applyStyle(fontSize, fontName, fontColor, fontBold.booleanValue(), fontItalic.booleanValue());
	}
	
	public TextElement(AffineTransform xform)
	{
		this(xform, new DefaultStyledDocument(new StyleSheet()));
	}

	public TextElement(AffineTransform xform, StyledDocument document)
	{
		this.xform = xform;
		this.document = document;
		fixedWidth = -1.0;
		// Registers these fields with the inherited property set so they can be named in
		// updateProperties calls.
		propertySet.addNames(new String[] { "document", "xform", "fixedWidth" });

		// Create a text properties pane
		properties = new PropertyObjectSet();
	    properties.add(new AttributeProperty(this, "fontName", "FontFamily", "SansSerif"));
		properties.add(new AttributeProperty(this, "fontSize", "FontSize", new Integer(12)));
		properties.add(new AttributeProperty(this, "fontColor", "Foreground", Color.black));
		properties.add(new AttributeProperty(this, "bold", "Bold", new Boolean(false)));
		properties.add(new AttributeProperty(this, "italic", "Italic", new Boolean(false)));   

		// Gives attributeSet and savedState the same defaults the properties above start with.
		applyStyle(new Integer(12), "SansSerif", Color.black, false, false);		
		
	    //We need to link the property grids
		propertySet.addPropertyChangeListener(new
		    DocumentPropertyListener(this), false);
		
		//The properties pane contains info shared by the parent (color)
		propertySet2 = new PropertySetChain(properties, propertySet); 

		//Create the list of corner handles
		cornerHandles = new Vector();
		cornerHandles.add(new SelectionOutlineTool(this, 5));
		cornerHandles.add(new RectangleHandle(this, 1, 0));
		cornerHandles.add(new RectangleHandle(this, -1, 0));
		rotateHandle = new TransformHandle(this);
		cornerHandles.add(rotateHandle);
		cornerHandles.add(new SelectionOutline(this, 2));
		cornerHandles.add(new HyperlinkTool(this));

		//Create the list of edge handles
		edgeHandles = new Vector();
		edgeHandles.add(new ResizeHandle(this, 1, 1));
		edgeHandles.add(new ResizeHandle(this, 1, -1));
		edgeHandles.add(new ResizeHandle(this, -1, 1));
		edgeHandles.add(new ResizeHandle(this, -1, -1));
		edgeHandles.add(new RectangleHandle(this, 1, 0));
		edgeHandles.add(new RectangleHandle(this, -1, 0));
		edgeHandles.add(new SelectionOutlineTool(this, 5));
		edgeHandles.add(rotateHandle);
		edgeHandles.add(new SelectionOutline(this, 2));
		edgeHandles.add(new HyperlinkTool(this));

		setLabel("Text");
	}

	public PropertySet getPropertySet()
	{
		return propertySet2;
	}

	public String getDescription()
	{
		// Stays empty if the document is null or getText throws.
		String description = new String("");
		if (document != null)
		{
			try {
				description = document.getText(0, document.getLength());}
			catch(BadLocationException e) {}
		}
		return description;
	}

	public String getName()
	{
		StringWriter writer = new StringWriter();		
		try {
			// Serializes the whole document as HTML. Any exception is swallowed, so the caller may
			// get an empty or partial string.
			new HTMLEditorKit().write(writer, document, 0, document.getLength());
		}
		catch (Exception ignore) {}
		return writer.toString();
	}
	
	String toHtml(StyledDocument aDocument)
	{
		StringWriter writer = new StringWriter();		
		try
		{
			new HTMLEditorKit().write(writer, aDocument, 0, aDocument.getLength());		
		}
		catch (Exception ignore) {}
		return writer.toString();
	}

	public void setDescription(String description)
	{
		try
		{
			// Replaces all text with the given plain string. A null attribute set means the
			// inserted text carries no attributes of its own.
			document.remove(0, document.getLength());
			document.insertString(0, description, null);
		}
		catch (BadLocationException e) {}
	}

	/**
	 * Iterate through the HTML doc and pull out font info
	 */
	MutableAttributeSet applyFontFromHtml(HTMLDocument doc)
	{
		String size = new String("");
		Integer odd = null;
		String font = new String("");
		String c = new String("");
		Color color = null;
		boolean bold = false;
		boolean italic = false;
		
		SimpleAttributeSet attrSet = new SimpleAttributeSet();

		// Reads the first FONT tag if the parsed HTML has one. Otherwise it falls back to scanning
		// the serialized HTML text.
		HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.FONT);
		if (iter.isValid())
		{
			AttributeSet currentAttrs = iter.getAttributes();    	
			if (currentAttrs.getAttribute(HTML.Attribute.SIZE) != null)
			{	 
			    size = (String)currentAttrs.getAttribute(HTML.Attribute.SIZE);
		    }
			if(currentAttrs.getAttribute(HTML.Attribute.COLOR) != null)
			{
				c = (String)currentAttrs.getAttribute(HTML.Attribute.COLOR);
			}
			if(currentAttrs.getAttribute(HTML.Attribute.FACE) != null)
			{
				font = (String)currentAttrs.getAttribute(HTML.Attribute.FACE);
			}
		}
		else
		{		    		    	
			//So lets grab the font info from what is written 
			//in the HTML
			String html = toHtml((StyledDocument)doc);
			// The three searches start from the first "font" occurrence. If there is none, fontPos
			// is -1, which indexOf treats as 0.
			int fontPos= html.indexOf("font");
			int sizePos = html.indexOf("size", fontPos);
			int colorPos = html.indexOf("color", fontPos);
			int facePos = html.indexOf("face", fontPos);
			
			if(sizePos != -1)
			{
				int lastPos = html.indexOf("pt", sizePos);
				// Takes the text from six characters past "size" up to the next "pt". For example,
				// "size: 14pt" gives "14".
				size = html.substring(sizePos + 6, lastPos);
			}
			if(colorPos != -1)
			{
				// Takes exactly seven characters starting seven past "color". For example,
				// color="#ff0000" gives "#ff0000".
				c = html.substring(colorPos +7, colorPos + 7 + 7);
			}
			if(facePos != -1)
			{
				// Reads from just past face=" to the next double quote. For example, face="Serif"
				// gives Serif.
				int lastPos = html.indexOf('"', facePos +6);
				font = html.substring(facePos + 6, lastPos);
			}
		}
		HTMLDocument.Iterator iter2 = doc.getIterator(HTML.Tag.B);
		if (iter2.isValid())
			bold = true;
		
		iter2 = doc.getIterator(HTML.Tag.I);
		if (iter2.isValid())
			italic = true;	
		
		// Defaults fill any missing value: size 12, SansSerif, black. A non-numeric size throws
		// NumberFormatException here, which setName catches and prints.
		if (size.equals(""))
			odd = new Integer(12);
		else
			odd = new Integer(size);
		if (font.equals(""))
			font = new String("SansSerif");
		if (c.equals(""))
			color = Color.black;
		else
			color = ColorUtil.parseColor(c);
		
		
		//Attempt to apply the modified parameters to the
		//styled attribute set
		StyleConstants.setFontFamily(attrSet, font);
		StyleConstants.setFontSize(attrSet, odd.intValue());
		StyleConstants.setForeground(attrSet, color);
		StyleConstants.setBold(attrSet, bold);
		StyleConstants.setItalic(attrSet, italic);		
		// Makes the parsed style the element's default and records it for serialization, as
		// applyStyle does.
		attributeSet = attrSet;
		storeState(odd, font, color, bold, italic); //Store the attributes
		return attrSet;
	}
	
 	/**
 	 * Builds a fresh attribute set, so nothing from the previous style carries over, and records
 	 * it in savedState. Text already in the document is not restyled.
 	 */
 	public void applyStyle(Integer size, String font, Color color, boolean bold, boolean italic)
 	{
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attrSet, font);
		StyleConstants.setFontSize(attrSet, size.intValue());
		StyleConstants.setForeground(attrSet, color);
		StyleConstants.setBold(attrSet, bold);
		StyleConstants.setItalic(attrSet, italic);		
		attributeSet = attrSet;
 		storeState(size, font, color, bold, italic);
 	}
 	
 	/**
 	 * Starts from the current attributeSet, or from the SansSerif/12/black/plain defaults if it is
 	 * null, and overrides the one attribute named by key. The key strings match the toString of
 	 * the StyleConstants keys. Any other key rebuilds the same style unchanged.
 	 */
 	public void onPropertyChanged(Object key, Object value)
 	{
		String font = "SansSerif";
		int size = 12;
		Color color = Color.black;
		boolean bold = false;
		boolean italic = false;
		
		if (attributeSet != null)
		{
			size = StyleConstants.getFontSize(attributeSet);
			font = StyleConstants.getFontFamily(attributeSet);
			color = StyleConstants.getForeground(attributeSet);
			bold = StyleConstants.isBold(attributeSet);
			italic = StyleConstants.isItalic(attributeSet);
		}

		// A value of the wrong type for its key throws ClassCastException, and attributeSet is
		// then left as it was.
		String keyName = key.toString();
		if (keyName.equals("foreground"))
			color = (Color)value;
	    if (keyName.equals("size"))
  			size = ((Integer)value).intValue();
	    if (keyName.equals("family"))
	    	font = (String)value;
	    if (keyName.equals("bold"))
	    	bold = ((Boolean)value).booleanValue();
	    if (keyName.equals("italic"))
	    	italic = ((Boolean)value).booleanValue();			

	    SimpleAttributeSet attrSet = new SimpleAttributeSet();	
	    StyleConstants.setFontFamily(attrSet, font);
	    StyleConstants.setFontSize(attrSet, size);
	    StyleConstants.setForeground(attrSet, color);
	    StyleConstants.setBold(attrSet, bold);
	    StyleConstants.setItalic(attrSet, italic);
	    attributeSet = attrSet;
	    storeState(new Integer(size), font, color, bold, italic);
 	}
 	
 	private void storeState(Integer size, String font, 
 			Color color, boolean bold, boolean italic)
 	{
 		// Reuses the vector after the first call, so savedState always holds exactly the five
 		// latest values.
 		if(savedState == null)
 			savedState = new Vector();
 		else
 			savedState.clear();
 		
 		savedState.add(size);
 		savedState.add(font);
 		savedState.add(color);
 		savedState.add(new Boolean(bold));
 		savedState.add(new Boolean(italic));
 	}
 	

	/**
	 * Expects HTML such as getName produces. It parses the HTML into a scratch HTMLDocument, takes
	 * its font style, and replaces the whole text with one run in that style. Any failure is
	 * printed and leaves the document as far as it got.
	 */
	public void setName(String name)
	{
		//Get the HTML loaded into the pane
		StringReader in = new StringReader(name);
		try
		{
			HTMLEditorKit htmlKit = new HTMLEditorKit();
			HTMLDocument doc = (HTMLDocument)htmlKit.createDefaultDocument();
			htmlKit.read(in, doc, 0); //Load into the styledDocument
			MutableAttributeSet calaMadre = applyFontFromHtml(doc);
			
			//Read in the text
			String oeuvre = doc.getText(1, doc.getLength()).trim();
			
			//Insert the text with the font styling
			document.remove(0, document.getLength()); //Clear the document
			document.insertString(0, oeuvre, calaMadre);	
			// Relays out after the text change so that bounds and shapes reflect the new content.
			getGeometry().updateSize();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}  
	}

	/**
	 * Returns the shared handle vectors themselves, not copies. Hidden elements and any other tool
	 * get a new empty vector.
	 */
	public Vector findItemsIn(Tool tool)
	{
		//hidden==true==does not display selectable handles 
		if (hidden)
			return new Vector();
		if (tool instanceof SelectTool)
			return cornerHandles;
		else if (tool instanceof RotateTool)
			return edgeHandles;
		else
			return new Vector();
	}

	public void draw(Graphics2D g, DocumentView view)
	{
		PrintSettings settings = new PrintSettings();	
		getGeometry().updateSize();
		// In bilevel print mode, the fontColor property is set to black for this paint only and
		// then put back.
		if(isVisible() && settings.isBilevel()) 
		{
			Object temp = properties.getProperty("fontColor");
			properties.setProperty("fontColor", Color.black);
			getGeometry().paintScaled(g, getTransform(view));
			properties.setProperty("fontColor", temp);
		}
		else	
			getGeometry().paintScaled(g, getTransform(view));
	}

	void setFixedWidth(double width)
	{
		// Clamps to one unit over the minimum. For example, with a minimum of 40, a width of 30
		// becomes 41, while a width of 50 is kept.
		double minimumWidth = getGeometry().getMinimumSize().getWidth();
		if (width < minimumWidth)
			width = minimumWidth + 1;
		fixedWidth = width;
		getGeometry().setFixedWidth(fixedWidth);
	}

	double getFixedWidth()
	{
		return fixedWidth;
	}

	/**
	 * One handle to move.
	 * <p>
	 * This method always has the following actions:
	 * <ul>
	 * <li>Set the affine transform to include a translation of the first
	 * handle's offset into page coordinates.</li>
	 * <li>Return 1.</li>
	 * </ul>
	 */
	public int processPoints(DocumentView view, Point[] points, boolean create, boolean xor)
	{
		// Returns 0 and leaves xform unchanged when there are no points.
		int result = 0;

		if (points.length >= 1)
		{
			result = 1;
			AffineTransform finv;
			// A singular view transform cannot map screen points to the page, so it is reported as
			// an IllegalArgumentException.
			try { finv = view.getTransform().createInverse(); }
			catch (NoninvertibleTransformException e)
			{
				throw new IllegalArgumentException(e.toString());
			}
			double xscale = Utility.calculateTransformScaleX(view.getTransform());
			// Replaces any earlier placement, rotation included: translate to the first point,
			// scale by the view's x-scale times 1200/72 (about 16.67 at xscale 1), then map the
			// result back through the inverse view transform.
			xform = AffineTransform.getTranslateInstance(points[0].getX(), points[0].getY());
			xform.scale(xscale * 1200.0 / 72.0, xscale * 1200.0 / 72.0);
			xform.preConcatenate(finv);
		}

		return (result);
	}

	public MarkupTool getSelectionTool()
	{
		return (rotateHandle);
	}

	public void rotate(DocumentView view, double angle, Point2D center,
			boolean deferChecksum)
	{
		// Rotates about the given center in view space. createViewTransform converts that into a
		// change applied after the existing xform, and the same change is added to rotation.
		AffineTransform rxform = new AffineTransform();
		rxform.rotate(angle, center.getX(), center.getY());
		this.xform.preConcatenate(MarkupElement.createViewTransform(view, rxform));
		this.rotation.preConcatenate(MarkupElement.createViewTransform(view, rxform));
		// With deferChecksum true, callers must push the "xform" update themselves.
		if (!deferChecksum)
			propertySet.updateProperties(new String[] { "xform" });
	}

	public void drag(DocumentView view, Point2D startPoint, Point2D endPoint,
			boolean deferChecksum)
	{
		// Moves by the view-space difference between the two points. For example, from (10,10) to
		// (25,4) it shifts by (15,-6) before conversion.
		AffineTransform axform = AffineTransform.getTranslateInstance(
          endPoint.getX() - startPoint.getX(),
          endPoint.getY() - startPoint.getY());
	     
		this.xform.preConcatenate(MarkupElement.createViewTransform(view,
				 axform));
		if (!deferChecksum)
			 propertySet.updateProperties(new String[] { "xform" });
	}

	public Shape getShape3(DocumentView view)
	{
		return getShape(view);
	}

	/**
	 * Apply new bounds by translating and changing the fixed width.
	 * <p>
	 * Rotations to the transformation of this element (applied for an
	 * arbitrary view) are not taken into account. Instead, a transformation
	 * that translates the element to have the corner of the new bounds as is
	 * upper-left and a change in the fixed width to account for a skew of the
	 * width of the bounding box are applied.
	 */
	public void applyBounds(DocumentView view, Rectangle2D bounds,
			boolean deferChecksum)
	{
		// Both the old bounds and the old full transform are captured before xform changes, since
		// the width measure below needs the pre-move mapping.
		Rectangle2D current = getBounds5(view);
		AffineTransform current_xform = getTransform(view);
		this.xform.preConcatenate(MarkupElement.createViewTransform(view,
				 AffineTransform.getTranslateInstance(bounds.getX() - current.getX(),
						 bounds.getY() - current.getY())));
		 
		// Maps the top-left and top-right of the paint bounds to find the on-screen length and
		// direction of the top edge.
		Point2D p1 = current_xform.transform(new Point2D.Double(
		          getGeometry().getPaintBounds().getMinX(),
		          getGeometry().getPaintBounds().getMinY()), null);
			
		Point2D p2 = current_xform.transform(new Point2D.Double(
				 getGeometry().getPaintBounds().getMaxX(),
				 getGeometry().getPaintBounds().getMinY()), null);
			
		double xxx = p2.getX() - p1.getX();
		double yyy = p2.getY() - p1.getY();
		double w = Math.sqrt(xxx * xxx + yyy * yyy);
		// Scales that edge's x and y parts by the bounds' width and height ratios. The fixed width
		// changes by the edge's length ratio w2/w.
		double xscale = bounds.getWidth() / current.getWidth();
		double yscale = bounds.getHeight() / current.getHeight();
		xxx *= xscale;
		yyy *= yscale;
		double w2 = Math.sqrt(xxx * xxx + yyy * yyy);
		double fixedWidth = getFixedWidth();
		if (fixedWidth < 0)
			fixedWidth = getGeometry().getWidth();
		// For example, an unrotated element with current width 100 resized to 150 gives w2/w =
		// 1.5, so a fixed width of 200 becomes 300, subject to the minimum in setFixedWidth.
		setFixedWidth(fixedWidth * (w2 / w));
		if (!deferChecksum)
			propertySet.updateProperties(new String[] { "xform", "fixedWidth" });
	}

	public Rectangle2D getBounds5(DocumentView view)
	{
		return getShape(view).getBounds2D();
	}

	public Rectangle2D getBounds6(DocumentView view)
	{
		return getShape(view).getBounds2D();
	}

	public ScaledTextPane getEditorPane()
	{
		// Prefers a pane bound by bindPane and otherwise uses the element's own layout pane.
		if (editorPane != null)
			return editorPane;
		else
			return getGeometry();
	}

	public void bindPane(MarkupDocumentPane pane)
	{
		editorPane = pane;
		// Unbinding pushes a "document" property update. Binding to an empty document seeds the
		// pane's input attributes with the element's style, so new typing uses it.
		if (pane == null)
			propertySet.updateProperties(new String[] { "document"});
		else if (document.getLength() == 0) // a new text is typed in the element's style (the tool's defaults)
			pane.getInputAttributes().addAttributes(attributeSet);
		if (listeners != null)
		{
			// Each PaneBinding is rebound to the current editor, which is the layout pane after
			// unbinding.
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((PaneBinding)i.next()).bindPane(getEditorPane());
		}
	}

	public ScaledTextPane getGeometry()
	{
		// Built on first call with the current document and fixedWidth. Later changes to either
		// field do not rebuild it.
		if (layout == null)
			layout = new ScaledTextPane(document, fixedWidth);
		return layout;
	}

	public Rectangle2D getHandleBounds(DocumentView view)
	{
		AffineTransform transform = getTransform(view);
		Shape scaledShape = transform.createTransformedShape(
			  getGeometry().getPaintBounds());
		return (scaledShape.getBounds2D());
	}

	public Shape getShape(DocumentView view)
	{
		AffineTransform transform = getTransform(view);
		// Maps the layout's paint bounds through the full view transform. getBounds5 and
		// getBounds6 take their boxes from this shape.
		return (transform.createTransformedShape(getGeometry().getPaintBounds()));
	}

	AffineTransform getTransform2(DocumentView view)
	{
		AffineTransform transform = new AffineTransform(view.getTransform());
		transform.concatenate(xform);
		return (transform);
	}

	public Rectangle2D getUnscaledBounds()
	{
		// Uses xform alone, without the view transform or the offset that getTransform adds.
		return (xform.createTransformedShape(getGeometry().getPaintBounds()).getBounds2D());
	}

	public void handleKey(Tool tool, DocumentView view, KeyEvent e)
	{
		Action action = (Action)keyActions.get(KeyStroke.getKeyStrokeForEvent(e));
		if (action != null)
		{
			// The action is fired with the layout pane as the event source, so it acts on the
			// element's own pane even when another pane is bound.
			action.actionPerformed(new ActionEvent(getGeometry(), e.getID(), (String)action.getValue("Name")));
			propertySet.updateProperties(new String[] { "document" });
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			// The clone gets a new empty document and a copy of xform, then takes its text and
			// style from this element's HTML through setName.
			StyledDocument clonedDocument = new DefaultStyledDocument(new StyleSheet());
			TextElement newText  = new TextElement(new AffineTransform(this.xform), clonedDocument);
			
			//Clone the pane state (in particular the AttributeSet)
			ScaledTextPane clonedPane = newText.getGeometry();
			// Clears the clone pane's input attributes and then copies this element's style into
			// them.
			clonedPane.getInputAttributes().removeAttributes(clonedPane.getInputAttributes());
			clonedPane.getInputAttributes().addAttributes(this.attributeSet);
			
			//we need to update the default attribute set
			newText.attributeSet = this.attributeSet;
			newText.setName(this.getName());
			
			PropertySet oldProps = this.getPropertySet();
			PropertySet newProps = newText.getPropertySet();
			
			//update the attribute properties as well
			newProps.setProperty("fontName", oldProps.getProperty("fontName"));
			newProps.setProperty("fontSize", oldProps.getProperty("fontSize"));
			newProps.setProperty("fontColor", oldProps.getProperty("fontColor"));
			newProps.setProperty("bold", oldProps.getProperty("bold"));	
			newProps.setProperty("italic", oldProps.getProperty("italic"));
			return newText;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while cloning is printed and turned into CloneNotSupportedException.
			throw new CloneNotSupportedException();
		}
	}

	public AffineTransform getTransform(DocumentView view)
	{
		AffineTransform transform = new AffineTransform(view.getTransform());
		transform.concatenate(xform);
		// The translate is applied first to local points, so the content point (5,13) lands on the
		// origin of xform.
		transform.translate(-5.0, -13.0);
		return (transform);
	}

	public void addListener(PaneBinding listener)
	{
		// The list is created on first add. bindPane skips notification while it is null.
		if (listeners == null)
			listeners = new LinkedList();
		listeners.add(listener);
	}

	public void removeListener(PaneBinding listener)
	{
		if (listeners == null)
			return;
		listeners.remove(listener);
	}
}
