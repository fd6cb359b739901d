/*
 * Client-side RMI proxy for a remote 2D document producer. Each interface method packs its
 * arguments into an Object array and hands them to the inherited RemoteRef, together with a cached
 * reflective Method and a fixed long hash, then casts the returned object back to the declared
 * type. The Method objects are resolved once in the static initializer, which lazily loads the
 * declaring interfaces and parameter classes and caches them in static Class fields. Methods whose
 * signature allows Exception let every failure from invoke pass straight through. Those that
 * declare only RemoteException rethrow runtime and remote failures unchanged and wrap any other
 * checked exception.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.Doc2DProducer;
import com.alvozo.doc2d.Page;
import com.alvozo.doc2d.layer.raster.JpegTile;
import com.alvozo.serverapi.DocumentHandler;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class Doc2DProducerImpl_Stub extends RemoteStub implements Doc2DProducer, Remote {
   /**
    * Java serialization compares this value when a stub is deserialized, and a mismatch makes
    * reading fail with InvalidClassException, so it must stay equal on both ends.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Each handle is passed to RemoteRef.invoke to name the remote operation being called; all stay
    * null until the static block below fills them in.
    */
   private static Method $method_getCachedLayerBounds_0;
   private static Method $method_getDocumentHandler_1;
   private static Method $method_getFirstPages_2;
   private static Method $method_getLayer_3;
   private static Method $method_getLoadFraction_4;
   private static Method $method_getPage_5;
   private static Method $method_getPageBounds_6;
   private static Method $method_getPageCount_7;
   private static Method $method_getPageResolution_8;
   private static Method $method_getPageThumbnail_9;
   private static Method $method_getProperties_10;
   private static Method $method_getThumbnailLabel_11;
   private static Method $method_isVariablePage_12;
   private static Method $method_isVector_13;
   private static Method $method_loadAllTiles_14;
   private static Method $method_resolveVariable_15;
   private static Method $method_setDocumentHandler_16;
   private static Method $method_setStartDocRender_17;
   private static Method $method_stopLoad_18;
   /**
    * The static initializer fills these Class objects on first use, so each declaring interface or
    * parameter type goes through loadClass at most once.
    */
   static Class docProducerBaseClass;
   static Class stringClass;
   static Class doc2DProducerClass;
   static Class documentHandlerClass;
   static Class startDocRenderClass;

   public Rectangle getCachedLayerBounds(String name) throws Exception, RemoteException {
      // The long is the method hash the server uses to pick the operation; it must match the hash
      // of the same signature on the server side, so changing the interface method means changing
      // it here too.
      Object result = this.ref.invoke(this, $method_getCachedLayerBounds_0, new Object[]{name}, -4407047156539362527L);
      return (Rectangle)result;
   }

   public DocumentHandler getDocumentHandler() throws RemoteException {
      try {
         // A null argument array is passed for methods that take no parameters.
         Object result = this.ref.invoke(this, $method_getDocumentHandler_1, null, -8948948654843895028L);
         return (DocumentHandler)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public int[] getFirstPages() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getFirstPages_2, null, -5700839234153791462L);
      return (int[])result;
   }

   public com.alvozo.doc2d.layer.Layer getLayer(String name) throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getLayer_3, new Object[]{name}, -2518375733143229742L);
      return (com.alvozo.doc2d.layer.Layer)result;
   }

   public float getLoadFraction() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getLoadFraction_4, null, -6691022855169491536L);
      // invoke returns a boxed Float, and unboxing a null result would throw NullPointerException.
      return (Float)result;
   }

   public Page getPage(int pageIndex) throws Exception, RemoteException {
      // The primitive index must be boxed to fit the Object array; the Method records the
      // parameter as int.
      Object result = this.ref.invoke(this, $method_getPage_5, new Object[]{new Integer(pageIndex)}, 8385771626055369390L);
      return (Page)result;
   }

   public Rectangle2D getPageBounds(int pageIndex) throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getPageBounds_6, new Object[]{new Integer(pageIndex)}, -6110930549222252105L);
      return (Rectangle2D)result;
   }

   public int getPageCount() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getPageCount_7, null, 1232629749901526494L);
      return (Integer)result;
   }

   public double[] getPageResolution(int pageIndex) throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getPageResolution_8, new Object[]{new Integer(pageIndex)}, 6674392926740288523L);
      return (double[])result;
   }

   public JpegTile getPageThumbnail(int pageIndex, int thumbnailSize) throws Exception, RemoteException {
      // Arguments keep the order of the remote signature: page index first, then thumbnail size.
      Object result = this.ref.invoke(this, $method_getPageThumbnail_9, new Object[]{new Integer(pageIndex), new Integer(thumbnailSize)}, 5430259012746903334L);
      return (JpegTile)result;
   }

   public Map getProperties() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getProperties_10, null, -1106738996309419255L);
      return (Map)result;
   }

   public String getThumbnailLabel(int pageIndex) throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_getThumbnailLabel_11, new Object[]{new Integer(pageIndex)}, -3607619651035609360L);
      return (String)result;
   }

   public boolean isVariablePage() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_isVariablePage_12, null, -3751975617211016562L);
      return (Boolean)result;
   }

   public boolean isVector() throws Exception, RemoteException {
      Object result = this.ref.invoke(this, $method_isVector_13, null, 8640443085512248367L);
      return (Boolean)result;
   }

   public void loadAllTiles() throws Exception, RemoteException {
      // The returned object is discarded, so only a thrown exception tells the caller that the
      // call failed.
      this.ref.invoke(this, $method_loadAllTiles_14, null, 163880859397935951L);
   }

   public String resolveVariable(String name, String context) throws RemoteException {
      try {
         // Both strings travel in parameter order, name then context, matching the two String
         // parameters looked up for resolveVariable.
         Object result = this.ref.invoke(this, $method_resolveVariable_15, new Object[]{name, context}, 2081984144651175715L);
         return (String)result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setDocumentHandler(DocumentHandler handler) throws RemoteException {
      try {
         // The handler is marshalled by normal RMI argument rules: an exported remote object goes
         // as a reference, other serializable objects as a copy.
         this.ref.invoke(this, $method_setDocumentHandler_16, new Object[]{handler}, -4433732520699928357L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setStartDocRender(com.alvozo.doc.StartDocumentRender startDocRender) throws RemoteException {
      try {
         this.ref.invoke(this, $method_setStartDocRender_17, new Object[]{startDocRender}, 4036962078071241191L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void stopLoad() throws RemoteException {
      try {
         this.ref.invoke(this, $method_stopLoad_18, null, 3805422461078247485L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * The RMI runtime builds the stub with the reference to the exported server object, and every
    * call in this class goes through that reference.
    */
   public Doc2DProducerImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Turns a missing class into NoClassDefFoundError so the failure can leave the static
    * initializer, which cannot throw checked exceptions.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Resolves the remote interface methods once for all stub instances.
   static {
      // getMethod is called on the interface that declares each operation. Operations common to
      // producers come from DocProducerBase, and the 2D-specific ones come from Doc2DProducer.
      try {
         $method_getCachedLayerBounds_0 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("getCachedLayerBounds", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
         $method_getDocumentHandler_1 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("getDocumentHandler");
         $method_getFirstPages_2 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getFirstPages");
         $method_getLayer_3 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("getLayer", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
         $method_getLoadFraction_4 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("getLoadFraction");
         // Integer.TYPE is the primitive int class, so this finds getPage(int) rather than a
         // method taking Integer.
         $method_getPage_5 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getPage", Integer.TYPE);
         $method_getPageBounds_6 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getPageBounds", Integer.TYPE);
         $method_getPageCount_7 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getPageCount");
         $method_getPageResolution_8 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getPageResolution", Integer.TYPE);
         $method_getPageThumbnail_9 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getPageThumbnail", Integer.TYPE, Integer.TYPE);
         $method_getProperties_10 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("getProperties");
         $method_getThumbnailLabel_11 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("getThumbnailLabel", Integer.TYPE);
         $method_isVariablePage_12 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("isVariablePage");
         $method_isVector_13 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("isVector");
         $method_loadAllTiles_14 = (doc2DProducerClass != null ? doc2DProducerClass : (doc2DProducerClass = loadClass("com.alvozo.doc2d.Doc2DProducer"))).getMethod("loadAllTiles");
         $method_resolveVariable_15 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("resolveVariable", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")));
         $method_setDocumentHandler_16 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("setDocumentHandler", documentHandlerClass != null ? documentHandlerClass : (documentHandlerClass = loadClass("com.alvozo.serverapi.DocumentHandler")));
         $method_setStartDocRender_17 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("setStartDocRender", startDocRenderClass != null ? startDocRenderClass : (startDocRenderClass = loadClass("com.alvozo.doc.StartDocumentRender")));
         $method_stopLoad_18 = (docProducerBaseClass != null ? docProducerBaseClass : (docProducerBaseClass = loadClass("com.alvozo.doc.DocProducerBase"))).getMethod("stopLoad");
      } catch (NoSuchMethodException e) {
         // A missing method aborts class initialization, and any later use of the stub class then
         // fails with NoClassDefFoundError instead of failing at call time.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
