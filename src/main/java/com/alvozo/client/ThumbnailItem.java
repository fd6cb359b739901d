/*
 * One thumbnail in the thumbnail view: a ThumbnailFrame for the page image above a centred,
 * read-only page-number field. The image is loaded lazily. Each paint while no content is set, and
 * no mouse button is held (as PressStateListener reports), asks the loader thread for this page.
 * setContent then puts the rendered component into the frame and stops the requests. The page
 * field is highlighted when this page is the current page, under the view's layout lock, and
 * clicks on it go to a ThumbnailMouseHandler.
 */
package com.alvozo.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ThumbnailItem extends JPanel
{
    private final ThumbnailView owner;
    private ThumbnailFrame imagePanel;
    private Component content;
    private int pageNumber;
    private JPanel labelPanel;
    private JTextField pageLabel;
    private boolean hasContent;
    private ThumbnailLoaderThread renderWorker;
    private PressStateListener mouseTracker;

    public ThumbnailItem(ThumbnailView thumbnailview, int i, ThumbnailLoaderThread thumbnailloaderthread, PressStateListener pressstatelistener)
    {
        owner = thumbnailview;
        setBackground(ThumbnailView.getBackgroundColor(thumbnailview));
        hasContent = false;
        renderWorker = thumbnailloaderthread;
        mouseTracker = pressstatelistener;
        imagePanel = new ThumbnailFrame(thumbnailview, i);
        // The image area takes the view's thumbnail size. The label below is made 10 pixels
        // narrower than that.
        imagePanel.setPreferredSize(new Dimension(ThumbnailView.getThumbWidth(thumbnailview), ThumbnailView.getThumbHeight(thumbnailview)));
        imagePanel.setBackground(Color.white);
        pageLabel = new JTextField(Integer.toString(i));
        Dimension dimension = pageLabel.getPreferredSize();
        dimension.setSize(ThumbnailView.getThumbWidth(thumbnailview) - 10, dimension.height);
        pageLabel.setPreferredSize(dimension);
        // 0 is SwingConstants.CENTER, which centres the page number.
        pageLabel.setHorizontalAlignment(0);
        pageLabel.setBackground(Color.white);
        pageLabel.setEditable(false);
        pageLabel.setHighlighter(null);
        // Only the page field selects the page on click. The image area has no listener here.
        pageLabel.addMouseListener(new ThumbnailMouseHandler(thumbnailview, i));
        labelPanel = new JPanel();
        labelPanel.setBackground(ThumbnailView.getBackgroundColor(thumbnailview));
        labelPanel.add(pageLabel);
        setLayout(new BoxLayout(this, 1));
        add(imagePanel);
        add(labelPanel);
        pageNumber = i;
        content = null;
    }

    public void setContent(Component component)
    {
        // Puts the rendered component in the centre of the frame's BorderLayout, where it fills
        // the thumbnail area.
        imagePanel.add(component, "Center");
        hasContent = true;
    }

    public void paint(Graphics g)
    {
        // Every paint before setContent sends a new request. None are sent while the mouse is
        // held, and the repaint on release lets the request go out.
        if(!hasContent && !mouseTracker.isPressed())
            renderWorker.request(pageNumber);
        Graphics2D g2d = (Graphics2D)g;
        synchronized(ThumbnailView.getLayoutLock(owner))
        {
            // The label colours are set before super.paint, so they show in this same paint pass.
            if(ThumbnailView.getCurrentPage(owner) == pageNumber)
            {
                pageLabel.setBackground(Color.blue);
                pageLabel.setForeground(Color.white);
            } else
            {
                pageLabel.setBackground(Color.white);
                pageLabel.setForeground(Color.black);
            }
            super.paint(g2d);
        }
    }

    /**
     * Static accessor that gives other classes in the package the private page field.
     */
    static JTextField getPageLabel(ThumbnailItem t)
    {
        return t.pageLabel;
    }
}
