/*
 * Lets left clicks and mouse moves on the canvas reach the markup under the pointer, but only
 * after a handle listener has had first chance at them. The handle listener exists only between
 * onActivate and onDeactivate, so both mouse methods assume the tool is active. Over empty canvas,
 * and outside an interaction, the listener may claim the event; once it holds a handle, the markup
 * never sees that event.
 */
package com.alvozo.markup;

import com.alvozo.client.ViewCafe;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class HotlinkTool
    extends CanvasMarkupTool
{

    /**
     * Created in onActivate and set back to null in onDeactivate, so it is null whenever the tool
     * is inactive.
     */
    com.alvozo.ui.HandleMouseListener pointerHandler;
    

    public
    HotlinkTool(ViewCafe theCafe, MarkupIndex markups, Cursor cursor)
    {
        super(theCafe, markups, cursor);
    }
    
    public String
    getToolName()
    {
        return "Hotlink";
    }


    protected void
    onActivate()
    {
        super.onActivate();

        // Bound to the view that is current at activation time.
        pointerHandler = new com.alvozo.ui.HandleMouseListener(currentView);
    }

    protected void
    onDeactivate()
    {
        super.onDeactivate();

        pointerHandler.release();
        pointerHandler = null;

    }

    protected boolean
    canHover()
    {
        return(false); // never intrustive
    }


    public void
    mouseClicked(MouseEvent e)
    {
        // Events without the left button are dropped before the base class or any markup sees
        // them.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
            return;

        super.mouseClicked(e);


        MarkupObject markup = markupAt(e.getPoint());

        // The listener may act only over empty canvas while no interaction is running, so a markup
        // under the pointer always keeps the event.
        pointerHandler.setEnabled(markup == null &&
                                  !isInteracting());
        pointerHandler.handleMouse(e);
        if (pointerHandler.hasHandle())
            return;

        
        if (markup != null)
        {
            markup.handleMouse(this, currentView, e);
            return;
        }
    }


    public void
    mouseMoved(MouseEvent e)
    {
        super.mouseMoved(e);


        MarkupObject markup = markupAt(e.getPoint());

        // Same gating as a click: a move over a markup, or during an interaction, is never taken
        // by the handle listener.
        pointerHandler.setEnabled(markup == null && !isInteracting());
        pointerHandler.handleMouse(e);
        if (pointerHandler.hasHandle())
            return;
        
        if (markup != null)
        {
            markup.handleMouse(this, currentView, e);
            return;
        }
    }
}
