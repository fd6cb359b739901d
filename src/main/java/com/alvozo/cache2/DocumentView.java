/*
 * Declares a view onto a Document2 that exposes its current markup, layers and their visibility,
 * an AWT component, a transform with full and visible bounds, a list of Renderer objects added and
 * removed by reference, and a property map with change listeners. A view can report an owner view
 * through getOwner.
 */
package com.alvozo.cache2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

public interface DocumentView{
	public DocumentView getOwner();
	public Document2 getDocument();
	public Markup getCurrentMarkup();
	public boolean isLayerVisible(Layer layer);
	public Layer findLayer(String name);
	public Component getComponent();
	public AffineTransform getTransform();
	public Rectangle2D getBounds();
	public Rectangle2D getVisibleBounds();
	public void addRenderer(Renderer rem, int index);
	public void addRenderer(Renderer rend);
	public void removeRenderer(Renderer renderer);
	public boolean hasProperty(Object key);
	public void putProperty(Object key, Object value);
	public void setProperties(Map props);	
	public void mergeProperties(Map props);	
	public Map getProperties();
	public Object getProperty(Object propertyName);	
	public void addChangeListener(PropertyChangeListener listener);	
	public void removeChangeListener(PropertyChangeListener listener);
	public void paintTo(Graphics g, boolean erase);	
	public List getLayers();	
	public void invalidate();
	/**
	 * Unlike putProperty, this can reject a value by throwing the checked DocumentException, so
	 * callers must handle that failure.
	 */
	public void setPropertyChecked(Object propertyName, Object propertyValue) throws DocumentException;
}
