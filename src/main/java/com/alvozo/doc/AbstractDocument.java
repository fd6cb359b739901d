/*
 * Base for documents whose layers and settings come from a remote DocProducerBase. Properties live
 * in a shared map: setProperty updates it, tells each registered DocumentView to repaint and then
 * fires a change event, while transient properties go only to the views. Layers are fetched from
 * the producer once and then served from a per-document cache. A static registry maps long keys to
 * StartDocumentRender hooks, and a document runs the hook it was given through invokeStartRender.
 */
package com.alvozo.doc;

import com.alvozo.banner.Banner;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.Layer;
import com.alvozo.cache2.Markup;
import com.alvozo.cache2.ValidationException;
import com.alvozo.markup.MarkupManager;
import com.alvozo.serverapi.DocumentHandler;
import com.alvozo.util.Status;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractDocument
    implements Document2 {
  protected DocProducerBase docProducer;

  PropertyChangeSupport changeSupport;
  protected Map properties;
  /**
   * Keyed by layer name and created on the first getLayer call; flush sets it to null, and the
   * next getLayer builds a new one.
   */
  protected transient Map layerCache;
  public transient Map listeners;
  protected transient Map pendingMap;
  MarkupManager markup = null;
  protected StartDocumentRender startRender;
  /**
   * Shared by every document in the JVM and keyed by a boxed long; a key can be registered only
   * once.
   */
  static HashMap startRenders = new HashMap();

  public AbstractDocument() {

  }

  public AbstractDocument(DocProducerBase docProducer, Map props) throws
      Exception {
    // The caller's map is kept by reference, not copied, so the banner entries added below also
    // show up in getProperties.
    properties = props;
    this.docProducer = docProducer;

    Vector<Banner> banners = Banner.loadBanners(props);
    // Each banner is stored under its own toKey(), so a banner key that matches an existing
    // property replaces that property.
    for (Banner b : banners) {
      props.put(b.toKey(), b);
    }

    changeSupport = new PropertyChangeSupport(this);

  }


  public abstract com.alvozo.cache2.DocumentView getMarkupObject(Markup markup) throws Exception,
      ValidationException;

  public abstract com.alvozo.cache2.DocumentView loadMarkupObject(Markup markup,
                                                boolean blocking) throws
      Exception, ValidationException;

  public abstract com.alvozo.cache2.DocumentView createMarkupObject(Markup markup) throws
      Exception, ValidationException;

  public abstract com.alvozo.cache2.DocumentView loadMarkupObjectAt(Markup markup,
                                                  int scale) throws Exception,
      ValidationException;

  public abstract Markup findMarkup(Layer layer);

  public abstract double[] getScaleFactors(int lod);

  public static void registerStartRender(long key,
                                         StartDocumentRender startRender) throws
      Exception {
		Long l = new Long(key);
		// A duplicate key throws and leaves the first registration in place.
		if(startRenders.containsKey(l)){
			throw new Exception("A StartDocRender with the key " + key + " is already in the Map");
		}
		startRenders.put(l,startRender);
  }
  public static StartDocumentRender getStartRender(long key) {
    Long l = new Long(key);
    // Returns null both when the key is absent and when its value is not a StartDocumentRender.
    if(!startRenders.containsKey(l)) {
	    return null;
    }

    Object o = startRenders.get(l);
    if(o instanceof StartDocumentRender) {
	    return (StartDocumentRender) o;
    }
    return null;
  }

  public void setStartRender(StartDocumentRender startRender){
	  this.startRender = startRender;
  }

  public void invokeStartRender(){
	  if(startRender != null){
		  startRender.activate();
	  }
  }

  public void reset() {
    try {
      // A RemoteException is swallowed, so reset never throws.
      docProducer.stopLoad();
    }
    catch (RemoteException e) {}
  }

  public com.alvozo.doc2d.layer.Layer getLayer(String layerName) throws Exception {

    //if already in cache
    if (layerCache == null) {
      layerCache = new HashMap();
    }
    com.alvozo.doc2d.layer.Layer layer = (com.alvozo.doc2d.layer.Layer)layerCache.get(layerName);
    // A cache hit returns without contacting the producer; a null from the producer is not cached,
    // so the next call asks again.
    if (layer != null) {
      return layer;
    }

    //retrieve layer from server

    Status.update("DocBase",2,"GetLayer");
    layer = docProducer.getLayer(layerName);
    if (layer == null) {
      return null;
    }

    // Cached layers start their loader and take their bounds from the producer's cached bounds
    // before they are stored.
    if (layer.isCached()) {
      layer.startLoader();
      layer.setBoundsFrom(docProducer.getCachedLayerBounds(layerName));
    }
    layerCache.put(layerName, layer);

    return layer;
  }

  public String lookupPreference(String keyPrefix, String defaultString) {
    try {
      return docProducer.resolveVariable(keyPrefix, defaultString);
    }
    catch (RemoteException ex) {
      // On a RemoteException the result is null, not defaultString.
      ex.printStackTrace();
    }
    return null;
  }

  public Map getProperties() {
    return properties;
  }

  public Object getProperty(Object key) {
    return properties.get(key);
  }

  public void setProperties(Map map) {
    // Each entry goes through setProperty, so every entry causes its own repaints and change
    // event, and a null value removes its key.
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry)it.next();
      setProperty(e.getKey(), e.getValue());
    }

  }

  public void setProperty(Object key, Object value) {
    // A null value means remove, so a property can never hold null.
    if (value == null) properties.remove(key); else properties.put(key, value);
    if (listeners != null) {
      for (Object o : listeners.values()) {
        // Only values that are DocumentView instances repaint; any other listener values are
        // skipped.
        if (o instanceof DocumentView) {
          DocumentView view = (DocumentView)o;
          view.repaintCanvas(key, value);
        }
      }
    }

		// The event name is always "documentProperty" and the key is passed as the new value, so
		// listeners learn which key changed but not its value.
		changeSupport.firePropertyChange("documentProperty",null,key);

  }

  /**
   * The value is not stored in properties and fires no event; each listener value only gets it
   * through putProperty.
   */
  public void setTransientProperty(Object key, Object value) {

    if(listeners == null){
      return;
    }

    for(com.alvozo.cache2.DocumentView markupObject : (Collection<com.alvozo.cache2.DocumentView>)listeners.values()){
      markupObject.putProperty(key,value);
    }
  }

  public void addChangeListener(PropertyChangeListener listener) {
     changeSupport.addPropertyChangeListener(listener);

  }

  public void removeChangeListener( PropertyChangeListener listener ) {
      changeSupport.removePropertyChangeListener( listener );
  }

  public void setMarkupSet(MarkupManager markupSet) {
    markup = markupSet;
  }

  public MarkupManager getMarkupSet() {
    return markup;
  }

  public DocumentHandler getHandler() {
    try {
      return docProducer.getDocumentHandler();
    }
    catch (RemoteException e) {
      e.printStackTrace();
    }

    return null;
  }

  public void setHandler(DocumentHandler handler) {
    try {
      docProducer.setDocumentHandler(handler);
    }
    catch (RemoteException e) {
      e.printStackTrace();
    }
  }

	public String getEdition(){
		// A missing "DocumentType" gives "Standard"; any other value is turned into a string with
		// toString().
		Object doctype = properties.get("DocumentType");
		if(doctype == null){
			return "Standard";
		}
		return doctype.toString();
	}


  public void flush() {
    docProducer = null;
		layerCache = null;

  }

}
