/*
 * Declares the contract for a serializable document that holds a property map, builds or loads
 * DocumentView objects for a given Markup, resolves markups and layers, and reports changes to
 * PropertyChangeListener objects. Because the interface extends Serializable, implementations and
 * their non-transient state must be serializable for serialization to succeed. The markup loaders
 * declare both ValidationException and plain Exception, so callers must handle any checked
 * exception.
 */
package com.alvozo.cache2;

import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.DocumentHandler;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Map;

public interface Document2 extends Serializable {
    public static final String TECHNICAL = "Technical";
    public static final String STANDARD  = "Standard";


	public Map getProperties();
    public Object getProperty(Object key) ;
    public void setProperties(Map properties) ;
    public void setProperty(Object key, Object newValue) ;
    public void setTransientProperty(Object key, Object newValue) ;
	
	public DocumentView getMarkupObject(Markup m) throws ValidationException,Exception;
	public DocumentView loadMarkupObject(Markup m, boolean loadMetadata) throws ValidationException,Exception;
	public DocumentView createMarkupObject(Markup m) throws ValidationException,Exception;
    public DocumentView loadMarkupObjectAt(Markup m, int zoomSize) throws ValidationException,Exception;
	
	public Markup findMarkup(Layer layer);
    /**
     * Unlike findMarkup, this returns the layer type from the doc2d layer package rather than
     * cache2.Layer, and it may throw.
     */
    public com.alvozo.doc2d.layer.Layer getLayer(String layerName) throws Exception;
    public String getEdition() throws Exception;
	
	public void addChangeListener(PropertyChangeListener pcl);
	public void removeChangeListener(PropertyChangeListener pcl);
	
	public double[] getScaleFactors(int targetSize);	
	public void setMarkupSet(MarkupManager markupSet);
	public MarkupManager getMarkupSet();
    public void reset();		
	public DocumentHandler getHandler();
    public void setHandler(DocumentHandler handler);
    public String lookupPreference(String name, String key);       
    public void flush() ;    
}
