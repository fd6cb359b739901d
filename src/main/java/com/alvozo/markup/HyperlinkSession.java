package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Session for the hyperlink tool; consumes all mouse events
 */
class HyperlinkSession implements MarkupToolSession {
    HyperlinkTool tool;
    DocumentView target;

    /**
     * Constructor
     *
     * @param tool
     * @param target
     */
    HyperlinkSession(HyperlinkTool tool, DocumentView target) {
        this.tool = tool;
        this.target = target;
    }

    /**
     * @return Always null - this object does not report bounds changes
     */
    public Rectangle2D getBounds4() {
        return null;
    }

    /**
     * Method doesn't display anything on screen
     *
     * @param g
     */
    public void draw(Graphics2D g) {
    }

    /**
     * Nothing to clean up
     */
    public void dispose() {
    }

    /**
     * @return Always null - this object doesn't draw any temporary shapes on screen
     */
    public Shape getShape() {
        return null;
    }

    /**
     * Handle the mouse event
     *
     * @param event
     * @return Flag that indicates whether this event consumed the mouse
     */
    public boolean handleMouse(MouseEvent event) {
        return true;
    }

    /**
     * Handles key stroke events
     *
     * @param   e  Current key event
     * @return     Status flag
     */
    public boolean handleKey(KeyEvent e)
    {
        return false;
    }

    /**
     * Don't do anything
     *
     * @param items
     */
    public void setItems(Vector items) {
    }
}
