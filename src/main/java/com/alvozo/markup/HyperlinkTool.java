package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * Handler that supports follow hyperlink
 */
public class HyperlinkTool implements MarkupTool {
    static Cursor hyperlinkCursor = Utility.getCursor("HotlinkCursor.gif", new Point(5, 1));
    HyperlinkMarkup owner;

    /**
     * Constructor
     *
     * @param owner Markup that holds the hyperlink
     */
    public HyperlinkTool(HyperlinkMarkup owner) {
        this.owner = owner;
    }

    /**
     * @param   items      Items currently selected
     * @param   highlight  Highlight state
     * @return             true if the owner has a hyperlink, false otherwise
     */
    public boolean matches(Vector items, boolean highlight) {
        return owner.hyperlinkObj != null;
    }

    /**
     * Returns shape of the owner
     *
     * @return Shape instance, or null if there is no owner
     */
    public Shape getShape(DocumentView container) {
        if (owner != null) return owner.getShape(container);
        return null;
    }

    /**
     * Returns bounds, or null if bounds not available.
     *
     * @param container Document view where the shape will be drawn
     * @return Null rectangle or bounds, if determined
     */
    public Rectangle2D getBounds(DocumentView container) {
        if (owner != null) return owner.getBounds(container);
        return null;
    }

    /**
     * Draw method - does nothing here
     *
     * @param g
     * @param container
     */
    public void draw(Graphics2D g, DocumentView container) {
    }

    /**
     * Method yields the cursor associated with the mouse handler
     * and shows the hyperlink's tip text in the status.
     *
     * @return Cursor for mouse handler
     */
    public Cursor getCursor() {
        if (owner.hyperlinkObj != null)
            Status.update("Client", 2, "", owner.hyperlinkObj.tipText);
        return hyperlinkCursor;
    }

    /**
     * Prepare to handle mouse events
     *
     * @param container
     * @param sel
     * @return MarkupToolSession
     */
    public MarkupToolSession createSession(DocumentView container, Vector sel)
    {
        return new HyperlinkSession(this, container);
    }

    /**
     * @return Zero
     */
    public int getMarginWidth() {
        return 0;
    }
}
