package com.alvozo.extra3d.doc3d;

import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.MarkupLookup;
import com.alvozo.cache2.ValidationException;
import com.alvozo.client.EventHandler;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.DocumentHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3d;

/**
 * The client side of a 3D document: it is made on the server around the
 * model data that the 3D converter gives for the file, and sent to the
 * client, where its model view ("model") builds the scene from that data.
 */
public class Doc3D implements Document2, MarkupLookup {

	/** The name of the model view */
	public static final String MODEL = "model";

	/** The model data from the 3D converter; null for the empty document */
	byte[] modelData;
	Map properties;
	transient MarkupManager markupSet;
	transient DocumentHandler handler;
	transient PropertyChangeSupport changeSupport;
	/** The views, by markup */
	transient Map views;
	/** Told when the document is let go (with no view panel) */
	transient Vector eventHandlers;
	/** The origin of the model's space; its creation checks that Java3D is there */
	transient Point3d origin;

	/** An empty document (ViewCafe makes one to find out whether 3D can be shown) */
	public Doc3D() {
		this(null, new HashMap());
	}

	public Doc3D(byte[] modelData, Map properties) {
		this.modelData = modelData;
		this.properties = properties;
		origin = new Point3d();
	}

	public byte[] getModelData() {
		return modelData;
	}

	public boolean hasModel() {
		return modelData != null;
	}

	/**
	 * Whether this is a 2D drawing that comes with a model: the 3D converter
	 * makes a Doc3D from a model file only, whose first view is the model.
	 */
	public boolean is2DDocWithModel() {
		return false;
	}

	/** Whether the model view has built its scene */
	public synchronized boolean isParseDone() {
		if (views == null) {
			return false;
		}
		for (Iterator i = views.values().iterator(); i.hasNext(); ) {
			Layer3D layer = ((Doc3DViewModelMode)i.next()).getLayer3D();
			if (!layer.isLoaded()) {
				return false;
			}
		}
		return !views.isEmpty();
	}

	// event handlers (the model explorer)

	public synchronized void addEventHandler(EventHandler handler) {
		if (eventHandlers == null) {
			eventHandlers = new Vector();
		}
		if (!eventHandlers.contains(handler)) {
			eventHandlers.add(handler);
		}
	}

	public synchronized void removeEventHandler(EventHandler handler) {
		if (eventHandlers != null) {
			eventHandlers.remove(handler);
		}
	}

	// MarkupLookup

	/** The model view's markup; a model file has no 2D projection */
	public Markup findMarkupByName(String markupName) {
		if (MODEL.equals(markupName) && hasModel()) {
			return new ViewMode(MODEL);
		}
		return null;
	}

	// Document2

	public Map getProperties() {
		return properties;
	}

	public Object getProperty(Object key) {
		return properties.get(key);
	}

