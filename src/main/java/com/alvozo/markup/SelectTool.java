/*
 * Left-button events go first to a handle listener, which may act only when no markup is under the
 * pointer and no interaction is running. A press on a markup changes the selection, while a press
 * on empty canvas starts the marching-ants rubberband. Drags size the rubberband rectangle from
 * the press point. The release either replaces or extends the selection with the visible markups
 * inside the rectangle, or passes the event to the markup under the pointer. The listener, the
 * ants and the drag state are created in onActivate and cleared in onDeactivate.
 */
package com.alvozo.markup;

import com.alvozo.client.ViewCafe;
import com.alvozo.util.MarchingAnts;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

// Tool that selects markups by clicking on them or by dragging
// a rubberband rectangle around them.
public class SelectTool
    extends CanvasMarkupTool
{
    /**
     * Exists only while the tool is active.
     */
    com.alvozo.ui.HandleMouseListener pointerHandler;
    
    /**
     * Set only by drags after a press that started the ants; cleared on release.
     */
    private Rectangle selectionRect = null; // while dragging mouse
    /**
     * Null until the first left press after activation, and after deactivation.
     */
    private Point pressPoint = null;
    
    private MarchingAnts marchingAnts;


    public
    SelectTool(ViewCafe theCafe, MarkupIndex markups_, Cursor cursor)
    {
        super(theCafe, markups_, cursor);
    }
    
    public String
    getToolName()
    {
        return "Select";
    }


    protected void
    onActivate()
    {
        super.onActivate();

        marchingAnts = new MarchingAnts();
        pointerHandler = new com.alvozo.ui.HandleMouseListener(currentView);
    }
        

    protected void
    onDeactivate()
    {
        // The null checks let deactivation run safely even when activation never happened.
        if (marchingAnts != null)
            marchingAnts.stopMarching();
        marchingAnts = null;
        selectionRect = null;
        pressPoint = null;

        super.onDeactivate();
        if (pointerHandler != null)
            pointerHandler.release();
        pointerHandler = null;
    }

    protected boolean
    canHover()
    {
        // Hover is turned off while a rubberband rectangle exists.
        return(selectionRect == null);
    }


    // For single markup point on a layer, we KEEP the selection if the
    // markup is already selected.  This lets you move things easily!
    // Shift or Ctrl click toggles the selection of the markup.

    public void
    mouseClicked(MouseEvent e)
    {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;

        super.mouseClicked(e);

        MarkupObject markup = markupAt(e.getPoint());

        // A markup under the pointer always wins over the handle listener.
        pointerHandler.setEnabled(markup == null &&
                                  !isInteracting());
        pointerHandler.handleMouse(e);
        if (pointerHandler.hasHandle())
            return;

        // Clicking empty canvas outside an interaction empties the document's selection and
        // announces the change.
        if (markup == null && !isInteracting())
        {
            // Clear all selections...
            selection.clearMarkups(currentView.getDocument());
            cafe.NotifyEventOnSelection("MarkupsSelected");
            return;
        }
        
        if (markup != null)
        {
            markup.handleMouse(this, currentView, e);
            return;
        }
    }
    

    
    public void
    mousePressed(MouseEvent e)
    {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;
        
        super.mousePressed(e);

        pressPoint = e.getPoint();

        MarkupObject markup = markupAt(e.getPoint());

        pointerHandler.setEnabled(markup == null &&
                                  !isInteracting());
        pointerHandler.handleMouse(e);
        if (pointerHandler.hasHandle())
            return;
                                  
        if (markup != null)
        {
            // While a MarkupOverlay operation is active, the press leaves the selection untouched.
            if (activeOperation instanceof MarkupOverlay)
            {
                // Wait until done editing to handle click....
                return;
            }
            // A plain press keeps an existing selection and only adds the markup; Shift or Ctrl
            // toggles it.
            if (((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) &&
                ((e.getModifiers() & InputEvent.CTRL_MASK) == 0))
            {
                if (!selection.hasMarkup(markup, currentView.getDocument()))
                    selection.addMarkup(markup, currentView.getDocument());
            }
            else if (selection.hasMarkup(markup, currentView.getDocument()))
                selection.removeMarkup(markup, currentView.getDocument());
            else
                selection.attachMarkup(markup, currentView.getDocument());
        }
        else
        {
            // Don't bring this up during handle or other event
            if (!isInteracting())
            {
                // Start the rubberband select
                pointerHandler.setEnabled(false);
                // Disabling the listener first keeps it from claiming the drag that sizes the
                // marquee.
                marchingAnts.startMarching((Graphics2D)
                                           currentView.getComponent().getGraphics());
            }
        }
    }
        

    public void
    mouseReleased(MouseEvent e)
    {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;
        
        super.mouseReleased(e);

        // Enabled even over a markup on release, so the listener can finish a drag it took.
        pointerHandler.setEnabled(!isInteracting());
        pointerHandler.handleMouse(e);

        // Stopped before the handle check so the marquee always ends on release.
        marchingAnts.stopMarching();

        if (pointerHandler.hasHandle())
            return;


        if (selectionRect != null)
        {
            // Without Shift, the rectangle replaces the selection; with Shift, it adds to it.
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0)
            {
                // All these markups get unselected
                // (Shift click does not unselect any
                // markups, lets you sparsely select and
                // add features!
                selection.clearMarkups(currentView.getDocument());
            }

            // Search the history for all markups on this page.
            LinkedList l = activeView.getMarkup().getVisibleMarkups(currentView);

            for (Iterator iter=l.iterator(); iter.hasNext(); )
            {
                MarkupObject currMarkup = (MarkupObject)iter.next();
                
                // A markup is selected only when its bounds lie wholly inside the rectangle.
                if (selectionRect.contains
                    (
                        currMarkup.getShape(currentView).getBounds2D()
                    ))
                {
                    selection.attachMarkup(currMarkup, currentView.getDocument());
                }
            }
            // Clearing the rectangle and repainting removes the marquee from the canvas.
            selectionRect = null;
            currentView.getComponent().repaint();
        }
        else
        {
            MarkupObject markup = markupAt(e.getPoint());

            if (markup != null)
            {
                markup.handleMouse(this, currentView, e);
            }
        }
        // Sent on every left release the listener does not claim, whether or not the selection
        // changed.
        cafe.NotifyEventOnSelection("MarkupsSelected");
    }

    
    public void
    mouseDragged(MouseEvent e)
    {
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;
        
        super.mouseDragged(e);

        // Give handlers the OK to intercept the drag.
        pointerHandler.setEnabled(selectionRect == null && !isInteracting());
        pointerHandler.handleMouse(e);
        if (pointerHandler.hasHandle())
            return;

        if (pressPoint == null)
            return;

        // No marquee means the press was on a markup or during an interaction, so no rectangle
        // forms.
        if (!marchingAnts.areMarching())    // not dragging
        {
            return;
        }

        // Normalized for any drag direction: press (50,40), drag to (20,60) gives x 20, y 40,
        // width 30, height 20.
        selectionRect = new Rectangle
        (
            e.getX() < pressPoint.x ? e.getX() : pressPoint.x,
            e.getY() < pressPoint.y ? e.getY() : pressPoint.y,
            Math.abs(e.getX() - pressPoint.x),
            Math.abs(e.getY() - pressPoint.y)
        );
        marchingAnts.updateRectangle(selectionRect);
    }
}
