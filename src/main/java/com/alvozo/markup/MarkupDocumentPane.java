package com.alvozo.markup;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.StyledDocument;

/*
 * Subclass of ScaledTextPane that allows documents to be edited.
 */
class MarkupDocumentPane
    extends ScaledTextPane
{
    BoundsSink      canvas;

    /**
     * The listeners waiting for caret events.
     */
    Vector caretListeners = new Vector();


    public
    MarkupDocumentPane(StyledDocument document_, BoundsSink canvas_,
                       double maxWidth_)
    {
        super(document_, true, maxWidth_);
        canvas = canvas_;
        setOpaque(true);
        setEditable(true);
    }
    
    public void
    repaint()
    {
        // The canvas is assigned only after the superclass constructor returns, so repaints
        // requested while the pane is being built are dropped.
        if (canvas != null)
            repaint(0);
    }

    public void
    repaint(int x, int y, int width, int height)
    {
        if (measuring)
            return;
        if (canvas != null)
            canvas.setBounds(0, x, y, width, height);
    }

    public void
    repaint(long tm)
    {
        if (measuring)
            return;
        if (canvas != null)
        {
            // Assume we don't have any borders!
            canvas.setBounds(tm, 0, 0, getPaintBounds().width,
                             getPaintBounds().height);
        }
    }
    
    public void
    repaint(long tm, int x, int y, int width, int height)
    {
        if (measuring)
            return;
        if (canvas != null)
        {
            canvas.setBounds(tm, x, y, width, height);
        }
    }        

    public void
    repaint(Rectangle r)
    {
        if (measuring)
            return;
        if (canvas != null)
            canvas.setBounds(0, r.x, r.y, r.width, r.height);
    }

    public void
    dispatchMouseEvent(MouseEvent e, AffineTransform docToCanvas)
    {
        AffineTransform canvasToDoc;
        try
        {
            // A transform that cannot be inverted, such as one with zero scale, drops the event.
            canvasToDoc = docToCanvas.createInverse();
        }
        catch (Exception ex)
        {
            return;
        }
        

        Point2D p = canvasToDoc.transform(e.getPoint(), null);

        // Do we really contain this point in doc coords?
        // if not, then don't dispatch this event...

        if (getBounds().contains(p))
        {
            // The event is re-sent to this pane in document coordinates, which the int cast
            // truncates, so 12.7 becomes 12.
            processEvent(
                new MouseEvent(this,
                               e.getID(), e.getWhen(), e.getModifiers(),
                               (int)p.getX(), (int)p.getY(),
                               e.getClickCount(), e.isPopupTrigger()));
        }
    }

    public void
    processEvent(AWTEvent e)
    {
        super.processEvent(e);
    }
    
    /**
     * Adds an caret listener for notification of any changes
     * to the caret.
     *
     * @param listener the caret listener
     */
    protected void
    registerCaretListener(CaretListener listener)
    {
        caretListeners.add(listener);
    }

    /**
     * Removes a caret listener.
     *
     * @param listener the caret listener
     */
    protected void
    unregisterCaretListener(CaretListener listener)
    {
        caretListeners.remove(listener);
    }

    /**
     * Fires a caret event.
     *
     * @param e the caret event
     */
    protected void
    fireCaretUpdate(CaretEvent e)
    {
        super.fireCaretUpdate(e);
        
        // Fields are initialised only after the superclass constructor returns, so a caret update
        // fired during construction still finds this list null.
        if (caretListeners == null)
        {
            return;
        }
        
        // These listeners run after the superclass has notified its own, in the order they were
        // registered.
        for (Iterator iter = caretListeners.iterator(); iter.hasNext();)
        {
            ((CaretListener)iter.next()).caretUpdate(e);
        }
    }
}