	public void setProperties(Map map) {
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry)i.next();
			setProperty(e.getKey(), e.getValue());
		}
	}

	public void setProperty(Object key, Object value) {
		properties.put(key, value);
		getChangeSupport().firePropertyChange("documentProperty", null, key);
	}

	/** Sets the property on each view */
	public synchronized void setTransientProperty(Object key, Object value) {
		if (views == null) {
			return;
		}
		for (Iterator i = views.values().iterator(); i.hasNext(); ) {
			((DocumentView)i.next()).putProperty(key, value);
		}
	}

	/** The view of the markup, the same one each time */
	public synchronized DocumentView getMarkupObject(Markup m) throws ValidationException, Exception {
		ViewMode mode = checkMarkup(m);
		if (views == null) {
			views = new HashMap();
		}
		Doc3DViewModelMode view = (Doc3DViewModelMode)views.get(mode);
		if (view == null) {
			view = new Doc3DViewModelMode(this, mode);
			views.put(mode, view);
		}
		return view;
	}

	/** The view of the markup; blocking, it builds the model first */
	public DocumentView loadMarkupObject(Markup m, boolean loadMetadata) throws ValidationException, Exception {
		Doc3DViewModelMode view = (Doc3DViewModelMode)getMarkupObject(m);
		if (loadMetadata) {
			view.getLayer3D().load();
		}
		return view;
	}

	/** A new view, apart from the one kept, with a scene of its own */
	public DocumentView createMarkupObject(Markup m) throws ValidationException, Exception {
		Doc3DViewModelMode view = new Doc3DViewModelMode(this, checkMarkup(m));
		view.getLayer3D().load();
		return view;
	}

	/** The model has a single view, whatever the size */
	public DocumentView loadMarkupObjectAt(Markup m, int zoomSize) throws ValidationException, Exception {
		return loadMarkupObject(m, true);
	}

	ViewMode checkMarkup(Markup m) throws ValidationException {
		if (!(m instanceof ViewMode) || !hasModel()) {
			throw new ValidationException("No such view: " + m);
		}
		return (ViewMode)m;
	}

	/** The view that the markup key names */
	public Markup findMarkup(Layer layer) {
		if (layer instanceof Doc3DViewEssence) {
			return findMarkupByName(layer.getName());
		}
		return null;
	}

	/** A model has no 2D layers */
	public com.alvozo.doc2d.layer.Layer getLayer(String layerName) throws Exception {
		return null;
	}

	public String getEdition() throws Exception {
		Object doctype = properties.get("DocumentType");
		if (doctype == null) {
			return STANDARD;
		}
		return doctype.toString();
	}

	PropertyChangeSupport getChangeSupport() {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		return changeSupport;
	}

	public void addChangeListener(PropertyChangeListener pcl) {
		getChangeSupport().addPropertyChangeListener(pcl);
	}

	public void removeChangeListener(PropertyChangeListener pcl) {
		getChangeSupport().removePropertyChangeListener(pcl);
	}

	/** The scale that the model view shows the model at: pixels per model unit, across and up; null with no view */
	public synchronized double[] getScaleFactors(int targetSize) {
		if (views == null || views.isEmpty()) {
			return null;
		}
		double scale = ((Doc3DViewModelMode)views.values().iterator().next()).getLayer3D().getScale();
		return new double[] { scale, scale };
	}

	public void setMarkupSet(MarkupManager markupSet) {
		this.markupSet = markupSet;
	}

	public MarkupManager getMarkupSet() {
		return markupSet;
	}

	/** Lets go of the views and their scenes; they are built again when asked for */
	public synchronized void reset() {
		if (views != null) {
			for (Iterator i = views.values().iterator(); i.hasNext(); ) {
				((Doc3DViewModelMode)i.next()).getLayer3D().dispose();
			}
			views = null;
		}
	}

	public DocumentHandler getHandler() {
		return handler;
	}

	public void setHandler(DocumentHandler handler) {
		this.handler = handler;
	}

	/** The document's own setting for the name, else the key given */
	public String lookupPreference(String name, String key) {
		Object value = properties.get(name);
		return value != null ? value.toString() : key;
	}

	/** The document is closed: its handlers let go of it, and it of its model */
	public void flush() {
		Vector handlers;
		synchronized (this) {
			handlers = eventHandlers != null ? new Vector(eventHandlers) : new Vector();
		}
		for (Iterator i = handlers.iterator(); i.hasNext(); ) {
			((EventHandler)i.next()).onEvent(null);
		}
		reset();
		eventHandlers = null;
		modelData = null;
	}

	/**
	 * Selects a view of the 3D document by its name ("model").
	 */
	public static class ViewMode extends Markup {

		String name;

		public ViewMode(String name) {
			this.name = name;
		}

		/** 3D markups are drawn on the model */
		public boolean isEditable() {
			return true;
		}

		public boolean equals(Object o) {
			return (o instanceof ViewMode) && ((ViewMode)o).name.equals(name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}
	}
}
