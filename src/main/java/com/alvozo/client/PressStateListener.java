/*
 * Records whether the mouse button is held on a thumbnail view. ThumbnailItem.paint reads this
 * through isPressed to hold back render requests while a button is down.
 */
package com.alvozo.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressStateListener extends MouseAdapter
{
    private boolean pressed;
    private final ThumbnailView owner;

    PressStateListener(ThumbnailView thumbnailview)
    {
        owner = thumbnailview;
    }

    public boolean isPressed()
    {
        return pressed;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        pressed = true;
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        pressed = false;
        // Repaints the whole scroll pane after the release, so thumbnails skipped during the press
        // can request their content.
        ThumbnailView.getScrollPane(owner).repaint();
    }
}
