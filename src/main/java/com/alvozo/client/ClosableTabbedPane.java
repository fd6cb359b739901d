/*
 * A tabbed pane whose tabs each show a close icon. A click on that icon hides the tab's panel
 * through a handler registered for the tab's title. addSymbolTab adds the tab and records its
 * handler in tabHandlers, and mouseClicked finds the clicked tab and its handler again by title.
 * The pane listens to its own mouse events. Its layout, mouse and focus processing each catch and
 * discard ArrayIndexOutOfBoundsException.
 */
package com.alvozo.client;

import com.alvozo.util.Utility;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class ClosableTabbedPane extends JTabbedPane
    implements MouseListener
{
    BoundedIcon closeIcon;
    /**
     * Maps tab title to its ViewPanelAction2 handler. Only the first handler stored for a given
     * title is kept.
     */
    HashMap tabHandlers;

    public ClosableTabbedPane()
    {
        tabHandlers = new HashMap();
        closeIcon = new BoundedIcon(Utility.getIcon("XBox.gif"));
        addMouseListener(this);
    }

    public void addSymbolTab(String title, JPanel panel, ViewPanelAction2 panelHandler)
    {
        super.addTab(title, closeIcon, panel);
        // A second tab with an existing title reuses the handler already stored for that title.
        if(!tabHandlers.containsKey(title))
            tabHandlers.put(title, panelHandler);
    }

    public void doLayout()
    {
        try
        {
            // An ArrayIndexOutOfBoundsException from the default layout is caught here and not
            // passed on to the caller.
            super.doLayout();
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) { }
    }

    public void processMouseEvent(MouseEvent mouseevent)
    {
        try
        {
            super.processMouseEvent(mouseevent);
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) { }
    }

    public void processFocusEvent(FocusEvent focusevent)
    {
        try
        {
            super.processFocusEvent(focusevent);
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) { }
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        // Gives -1 when the click is not on any tab.
        int i = getUI().tabForCoordinate(this, mouseevent.getX(), mouseevent.getY());
        if(i < 0)
            return;
        // The cast assumes the tab's icon is a BoundedIcon, as it is for tabs added by
        // addSymbolTab.
        BoundedIcon boundedicon = (BoundedIcon)getIconAt(i);
        // Only a click inside the icon's bounds closes the tab; a click elsewhere on the tab
        // leaves it to normal tab selection.
        if(boundedicon.getBounds().contains(mouseevent.getX(), mouseevent.getY()))
        {
            // The title must have been registered through addSymbolTab, or the lookup finds no
            // handler.
            String s = getTitleAt(i);
            ((ViewPanelAction2)tabHandlers.get(s)).hidePanel();
        }
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }
}
