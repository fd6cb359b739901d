/*
 * Prepares a document view for Java printing and paints it, acting as both the page source and the
 * page painter. getPageFormat runs once per page. It builds a view for that page, copies layer
 * visibility, picks the orientation, computes the paper and margins in points, and derives a
 * drawing transform and clip. It stores the view and clip in pageDocuments and pageBounds under
 * the 1-based page number. print later reads those maps, so getPageFormat must have run for a page
 * before print is called for it. In single-page mode every request maps to the view's current
 * page.
 */
package com.alvozo.client;

import com.alvozo.banner.Banner;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.NameValuePair;
import com.alvozo.cache2.PageList;
import com.alvozo.cache2.Painter;
import com.alvozo.cache2.StyleKey;
import com.alvozo.cache2.ViewOption;
import com.alvozo.doc2d.Document2DView;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.LocaleUtility;
import com.alvozo.util.Utility;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Controls the printing of the contents of a document.
 */
public class DocumentPrinter implements Pageable, Printable
{
    
     
    /** Reference to the document to print. */
    private ViewPanel document;
    /** Orientation mode. */
    private int orientationMode = 2;
    /** Scale mode. */
    private int scaleMode = 0;
    /** Layer mode. */
    private int pageRange = 1;
    /** Color mode; 0 prints bilevel. */
    private int showPageNumbers = 0;
    /** Centered on page flag. */
    private boolean centered = true;
    /** Print scale. */
    private double scale = -1;
    /**
     * Default paper used when no print options are given; getPageFormat turns its size into points
     * with getWidthIn(1)*72.
     */
    private PaperSize pageSize = new PaperSize("Letter",8.5,11.0,1);
    /**
     * Margins in inches, converted to points by multiplying by 72. In portrait, [0] is the left
     * offset, [1] the right, [2] the top (plus banner height) and [3] the bottom; landscape
     * rotates these assignments.
     */
    private double[] margins = {0.5,0.5,0.5,0.5};
    /** Mapping of page number to view. */
    private Map pageDocuments;
    /** Mapping of page number to bounds. */
    private Map pageBounds;
    /** Printed docs. */
    private Set printedDocuments;

    /** Print options. */
    private PrintSetupDialog printOptions;
    
    /**
     * When true, the page count is 1 and every page index is redirected to the view's current
     * page.
     */
    private boolean singlePage = false;

    /**
     * Constructs a new print request..
     *
     * The print request represents the information needed to print 
     * a either part or all of the contents of a view canvas.
     *
     * @param document The document view to print.
     * @param printOptions Print options to use.
     */
    public DocumentPrinter(ViewPanel document, PrintSetupDialog printOptions)
    {
	this.document = document;
	this.printOptions = printOptions;
	
	// Saved settings are loaded only when print options exist; otherwise the field defaults stay
	// in effect.
	if ( printOptions != null ) {
	    
	    // Get saved values
	    PrintSettings settings = new PrintSettings();
	    orientationMode = settings.getOrientation();
	    scaleMode = settings.getRegion();
	    pageRange = settings.getLayers();
	    showPageNumbers = settings.getColor();
	    centered = settings.isCenterOnPage();
	    scale = settings.getScale();
            // The values -1, 0 and -2 are kept as they are and select the fit-both, fit-height and
            // fit-width modes. Any other value is a percentage: 150 becomes 1.5, which
            // getPageFormat later turns into 1.5*72/1200 = 0.09.
            if ( scale != -1 && scale != 0 && scale != -2 ) {
                scale /= 100;
            }
            
	    pageSize = settings.getPageSize();
            // With no saved page size, metric locales get A4 (21 by 29.7) and all others get
            // Letter.
            if ( pageSize == null ) {
                if ( LocaleUtility.isMetric(Locale.getDefault()) ) {
                    pageSize = new PaperSize("ISO A4",21,29.7,0);
                }
                else {
                    pageSize = new PaperSize("Letter",8.5,11.0,1);
                }
            }
	    margins = settings.getMargins();
	}

	// The maps are filled by getPageFormat and read by print, keyed by the 1-based page number.
	pageDocuments = new HashMap();
	pageBounds = new HashMap();
	printedDocuments = new HashSet();
    }

    public boolean isSinglePage() {
        return singlePage;
    }
    
