package com.alvozo.client;

import com.alvozo.doc2d.Doc2DProducer;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.alvozo.ui.ViewPanel;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Loads the thumbnails of a ThumbnailView in the background. A thumbnail
 * that paints without its picture asks for it (request); the thread waits
 * the retrieval delay so that pages scrolled past are not fetched, then
 * fetches the picture and the label of each asked page that still shows
 * from the document's producer, the last asked first.
 */
class ThumbnailLoaderThread extends Thread
{
    private final ThumbnailView owner;
    private ViewPanel document;
    private Object documentLock;
    private ThumbnailItem thumbnails[];
    private boolean showPages;
    private PressStateListener mouseTracker;
    private int retrievalDelay;
    private boolean requested[];
    private Vector pending;
    private boolean running;

    public ThumbnailLoaderThread(ThumbnailView thumbnailview)
    {
        super("ThumbnailLoader");
        owner = thumbnailview;
        pending = new Vector();
        running = true;
        setDaemon(true);
    }

    public void init(ViewPanel document, Object documentLock, ThumbnailItem thumbnails[], boolean showPages,
                     PressStateListener mouseTracker, int retrievalDelay)
    {
        this.document = document;
        this.documentLock = documentLock;
        this.thumbnails = thumbnails;
        this.showPages = showPages;
        this.mouseTracker = mouseTracker;
        this.retrievalDelay = retrievalDelay;
        requested = new boolean[thumbnails.length];
        // the page labels show except in the thumbnail-only profile
        for(int i = 0; i < thumbnails.length; i++)
            ThumbnailItem.getPageLabel(thumbnails[i]).setVisible(showPages);
    }

    /** Asks for the picture of the thumbnail of the page (numbered from 1) */
    public synchronized void request(int page)
    {
        if(!running || requested[page - 1])
            return;
        requested[page - 1] = true;
        pending.insertElementAt(new Integer(page), 0);
        notifyAll();
    }

    public synchronized void shutdown()
    {
        running = false;
        pending.removeAllElements();
        notifyAll();
    }

    public void run()
    {
        try
        {
            while(true)
            {
                synchronized(this)
                {
                    while(running && pending.isEmpty())
                        wait();
                    if(!running)
                        return;
                }
                sleep(retrievalDelay * 1000L);
                while(true)
                {
                    int page;
                    synchronized(this)
                    {
                        if(!running)
                            return;
                        if(pending.isEmpty())
                            break;
                        page = ((Integer)pending.remove(0)).intValue();
                    }
                    load(page);
                }
            }
        }
        catch(InterruptedException e) { }
    }

    private void load(int page)
    {
        ThumbnailItem item = thumbnails[page - 1];
        if(mouseTracker.isPressed() || item.getVisibleRect().isEmpty())
        {
            // asked again when it paints: it may have painted since the check, so paint it again
            synchronized(this)
            {
                requested[page - 1] = false;
            }
            item.repaint();
            return;
        }
        try
        {
            Doc2DProducer producer;
            int pageNumber = page;
            synchronized(documentLock)
            {
                if(!running)
                    return;
                producer = ((VectorDocument)document.getDocument()).getProducer();
                if(ThumbnailView.isFirstPagesOnly(owner))
                {
                    // the thumbnail of a file shows its first page
                    pageNumber = 1;
                    for(int j = 0; j < page - 1; j++)
                        pageNumber += ThumbnailView.getPageCounts(owner)[j];
                }
            }
            JpegTile tile = producer.getPageThumbnail(pageNumber, Toolkit.getDefaultToolkit().getScreenResolution());
            String label = producer.getThumbnailLabel(pageNumber);
            Raster raster = tile.getRaster2();
            BufferedImage image = new BufferedImage(raster.getWidth(), raster.getHeight(),
                    raster.getNumBands() == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
            image.setData(raster);
            SwingUtilities.invokeLater(new ContentSetter(item, new JLabel(new ImageIcon(image)), label));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Puts the picture and the label in the thumbnail, on the event thread */
    static class ContentSetter implements Runnable
    {
        private final ThumbnailItem item;
        private final JLabel picture;
        private final String label;

        ContentSetter(ThumbnailItem item, JLabel picture, String label)
        {
            this.item = item;
            this.picture = picture;
            this.label = label;
        }

        public void run()
        {
            if(label != null)
                ThumbnailItem.getPageLabel(item).setText(label);
            item.setContent(picture);
            item.revalidate();
            item.repaint();
        }
    }
}
