/*
 * Holds one page's thumbnail image. It draws a blue frame around itself when its page is the
 * view's current page, checked under the view's layout lock.
 */
package com.alvozo.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class ThumbnailFrame extends JPanel
{
    private final ThumbnailView owner;
    private int pageNumber;

    public ThumbnailFrame(ThumbnailView thumbnailview, int i)
    {
        super(new BorderLayout());
        owner = thumbnailview;
        pageNumber = i;
    }

    public void paint(Graphics g)
    {
        // The frame is drawn after the children, so it sits on top of the thumbnail image.
        super.paint(g);
        synchronized(ThumbnailView.getLayoutLock(owner))
        {
            if(ThumbnailView.getCurrentPage(owner) == pageNumber)
            {
                g.setColor(Color.blue);
                // Width and height are reduced by 1 because drawRect covers one pixel more than
                // its size, and this keeps the frame inside the panel.
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        }
    }
}
