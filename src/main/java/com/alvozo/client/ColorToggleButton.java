/*
 * A toggle button that paints a thin bar in a chosen colour across its lower half. It notifies
 * registered listeners each time the colour is set. setColor stores the colour, repaints and sends
 * a fresh ChangeEvent to each listener, and paint draws the bar over the normal button.
 */
package com.alvozo.client;

import java.awt.Color;
import java.awt.Graphics;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorToggleButton extends JToggleButton
    implements ColorableControl
{
    /**
     * Holds every listener passed to addListener. setColor casts each one to ChangeListener, so
     * only ChangeListeners may be added.
     */
    Vector listeners;
    Color color;

    public ColorToggleButton()
    {
        listeners = new Vector();
    }

    public void setColor(Color color)
    {
        this.color = color;
        repaint();
        // Listeners are notified even when the new colour equals the old one.
        for(Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            ChangeListener changelistener = (ChangeListener)iterator.next();
            changelistener.stateChanged(new ChangeEvent(this));
        }

    }

    public Color getColor()
    {
        return color;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // With no colour set, the button paints like a plain toggle button.
        if(color == null)
        {
            return;
        } else
        {
            int i = 0;
            int j = getHeight();
            // Requires an icon to be set whenever a colour is set.
            int k = getIcon().getIconHeight();
            // Places the bar 13 pixels below the top of the centred icon. For a height of 30 and
            // an icon 16 high, this gives (30-16)/2+13 = 20.
            int l = (j - k) / 2 + 13;
            int i1 = getWidth();
            int j1 = 5;
            g.setColor(color);
            // The bar is 5 pixels high and inset 3 pixels from each side.
            g.fillRect(i + 3, l, i1 - 6, j1);
            return;
        }
    }

    public void addListener(EventListener eventlistener)
    {
        listeners.add(eventlistener);
    }

    public void removeListener(EventListener eventlistener)
    {
        listeners.remove(eventlistener);
    }
}
