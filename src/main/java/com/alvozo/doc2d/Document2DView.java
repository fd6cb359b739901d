package com.alvozo.doc2d;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.Renderer;
import com.alvozo.doc.DocumentView;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.util.Status;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The view of one page of a 2D document: it paints the layers of the page on
 * its DrawingCanvas. The page properties (file name, size, type...) are its
 * attributes and the first of its properties.
 */
public class Document2DView extends DocumentView implements Attributed, Cloneable {

	Markup2D markup;

	/** The key of the markups of this page */
	Doc2DViewEssence pageKey;

	Page page;

	/** Page bounds in document units (1200 per inch) */
	Rectangle2D bounds;

	boolean loaded;

	public Document2DView(VectorDocument document, Markup2D markup) throws Exception {
		super(document);
		this.markup = markup;
		int number = markup.getOrdinal();
		pageKey = new Doc2DViewEssence(number);
		page = document.getProducer().getPage(number);
		bounds = document.getProducer().getPageBounds(number);
		viewProperties.putAll(page.getPageContext());
		layers = new Vector();
		canvas = new DrawingCanvas(this);
	}

	/**
	 * Reads the layers of the page, once. The lists are replaced, never
	 * changed, so that a render goes on with the lists it began with.
	 */
	public synchronized void loadLayers() throws Exception {
		if (loaded) {
			return;
		}
		Vector pageLayers = new Vector();
		Map pageLayerMap = new HashMap();
		for (Iterator i = page.getLayerNames().iterator(); i.hasNext(); ) {
			Layer layer = document.getLayer((String)i.next());
			if (layer != null) {
				pageLayers.add(layer);
				pageLayerMap.put(layer.getName2(), layer);
			}
		}
		layers = pageLayers;
		layerMap = pageLayerMap;
		loaded = true;
	}

	public void paintLayers(Graphics graphics, boolean printing) {
		try {
			loadLayers();
		} catch (Exception e) {
			Status.exception("Doc2D", "Render", e);
			return;
		}
		super.paintLayers(graphics, printing);
	}

	public synchronized void invalidate() {
		layers = new Vector();
		layerMap = new HashMap();
		loaded = false;
	}

	public int getCurrentPage() {
		return markup.getOrdinal();
	}

	// Attributed

	public int getSize() {
		return getCurrentPage();
	}

	public Map getAttributes() {
		return page.getPageContext();
	}

	// DocumentView

	/**
	 * The view to print (DocumentPrinter puts the print transform, zoom and
	 * layer options on it and adds the markups to it while it prints): the
	 * same page and canvas, with options, layers, renderers and listeners of
	 * its own; a page not shown yet gets a canvas of its own, which the
	 * printer sizes to the paper.
	 */
	public com.alvozo.cache2.DocumentView getOwner() {
		try {
			Document2DView view = (Document2DView)clone();
			view.viewProperties = new Hashtable(viewProperties);
			view.layers = new Vector(layers);
			view.layerMap = new HashMap(layerMap);
			view.painters = new TreeMap();
			view.changeSupport = new PropertyChangeSupport(view);
			if (canvas.getWidth() == 0 && canvas.getHeight() == 0) view.canvas = new DrawingCanvas(view);
			return view;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public void setPropertyChecked(Object key, Object value) throws DocumentException {
		if (!hasProperty(key)) {
			throw new DocumentException("Property " + key + " does not apply to this page");
		}
		putProperty(key, value);
	}

	public Rectangle2D getBounds() {
		return bounds;
	}

	/** The page with its banners and markups, as it lies on the canvas */
	public Rectangle2D getVisibleBounds() {
		Rectangle2D visible = expandByLayerBounds(expandBounds(getBounds()));
		return getTransform().createTransformedShape(visible).getBounds2D();
	}

	public Markup getCurrentMarkup() {
		return markup;
	}

	public com.alvozo.cache2.Layer findLayer(String name) {
		if (pageKey.getDescription().equals(name)) {
			return pageKey;
		}
		return null;
	}

	public boolean isLayerVisible(com.alvozo.cache2.Layer layer) {
		return pageKey.equals(layer);
	}

	/** Adds the renderer above the others */
	public void addRenderer(Renderer renderer) {
		synchronized (painters) {
			int priority = painters.isEmpty() ? 0 : ((Integer)painters.lastKey()).intValue() + 1;
			addRenderer(renderer, priority);
		}
	}
}
