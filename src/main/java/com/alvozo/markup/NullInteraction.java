/*
 * A session that does nothing. It keeps the outline, model and element list it was built with,
 * returns null for shape and bounds, and draws nothing. It also answers false to every mouse and
 * key event, so no input is ever reported as handled.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

class NullInteraction implements MarkupToolSession {
    SelectionOutline outline;
    DocumentView model;
    Vector elements;

    NullInteraction(SelectionOutline outline, int margin, DocumentView model,
                    Vector elements) {
        this.outline = outline;
        this.model = model;
        this.elements = elements;
    }

    public Shape getShape() { return null; }

    public Rectangle2D getBounds4() { return null; }

    public void dispose() { }

    public void setItems(Vector items) { }

    public void draw(Graphics2D g) { }

    /**
     * False reports the event as not consumed by this session.
     */
    public boolean handleMouse(MouseEvent e) {
        return false;
    }

    public boolean handleKey(KeyEvent e) {
        return false;
    }
}