    public void setSinglePage(boolean enable) {
        singlePage = enable;
    }
    /**
     * Cast to Document2DView, so single-page mode needs that view type. The result is treated as
     * 1-based: getPageFormat subtracts 1 and print uses it directly as the map key.
     */
    public int getLastPageIndex() {
        return ((Document2DView)document.getView()).getCurrentPage();
    }

    public int getNumberOfPages()
    {
        // A document that is not a PageList always prints as one page.
        if ( singlePage ) {
            return 1;
        }
	if ( document.getDocument() instanceof PageList ) {
	    return document.getPageCount();
	}
	else {
	    return 1;
	}
    }

    public PageFormat getPageFormat(int pageIndex)
	throws IndexOutOfBoundsException
    {
 
        // The incoming index is replaced by the current page, and the range check below is skipped
        // for this mode.
        if ( singlePage ) {
            pageIndex = getLastPageIndex()-1;
        }
        
	if ( !singlePage && pageIndex >= getNumberOfPages() ) {
	    throw new IndexOutOfBoundsException("Page does not exist");
	}

	try {
	    
	    PageFormat pageFormat = new PageFormat();
	    // The key is 1-based so that print, which adds 1 to its zero-based index, finds the same
	    // entry.
	    Integer pageNumber = new Integer(pageIndex+1);

	    // Determine the view to use for printing this page
	    DocumentView viewToUse;
	    if ( document.getDocument() instanceof PageList ) {
		viewToUse = document.getPage(pageIndex+1);
	    }
	    else {
		viewToUse = document.getView();
	    }
	    DocumentView viewClone;
	    // scaleMode 1 prints through the view's owner. Any other mode obtains a view through
	    // createMarkupObject (PageList or doc.DocumentView) or the owner, then carries the banner
	    // property across.
	    if ( scaleMode == 1 ) {
		viewClone = viewToUse.getOwner();
	    }
	    else {
		if ( document.getDocument() instanceof PageList ) {
		    viewClone = document.getServer().getEventSink().createMarkupObject(((PageList)document.getServer().getEventSink()).getMarkup(pageIndex+1));
		}
		else if ( viewToUse instanceof com.alvozo.doc.DocumentView ) {
		    Document2 doc = viewToUse.getDocument();
		    viewClone = doc.createMarkupObject(doc.findMarkup(viewToUse.findLayer("3D")));
		}
		else {
		    viewClone = viewToUse.getOwner();
		}
		
                Object banners = viewToUse.getProperty(ViewOption.BANNERS);
                if ( banners != null ) {
                    viewClone.putProperty(ViewOption.BANNERS, banners);
                }
                
	    }
	    // Stored before the view is further adjusted, so print receives this same view with every
	    // property set below.
	    pageDocuments.put(pageNumber, viewClone);
            // Banners are refreshed and painted into a throwaway 100 by 100 image, so nothing
            // reaches the printer. This happens before maxAboveFontSize and maxBelowFontSize are
            // read further down.
            if ( viewClone instanceof Document2DView ) {
                Graphics2D g = new BufferedImage(100,100,BufferedImage.TYPE_INT_RGB).createGraphics();
                g.setClip(0,0,100,100);
                Banner.refreshBanners(viewClone);
                
                // get canvas bounds
		Rectangle2D drawRect = viewClone.getBounds();
                Banner.paintAll(g, drawRect, viewClone, false);
            }
	    String[] views = (String[])viewToUse.getProperty(ViewOption.LAYERS);
	    String[] viewsClone = (String[])viewClone.getProperty(ViewOption.LAYERS);

	    // Layer names of the source view and the print view are walked by the same index. With
	    // pageRange 1, each layer's and sub-layer's visibility is copied from the source; with any
	    // other value, all are forced visible.
	    for ( int vn = 0; vn < viewsClone.length; vn++ ) {
		boolean visible = true;
		if ( pageRange == 1 ) {
		    visible = ViewOption.getBooleanOption(viewToUse, new NameValuePair(views[vn], "Visible"), true);
		}
		viewClone.putProperty(new NameValuePair(viewsClone[vn], "Visible"), new Boolean(visible));
		short[] layers = (short[])viewToUse.getProperty(new NameValuePair(views[vn], "CADLayers"));
 		short[] layersClone = (short[])viewClone.getProperty(new NameValuePair(viewsClone[vn], "CADLayers"));
		for ( int ln = 0; ln < layersClone.length; ln++ ) {
		    boolean lvisible = true;
		    if ( pageRange == 1 ) {
			lvisible = ViewOption.getBooleanOption(viewToUse, new StyleKey(views[vn], layers[ln], "Visible"), true);
		    }
		    viewClone.putProperty(new StyleKey(viewsClone[vn], layersClone[ln], "Visible"), new Boolean(lvisible));
		}
	    }
	    // showPageNumbers 0 turns on bilevel output for the printed view.
	    if ( showPageNumbers == 0 ) {
		viewClone.putProperty(ViewOption.BILEVEL, Boolean.TRUE);
	    }

	    // Determine canvas and document bounds
	    Component orginalCanvas = viewClone.getComponent();
	    Rectangle2D visibleBounds = viewClone.getVisibleBounds();
	    Rectangle2D documentBounds;

	    // A component with zero width and height has no usable bounds, so the visible bounds stand
	    // in for the document size.
	    if ( orginalCanvas.getWidth() == 0 && orginalCanvas.getHeight() == 0) {
		documentBounds = visibleBounds;
	    }
	    else {
		documentBounds = orginalCanvas.getBounds();
	    }
	    // Insure orientation
	    if ( orientationMode == 0 ) {
		pageFormat.setOrientation(PageFormat.PORTRAIT);
	    }
	    else if ( orientationMode == 1 ) {
		pageFormat.setOrientation(PageFormat.LANDSCAPE);
	    }
	    else if ( viewClone instanceof com.alvozo.doc.DocumentView) {
		if ( documentBounds.getWidth() > documentBounds.getHeight() ) {
		    pageFormat.setOrientation(PageFormat.LANDSCAPE);
		}
		else {
		    pageFormat.setOrientation(PageFormat.PORTRAIT);
		}
	    }
	    else {
		pageFormat.setOrientation(PageFormat.LANDSCAPE);
	    }

            
 	    Paper paperSize = new Paper();

            // Paper size in points at 72 per inch, so Letter is 612 by 792. Width and height are
            // swapped if needed to keep the Paper portrait-shaped; rotation comes only from the
            // PageFormat orientation.
            double width = pageSize.getWidthIn(1)*72;
            double height = pageSize.getHeightIn(1)*72;
            
            if ( width > height ) {
               double w = width;
               width = height;
               height = w;
            }
            
            paperSize.setSize(width,height);
            
            // Banner heights reserve room: the top value is added to the top margin and the bottom
            // value is taken off the imageable extent.
            int top = Banner.maxAboveFontSize(viewClone);
            int bottom = Banner.maxBelowFontSize(viewClone);
            // Letter with 0.5-inch margins and a top of 12 gives x 36, y 48, width 540 and height
            // 792-84-bottom.
            if ( pageFormat.getOrientation() == PageFormat.PORTRAIT ) {
                double margin1 = this.margins[0] * 72;
                double margin2 = this.margins[1] * 72;
                double margin3 = this.margins[2] * 72+top;
                double margin4 = this.margins[3] * 72;
                double mw = paperSize.getWidth()-(margin1+margin2);
                double mh = paperSize.getHeight()-(margin3+margin4)-bottom;
                // The PrinterException is caught by the outer handler, so bad margins make the
                // method return null.
                if ( margin1+margin2 > paperSize.getWidth() || margin3+margin4 > paperSize.getHeight() ) {
                    throw new PrinterException("Invalid margins");
                }
                paperSize.setImageableArea(margin1, margin3, mw, mh);
            }
            else {
                // The Paper stays portrait-shaped while the page prints landscape, so the margins
                // are rotated onto the other axes. The banner allowances then fall on the
                // horizontal extent.
                double margin1 = this.margins[2] * 72+top;
                double margin2 = this.margins[3] * 72;
                double margin3 = this.margins[1] * 72;
                double margin4 = this.margins[0] * 72;
                double mw = paperSize.getWidth()-(margin1+margin2)-bottom;
                double mh = paperSize.getHeight()-(margin3+margin4);
                if ( margin1+margin2 > paperSize.getWidth() || margin3+margin4 > paperSize.getHeight() ) {
                    throw new PrinterException("Invalid margins");
                }
                paperSize.setImageableArea(margin1, margin3, mw, mh);
            }
            
	    // Save the paper size in the page format
	    pageFormat.setPaper(paperSize);

	    // get the suggested Page format on this machine, corrected for printer margins and orientation
	    PrinterJob printerJob = PrintAction.getPrinterJob();
	    // The printer may adjust the imageable area to its hardware limits; this step is skipped
	    // when no job exists or a custom size is chosen.
	    if ( printerJob != null && (printOptions == null || !printOptions.isCustomSize())) {
		pageFormat = printerJob.validatePage(pageFormat);
	    }
            
	    AffineTransform g2dTransform;
	    Rectangle2D imageableBounds;
            
	    // The visible bounds are fitted onto a canvas sized to the imageable area. A component
	    // that already has a size is replaced by a new Canvas, so the view's own component is not
	    // resized.
	    if ( (orginalCanvas.getWidth() == 0 && orginalCanvas.getHeight() == 0 ) || scaleMode == 0 ) {
		if ( orginalCanvas.getWidth() != 0 || orginalCanvas.getHeight() != 0) {
		    orginalCanvas = new Canvas();
		}
		orginalCanvas.setSize((int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight());
		double scale;
		// With imageable 540 by 720 and visible bounds 1000 by 500, fit-both gives min(536/1000,
		// 716/500) = 0.536. The 4-point slack keeps edges off the border.
		if ( this.scale == -1 ) {
		    double scale1 = ((double)(orginalCanvas.getWidth()-4)/visibleBounds.getWidth());
		    double scale2 = ((double)(orginalCanvas.getHeight()-4)/visibleBounds.getHeight());
		    scale = (scale1>scale2)?scale2:scale1;
		}
		else if ( this.scale == 0 ) {
		    double scale2 = ((double)(orginalCanvas.getHeight()-4)/visibleBounds.getHeight());
		    scale = scale2;
		}
		else if ( this.scale == -2 ) {
		    double scale1 = ((double)(orginalCanvas.getWidth()-4)/visibleBounds.getWidth());
		    scale = scale1;
		}
		else {
		    scale = ((double)this.scale*72)/1200;
		}
		g2dTransform = new AffineTransform();

		// Transforms apply to points from last to first: the visible centre moves to the origin,
		// is scaled, then moves to the middle of the imageable area. Without centring, the visible
		// origin maps to the top-left corner.
		if ( centered ) {
		    g2dTransform.translate(pageFormat.getImageableWidth()/2, pageFormat.getImageableHeight()/2);
		}
		g2dTransform.scale(scale, scale);
		if ( centered ) {
		    g2dTransform.translate(-visibleBounds.getCenterX(), -visibleBounds.getCenterY());
		}
		else {
		    g2dTransform.translate(-visibleBounds.getX(), -visibleBounds.getY());
		}
		imageableBounds = new Rectangle2D.Double(pageFormat.getImageableX(), pageFormat.getImageableY(), pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
		viewClone.getComponent();
	    }
	    else {

		// Concatenate view transform and full scale transform
		AffineTransform viewClonePanelAT = viewClone.getTransform();          
		g2dTransform = viewClonePanelAT;
		double scale;
		if ( this.scale == -1 ) {
		    double scale1 = pageFormat.getImageableWidth()/orginalCanvas.getWidth();
		    double scale2 = pageFormat.getImageableHeight()/orginalCanvas.getHeight();
		    scale = (scale1 > scale2)?scale2:scale1;
		}
		else if ( this.scale == 0 ) {
		    scale = pageFormat.getImageableHeight()/orginalCanvas.getHeight();
		}
		else if ( this.scale == -2 ) {
		    scale = pageFormat.getImageableWidth()/orginalCanvas.getWidth();
		}
		else {
		    double viewScale = Utility.calculateTransformScaleX(g2dTransform);
		    scale = this.scale*72/1200/viewScale; // correct for screen scaling and user.
		}
		AffineTransform scaleAT = new AffineTransform();
                
		if ( centered ) {
		    scaleAT.translate(pageFormat.getImageableWidth()/2, pageFormat.getImageableHeight()/2);
		}
		scaleAT.scale(scale, scale);
		if ( centered ) {
		    scaleAT.translate(-orginalCanvas.getWidth()/2,-orginalCanvas.getHeight()/2);
		}
		g2dTransform.preConcatenate(scaleAT);
		// The imageable rectangle is narrowed to the scaled canvas and centred. An imageable width
		// of 540 with a scaled canvas width of 400 gives an offset of 70 and a width of 400.
		if ( centered ) {
		    imageableBounds = new Rectangle2D.Double(Math.max(pageFormat.getImageableX(), pageFormat.getImageableX() + (pageFormat.getImageableWidth()-(scale*orginalCanvas.getWidth()))/2),
							     Math.max(pageFormat.getImageableY(), pageFormat.getImageableY() + (pageFormat.getImageableHeight()-(scale*orginalCanvas.getHeight()))/2),
							     Math.min(pageFormat.getImageableWidth(), scale*orginalCanvas.getWidth()),
							     Math.min(pageFormat.getImageableHeight(), scale*orginalCanvas.getHeight()));
		}
		else {
		    imageableBounds = new Rectangle2D.Double(pageFormat.getImageableX(), pageFormat.getImageableY(),Math.min(pageFormat.getImageableWidth(), scale*orginalCanvas.getWidth()),Math.min(pageFormat.getImageableHeight(), scale*orginalCanvas.getHeight()));
		}
	    }
	    // Zoom-to-fit, height and width are cleared so the view draws with the TRANSFORM computed
	    // here.
	    if ( ViewOption.getBooleanOption(viewClone, ViewOption.ZOOM_TO_FIT, false) ) {
		viewClone.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
	    }
	    viewClone.putProperty(ViewOption.ZOOM_TO_HEIGHT, Boolean.FALSE);
	    viewClone.putProperty(ViewOption.ZOOM_TO_WIDTH, Boolean.FALSE);
	    viewClone.putProperty(ViewOption.TRANSFORM, g2dTransform);
            // The clip is widened up by the top banner height and down by the bottom one, so
            // banners outside the imageable area still print.
            Rectangle2D.Double clipBounds = new Rectangle2D.Double(imageableBounds.getX(),imageableBounds.getY()-top,imageableBounds.getWidth(),imageableBounds.getHeight()+top+bottom);
	    pageBounds.put(pageNumber, clipBounds);
	    return pageFormat;
	}
	catch ( Exception ex ) {
	    // Any failure, including invalid margins, is printed and the caller receives null instead
	    // of a PageFormat.
	    ex.printStackTrace();
	}
	return null;
    }


    /**
     * Gets the Printable to be used when printing the specified
     * page of the document.
     *
     * @param pageIndex the zero based page to be printed
     * @return java.awt.print.Printable
     * @exception IndexOutOfBoundsException
     * @see java.awt.print.Pageable
     * @see java.awt.print.Book
     */
    public Printable getPrintable(int pageIndex)
	throws IndexOutOfBoundsException
    {
        // The same single-page redirection and range check as in getPageFormat apply. This object
        // paints every page.
        if ( singlePage) {
            pageIndex = getLastPageIndex()-1;
        }
	if ( !singlePage && pageIndex >= getNumberOfPages() ) {
	    throw new IndexOutOfBoundsException("Page does not exist");
	}
	return this;
    }

    /**
     * Prints the page at the specified index into the specified
     * Graphics context in the specified format.
     * <p>
     * Clipping on the <code>Graphics</code> is set to the drawing bounds
     * of the page being drawn.
     *
     * @param  graphics the current <code>Graphics</code> being printed to
     * @param  pageFormat the format in which the page must be rendered
     * @param  pageIndex the page to be rendered
     * @return {@link java.awt.print.Printable#PAGE_EXISTS}
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
	Graphics2D g2d = (Graphics2D) graphics;
	// In single-page mode the key is the current page itself, which matches getPageFormat's
	// getLastPageIndex()-1+1.
	Integer pageNumber = new Integer(pageIndex+1);
        if ( singlePage ) {
            int n = getLastPageIndex();
            pageNumber = new Integer(n);
        }
	
	// Setup page transform
	DocumentView viewToUse = (DocumentView)pageDocuments.get(pageNumber);
        // The clip from pageBounds is in page coordinates, so it is set before the origin moves to
        // the imageable corner.
        g2d.setClip((Rectangle2D)pageBounds.get(pageNumber));
	g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

	// Paint document
	if ( !printedDocuments.contains(viewToUse) ) {
	    printedDocuments.add(viewToUse);
	}
	if ( viewToUse instanceof Painter ) {

	    // The view is added to the markup only for the duration of its paint call and removed
	    // straight after.
	    document.getMarkup().addComponent(viewToUse);
	    ((Painter)viewToUse).paint(graphics);
	    document.getMarkup().removeComponent(viewToUse);
 
	}
	// Banners are refreshed after painting; PAGE_EXISTS is returned even when no view was stored
	// for the page.
	Banner.refreshBanners(viewToUse);
	return PAGE_EXISTS;
    }
    

}
