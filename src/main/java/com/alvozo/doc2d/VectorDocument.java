package com.alvozo.doc2d;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.PageList;
import com.alvozo.cache2.ValidationException;
import com.alvozo.doc.AbstractDocument;
import com.alvozo.doc.StartDocumentRender;

import java.util.Hashtable;
import java.util.Map;

/**
 * The client side of a 2D document: it is created on the server around the
 * document's producer and sent to the client, where it hands out the pages
 * (Markup2D) and their views (Document2DView), reading pages and layers
 * from the producer.
 */
public class VectorDocument extends AbstractDocument implements PageList {

	public VectorDocument(Doc2DProducer producer, Map props) throws Exception {
		super(producer, props);
		// the layers the producer sends resolve their render marker to this one
		StartDocumentRender render = new StartDocumentRender();
		setStartRender(render);
		producer.setStartDocRender(render);
	}

	public Doc2DProducer getProducer() {
		return (Doc2DProducer)docProducer;
	}

	/**
	 * The number of pages of each file of the document.
	 */
	public int[] getPageCounts() throws Exception {
		int[] firstPages = getProducer().getFirstPages();
		int[] counts = new int[firstPages.length];
		for (int i = 0; i < firstPages.length; i++) {
			int next = (i + 1 < firstPages.length) ? firstPages[i + 1] : getPageCount() + 1;
			counts[i] = next - firstPages[i];
		}
		return counts;
	}

	public boolean isVector() throws Exception {
		return getProducer().isVector();
	}

	// PageList

	public Markup getMarkup(int i) {
		return new Markup2D(i);
	}

	public int getPageCount() throws Exception {
		return getProducer().getPageCount();
	}

	public boolean isVisible(int i) throws Exception {
		return i >= 1 && i <= getPageCount();
	}

	public boolean hasNext() throws Exception {
		return getProducer().isVariablePage();
	}

	/** Drops the view kept for the page */
	public synchronized void removeAt(int page) {
		if (listeners != null) {
			listeners.remove(getMarkup(page));
		}
	}

	/** Pages are numbered from 1 */
	public int getIndex() {
		return 1;
	}

	// Document2

	/**
	 * The view of the page, the same one each time; its layers load when
	 * it first paints.
	 */
	public synchronized DocumentView getMarkupObject(Markup markup) throws Exception, ValidationException {
		Markup2D page = checkPage(markup);
		if (listeners == null) {
			listeners = new Hashtable();
		}
		Document2DView view = (Document2DView)listeners.get(page);
		if (view == null) {
			view = new Document2DView(this, page);
			listeners.put(page, view);
		}
		return view;
	}

	public DocumentView loadMarkupObject(Markup markup, boolean blocking) throws Exception, ValidationException {
		Document2DView view = (Document2DView)getMarkupObject(markup);
		if (blocking) {
			view.loadLayers();
		}
		return view;
	}

	/** A new view of the page, apart from the one kept (e.g. to print it) */
	public DocumentView createMarkupObject(Markup markup) throws Exception, ValidationException {
		Document2DView view = new Document2DView(this, checkPage(markup));
		view.loadLayers();
		return view;
	}

	/** A page has a single view, whatever the index */
	public DocumentView loadMarkupObjectAt(Markup markup, int index) throws Exception, ValidationException {
		return loadMarkupObject(markup, true);
	}

	Markup2D checkPage(Markup markup) throws Exception {
		if (!(markup instanceof Markup2D) || !isVisible(((Markup2D)markup).getOrdinal())) {
			throw new ValidationException("No such page: " + markup);
		}
		return (Markup2D)markup;
	}

	/** The page that the 2D view key names */
	public Markup findMarkup(Layer layer) {
		if (layer instanceof Doc2DViewEssence) {
			return getMarkup(layer.getIndex());
		}
		return null;
	}

	/** The resolution of the page (dots per inch, x and y) */
	public double[] getScaleFactors(int page) {
		try {
			return getProducer().getPageResolution(page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
