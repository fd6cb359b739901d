/*
 * Shows a scrolling grid of page thumbnails for the document in a ViewPanel, and keeps the current
 * page's thumbnail highlighted and in view. onEvent binds a document: it counts pages and builds
 * one ThumbnailItem per page. It then hands these items, with documentLock, to a
 * ThumbnailLoaderThread, lays them out and starts that thread. propertyChange follows page changes
 * from the viewer under layoutLock, which guards currentPage and the scrolling. Static accessors
 * let the helper classes reached from here read and change the private state.
 */
package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Ordered;
import com.alvozo.doc2d.VectorDocument;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ThumbnailView extends JPanel
    implements EventHandler, PropertyChangeListener
{
    private ViewPanel document;
    private JScrollPane scrollPane;
    /**
     * 1-based thumbnail number of the shown page, guarded by layoutLock; in first-pages-only mode
     * it counts files, not pages.
     */
    private int currentPage;
    /**
     * Entry i-1 holds thumbnail number i.
     */
    private ThumbnailItem thumbnails[];
    private Object documentLock;
    private Object layoutLock;
    private ThumbnailLoaderThread renderWorker;
    private int pageCount;
    private int thumbWidth,
            thumbHeight;
    private boolean showPages;
    private final Color background;
    private final int gap;
    private ViewCafe viewer;
    private boolean firstPagesOnly;
    /**
     * Page count of each file in the document, in order, used to map a page number to the file
     * that contains it.
     */
    private int pageCounts[];
    /**
     * Starts at -1 and is changed only through setSelectedPage.
     */
    private int selectedPage;
    private boolean pressed;
    private PressStateListener mouseTracker;
    private int retrievalDelay;
    static Config config;

    /**
     * Settings are read before onEvent runs, because onEvent lays out items using thumbWidth and
     * hands retrievalDelay to the loader.
     */
    public ThumbnailView(ViewCafe viewcafe, ViewPanel viewer)
    {
        super(new BorderLayout());
        selectedPage = -1;
        this.viewer = viewcafe;
        String s = viewcafe.getParameter("FirstPagesOnly", "false");
        firstPagesOnly = false;
        // Any value other than exactly "true", including null, leaves the mode off.
        if(s != null && s.equals("true"))
            firstPagesOnly = true;
        thumbWidth = config.getInt("ThumbnailWidth");
        thumbHeight = config.getInt("ThumbnailHeight");
        retrievalDelay = config.getInt("ThumbnailRetrievalDelay", 1);
        mouseTracker = new PressStateListener(this);
        documentLock = new Object();
        layoutLock = new Object();
        pressed = false;
        showPages = true;
        // The "thumbnail" profile turns off showPages, and layoutThumbnails then also skips
        // scrolling to the current page.
        if(this.viewer.getUIProfile().equals("thumbnail"))
            showPages = false;
        renderWorker = null;
        onEvent(viewer);
        addComponentListener(new ComponentResizeListener(this));
        background = new Color(150, 150, 150);
        gap = 20;
    }

    /**
     * The previous loader is shut down first so it stops working on the old items. The new viewer
     * is stored even when it is null or not a VectorDocument; in those cases the method returns
     * with no items, no loader and no listener.
     */
    public void onEvent(ViewPanel viewer)
    {
        if(renderWorker != null)
            renderWorker.shutdown();
        synchronized(documentLock)
        {
            document = viewer;
            if(viewer == null)
                return;
            if(!(viewer.getDocument() instanceof VectorDocument))
                return;
            VectorDocument doc = (VectorDocument)viewer.getDocument();
            try
            {
                pageCounts = doc.getPageCounts();
            }
            catch(Exception exception) { }
            if(viewer.isMultiPage())
            {
                // In first-pages-only mode there is one thumbnail per file, so the count is the
                // number of files.
                if(firstPagesOnly)
                    pageCount = pageCounts.length;
                else
                    pageCount = viewer.getPageCount();
                synchronized(layoutLock)
                {
                    Ordered ordered = (Ordered)viewer.getView().getCurrentMarkup();
                    currentPage = ordered.getOrdinal();
                    if(firstPagesOnly)
                    {
                        // map the page number to the thumbnail of the file that contains it
                        int p = 1;
                        for(int k = pageCounts[0]; k < currentPage; k += pageCounts[p++]);
                        currentPage = p;
                    }
                }
            } else
            {
                // A single-page document gets one thumbnail, numbered 1.
                pageCount = 1;
                currentPage = 1;
            }
            viewer.addPropertyChangeListener(this);
            renderWorker = new ThumbnailLoaderThread(this);
            // Items are created before init because init receives the array, and the loader starts
            // only after layout is done.
            createThumbnails(renderWorker);
            renderWorker.init(document, documentLock, thumbnails, showPages, mouseTracker, retrievalDelay);
            layoutThumbnails();
            renderWorker.start();
        }
    }

    private void createThumbnails(ThumbnailLoaderThread renderWorker)
    {
        thumbnails = new ThumbnailItem[pageCount];
        // Each item gets a mouse handler carrying its own 1-based number.
        for(int i = 1; i <= pageCount; i++)
        {
            ThumbnailItem item = new ThumbnailItem(this, i, renderWorker, mouseTracker);
            item.addMouseListener(new ThumbnailMouseHandler(this, i));
            thumbnails[i - 1] = item;
        }
    }

    /**
     * Rebuilds the component from scratch, replacing any previous scroll pane, so it can be rerun
     * when the size changes.
     */
    private void layoutThumbnails()
    {
        if(document == null)
            return;
        removeAll();
        scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.createVerticalScrollBar();
        scrollPane.setVerticalScrollBarPolicy(22);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().addMouseListener(mouseTracker);
        // Fits as many columns as the width allows. A width of 500, scroll bar 16, thumbWidth 100
        // and gap 20 give 484/120 = 4 columns. A zero or negative result becomes 1, and more
        // columns than pages is cut down to pageCount.
        int columns = (getWidth() - scrollPane.getVerticalScrollBar().getWidth()) / (thumbWidth + gap);
        if(columns <= 0)
            columns = 1;
        else
        if(columns > pageCount)
            columns = pageCount;
        // The grid sits inside an outer panel whose default flow layout keeps the grid at its
        // preferred size in the viewport.
        JPanel jpanel = new JPanel();
        JPanel jpanel1 = new JPanel(new GridLayout(0, columns, gap, gap));
        for(int i = 0; i < pageCount; i++)
            jpanel1.add(thumbnails[i]);

        jpanel1.setBackground(background);
        jpanel.add(jpanel1);
        jpanel.setBackground(background);
        scrollPane.getViewport().add(jpanel, "Center");
        add(scrollPane);
        validate();
        repaint();
        if(!viewer.uiProfile.equals("thumbnail"))
            synchronized(layoutLock)
            {
                // Held under layoutLock so currentPage cannot change between indexing and
                // scrolling.
                thumbnails[currentPage - 1].scrollRectToVisible(new Rectangle(thumbnails[currentPage - 1].getSize(null)));
            }
    }

    /**
     * Handles only "changeView" events whose new view is Attributed; its current markup is cast to
     * Ordered, and the ordinal is the 1-based page.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(evt.getPropertyName().equals("changeView"))
        {
            DocumentView view = (DocumentView)evt.getNewValue();
            if(view != null && (view instanceof Attributed))
            {
                Ordered ordered = (Ordered)view.getCurrentMarkup();
                int page = ordered.getOrdinal();
                if(firstPagesOnly)
                {
                    // map the page number to the thumbnail of the file that contains it
                    int p = 1;
                    for(int k = pageCounts[0]; k < page; k += pageCounts[p++]);
                    page = p;
                }
                synchronized(layoutLock)
                {
                    // The old and new items are both repainted so the highlight moves, then the
                    // new one is scrolled into view. If the page is unchanged, both repaints hit
                    // the same item.
                    int pg = currentPage;
                    currentPage = page;
                    thumbnails[pg - 1].repaint();
                    thumbnails[page - 1].repaint();
                    thumbnails[page - 1].scrollRectToVisible(new Rectangle(thumbnails[page - 1].getSize(null)));
                }
            }
        }
    }

    /**
     * Static accessors take the instance explicitly and expose private fields to helper classes;
     * the setters further down also return the value they store.
     */
    static JScrollPane getScrollPane(ThumbnailView t)
    {
        return t.scrollPane;
    }

    static Object getDocumentLock(ThumbnailView t)
    {
        return t.documentLock;
    }

    static void relayout(ThumbnailView t)
    {
        t.layoutThumbnails();
    }

    static Color getBackgroundColor(ThumbnailView t)
    {
        return t.background;
    }

    static int getThumbWidth(ThumbnailView t)
    {
        return t.thumbWidth;
    }

    static int getThumbHeight(ThumbnailView t)
    {
        return t.thumbHeight;
    }

    static Object getLayoutLock(ThumbnailView t)
    {
        return t.layoutLock;
    }

    static int getCurrentPage(ThumbnailView t)
    {
        return t.currentPage;
    }

    static boolean isPressed(ThumbnailView t)
    {
        return t.pressed;
    }

    static int getSelectedPage(ThumbnailView t)
    {
        return t.selectedPage;
    }

    static ViewCafe getViewer(ThumbnailView t)
    {
        return t.viewer;
    }

    static ViewPanel getDocument(ThumbnailView t)
    {
        return t.document;
    }

    static boolean isFirstPagesOnly(ThumbnailView t)
    {
        return t.firstPagesOnly;
    }

    static int[] getPageCounts(ThumbnailView t)
    {
        return t.pageCounts;
    }

    static boolean setPressed(ThumbnailView t, boolean pressed)
    {
        return t.pressed = pressed;
    }

    static int setSelectedPage(ThumbnailView t, int selectedPage)
    {
        return t.selectedPage = selectedPage;
    }

    /**
     * The config is loaded once when the class initializes, before any constructor reads the
     * thumbnail settings.
     */
    static
    {
        config = Config.load("Document");
    }
}
