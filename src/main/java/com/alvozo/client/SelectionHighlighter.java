package com.alvozo.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Timer;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;

/**
 * This class is responsible for showing selection highlight in the document.
 */
public class SelectionHighlighter
{

    
/** Document associated with the highlight bounds. */
    static DocumentView document;
    
    /** Highlight color. */
    static Color highlightColor = Color.yellow;

    /** Highlight bounds. */
    static volatile Rectangle2D highlightBounds;

    /** Highlight transform. */
    static AffineTransform highlightTransform;
    
    /** Needs positioning flag. */
    static boolean needsRelocation;
    
    /** Blinking flag. */
    static volatile boolean blinking = false;

    /** Blink state. */
    static volatile boolean blinkVisible = true;
    /** Blink timer. */
    static Timer blinkTimer;

    /**
     * Constructs a new SelectionHighlighter.
     *
     * @param document The document view to show highlight in.
     * @param blink True for blinking, false for solid.
     */
    public SelectionHighlighter(DocumentView document, boolean blink)
    {
	SelectionHighlighter.document = document;
	SelectionHighlighter.highlightBounds = null;
	highlightTransform = new AffineTransform();
	needsRelocation = false;
	blinking = blink;
	if ( blinkTimer != null ) {
	    blinkTimer.stop();
	}
	if ( blinking ) {
	    blinkTimer = new Timer(350, new HighlightBlinkListener(this));
	    blinkTimer.start();
	}
    }

    /**
     * Shows the highlight.
     *
     * @param document The document to show highlight in.
     * @param bounds The highlight bounds.
     * @param transform The transform for the bounds.
     */
    public void show(DocumentView document, Rectangle2D bounds, AffineTransform transform)
    {
	SelectionHighlighter.document = document;
	highlightTransform = transform;
	highlightBounds = bounds;
	needsRelocation = true;
	if ( highlightBounds != null && (!blinking || blinkVisible) ) {
	    if ( document.getComponent() instanceof com.alvozo.doc2d.DrawingCanvas ) {
		((com.alvozo.doc2d.DrawingCanvas)document.getComponent()).repaint();
	    }
	}
    }

    /**
    * Paints the highlight.
    *
    * @param g2d The Graphics2D object.
    * @param document The DocumentView to render.
    */
    public static void paint(Graphics2D g2d, DocumentView document)
    {
	if ( highlightBounds != null && (!blinking || blinkVisible) ) {
	    if ( SelectionHighlighter.document != document ) {
		highlightBounds = null;
	    }
	    else {
		paintHighlight(g2d, SelectionHighlighter.document);
	    }
	}
    }
    
    /**
     * Paints the selection.
     *
     * @param g2d The Graphics2D object.
     * @param document The DocumentView to paint.
     */
    static void paintHighlight(Graphics2D g2d, DocumentView document)
    {
	if ( highlightBounds == null ) {
	    return;
	}
	AffineTransform g2dTr = g2d.getTransform();
	Shape myShape = new AffineTransform(highlightTransform).createTransformedShape(highlightBounds);
	myShape = document.getTransform().createTransformedShape(myShape);
	com.alvozo.doc2d.DrawingCanvas canvas;
	if ( document.getComponent() instanceof com.alvozo.doc2d.DrawingCanvas ) {
	    canvas = (com.alvozo.doc2d.DrawingCanvas)document.getComponent();
	    Point pt = myShape.getBounds().getLocation();
	    if ( !canvas.contains(pt) && needsRelocation ) {
		needsRelocation = false;
		AffineTransform tr = document.getTransform();
		AffineTransform moveTr = new AffineTransform();
		pt = new Point(canvas.getLocation().x - pt.x + 20, canvas.getLocation().y - pt.y + 20);
		moveTr.translate(pt.getX(), pt.getY());
		tr.preConcatenate(moveTr);
		document.putProperty(ViewOption.TRANSFORM, tr);
		canvas.repaint();
	    }
	}
	
	if ( myShape != null ) {
	    g2d.setColor(new Color(highlightColor.getRed(), highlightColor.getGreen(), highlightColor.getBlue(), 128));
	    g2d.fill(myShape);
	    g2d.draw(myShape);
	}

	g2d.setTransform(g2dTr);
    }


    /**
     * Sets the document.
     */
    void setDocument(DocumentView doc)
    {
	document = doc;
    }

    /**
     * Sets the highlight color.
     */
    void setHighlightColor(Color color)
    {
	highlightColor = color;
    }

}
