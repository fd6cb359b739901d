package com.alvozo.extra3d.doc3d;

import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.Painter;
import com.alvozo.cache2.Renderer;
import com.alvozo.cache2.ViewOption;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.extra3d.doc3d.layer.SimpleCanvas3D;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The view of a 3D model ("model" mode): its only layer is the Layer3D that
 * holds the scene, shown on that layer's canvas; the renderers (markups)
 * paint over it. 3D options are the layer's view properties, 3D actions
 * (View3DAction) move its camera.
 */
public class Doc3DViewModelMode implements DocumentView, Painter, Cloneable {

	Doc3D document;
	Doc3D.ViewMode markup;
	/** The key of the markups of this view */
	Doc3DViewEssence viewKey;
	Layer3D layer;
	List layers;
	Map viewProperties = new Hashtable();
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	TreeMap painters = new TreeMap();
	/** The view whose renderers paint over the canvas: this one, also for the views printed from it */
	Doc3DViewModelMode shown = this;

	public Doc3DViewModelMode(Doc3D document, Doc3D.ViewMode markup) {
		this.document = document;
		this.markup = markup;
		viewKey = new Doc3DViewEssence(markup.toString());
		layer = new Layer3D(document.getModelData());
		layers = new Vector();
		layers.add(layer);
		// a model has no 2D layers to print
		viewProperties.put(ViewOption.LAYERS, new String[0]);
	}

	public Layer3D getLayer3D() {
		return layer;
	}

	/**
	 * The view to print (DocumentPrinter puts the print transform and zoom on
	 * it and adds the markups to it while it prints): the same scene and
	 * canvas, with options, renderers and listeners of its own.
	 */
	public DocumentView getOwner() {
		try {
			Doc3DViewModelMode view = (Doc3DViewModelMode)clone();
			view.viewProperties = new Hashtable(viewProperties);
			view.painters = new TreeMap();
			view.changeSupport = new PropertyChangeSupport(view);
			return view;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public Document2 getDocument() {
		return document;
	}

	public Markup getCurrentMarkup() {
		return markup;
	}

	public boolean isLayerVisible(Layer key) {
		return viewKey.equals(key);
	}

	public Layer findLayer(String name) {
		if (viewKey.getDescription().equals(name)) {
			return viewKey;
		}
		return null;
	}

	/** The canvas of the model, the markups painted over it */
	public Component getComponent() {
		SimpleCanvas3D canvas = layer.getModelModeCanvas();
		canvas.setOverlay(shown);
		return canvas;
	}

	/** Markups of a model are placed by their 3D points, not by a 2D transform */
	public AffineTransform getTransform() {
		return new AffineTransform();
	}

	/** The area of the canvas */
	public Rectangle2D getBounds() {
		Component canvas = layer.pickingAllowed() ? getComponent() : null;
		if (canvas == null) {
			return new Rectangle2D.Double();
		}
		return new Rectangle2D.Double(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public Rectangle2D getVisibleBounds() {
		return getBounds();
	}

	public void addRenderer(Renderer renderer, int priority) {
		synchronized (painters) {
			painters.put(new Integer(priority), renderer);
		}
	}

	/** Adds the renderer above the others */
	public void addRenderer(Renderer renderer) {
		synchronized (painters) {
			int priority = painters.isEmpty() ? 0 : ((Integer)painters.lastKey()).intValue() + 1;
			addRenderer(renderer, priority);
		}
	}

	public void removeRenderer(Renderer renderer) {
		synchronized (painters) {
			for (Iterator it = painters.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry)it.next();
				if (entry.getValue() == renderer) {
					it.remove();
					return;
				}
			}
		}
	}

	/** Actions are carried out, not kept */
	public boolean hasProperty(Object key) {
		return !(key instanceof View3DAction);
	}

	public void putProperty(Object key, Object value) {
		if (key instanceof View3DProperty) {
			layer.setViewProperty(key, value);
		} else {
			viewProperties.put(key, value);
		}
		changeSupport.firePropertyChange("viewProperty", null, key);
	}

	public void setProperties(Map props) {
		for (Iterator i = props.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry)i.next();
			putProperty(entry.getKey(), entry.getValue());
		}
	}

	public void mergeProperties(Map props) {
		setProperties(props);
	}

	public Map getProperties() {
		return viewProperties;
	}

	public Object getProperty(Object key) {
		if (key instanceof View3DProperty) {
			return layer.getViewProperty(key);
		}
		if (viewProperties.containsKey(key)) {
			return viewProperties.get(key);
		}
		return document.getProperty(key);
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/** Paints the renderers (the markups); the model is drawn by its canvas */
	public void paintTo(Graphics g, boolean printing) {
		Graphics2D g2d = (Graphics2D)g;
		synchronized (painters) {
			for (Iterator it = painters.values().iterator(); it.hasNext(); ) {
				Renderer rend = (Renderer)it.next();
				rend.setSelectable(printing);
				rend.paint(g2d, this);
				rend.setSelectable(false);
			}
		}
	}

	/** Prints the model as its canvas shows it on the screen, through the print transform (DocumentPrinter) */
	public void paint(Graphics g) {
		Component canvas = getComponent();
		Graphics2D g2d = (Graphics2D)g.create();
		g2d.transform((AffineTransform)getProperty(ViewOption.TRANSFORM));
		try {
			g2d.drawImage(new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize())), 0, 0, null);
		} catch (AWTException e) {
			e.printStackTrace();
		}
		g2d.dispose();
	}

	public List getLayers() {
		return layers;
	}

	/** The scene stays; the canvas draws it again */
	public void invalidate() {
		if (layer.pickingAllowed()) {
			getComponent().repaint();
		}
	}

	/** Sets a 3D option, or carries out a 3D action on the camera */
	public void setPropertyChecked(Object key, Object value) throws DocumentException {
		if (key instanceof View3DAction) {
			if (!layer.isLoaded()) {
				throw new DocumentException("The model is not loaded");
			}
			try {
				layer.applyAction(key, value);
			} catch (RuntimeException e) {
				throw new DocumentException(e.toString());
			}
			changeSupport.firePropertyChange("viewAction", null, key);
			return;
		}
		putProperty(key, value);
	}
}
