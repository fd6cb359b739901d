/*
 * Remote interface through which a document reaches its producer for properties, load progress,
 * layers and their cached bounds, load cancelling, the document handler, variable lookup and the
 * start-render hook.
 */
package com.alvozo.doc;

import com.alvozo.doc2d.layer.Layer;
import com.alvozo.serverapi.DocumentHandler;

import java.awt.Rectangle;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface DocProducerBase extends Remote {
  Map getProperties() throws Exception,
    RemoteException;

  float getLoadFraction()
      throws Exception, RemoteException;

  Layer getLayer(String layerName)
      throws Exception, RemoteException;

  Rectangle getCachedLayerBounds(String id)
      throws Exception, RemoteException;

  void stopLoad() throws RemoteException;

  DocumentHandler getDocumentHandler() throws
      RemoteException;

  void setDocumentHandler(DocumentHandler dh) throws
      RemoteException;

  /**
   * AbstractDocument.lookupPreference passes its key prefix as str and its default string as
   * varName.
   */
  String resolveVariable(String str, String varName) throws
      RemoteException;

	void setStartDocRender(StartDocumentRender startRender) throws RemoteException;
}
