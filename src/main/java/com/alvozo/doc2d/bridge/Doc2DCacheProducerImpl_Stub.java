/*
 * Client-side proxy that forwards each Doc2DProducer call over Java RMI to a remote object through
 * the RemoteRef it is built with. A static initializer resolves a reflective Method for every
 * remote operation once per class load, looking some up on com.alvozo.doc.DocProducerBase and
 * others on Doc2DProducer. Each proxy method passes its Method, its boxed arguments and a fixed
 * long hash to RemoteRef.invoke, then casts or unboxes the returned Object. Methods declared to
 * throw Exception let any failure pass straight through. The rest rethrow runtime and remote
 * exceptions and wrap other checked ones in UnexpectedException.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.Doc2DProducer;
import com.alvozo.doc2d.Page;
import com.alvozo.doc2d.layer.Layer;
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

/**
 * Holds no state of its own besides the inherited remote reference set by the constructor.
 * Extending RemoteStub makes the stub serialize as that reference, so it can be passed to other
 * processes and still reach the same server object.
 */
public final class Doc2DCacheProducerImpl_Stub
  extends RemoteStub
  implements Doc2DProducer, Remote
{
  /**
   * Fixed serialization version for this stub class; if the two sides disagree on it,
   * deserializing the stub fails with InvalidClassException.
   */
  private static final long serialVersionUID = 2;
  /**
   * These Method handles are filled once by the static initializer and shared by all instances.
   * The numeric suffix only keeps the names distinct; the lookup name and parameter types in the
   * initializer are what bind each handle to an operation.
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
   * Class caches filled lazily through class$. Each is checked for null before loading, so a type
   * used in several lookups, such as String or DocProducerBase, is loaded by name only once.
   */
  static Class class$com$alvozo$doc$DocProducerBase;
  static Class class$java$lang$String;
  static Class class$com$alvozo$doc2d$Doc2DProducer;
  static Class class$com$alvozo$serverapi$DocumentHandler;
  /**
   * Holds the Class loaded from com.alvozo.doc.StartDocumentRender, the parameter type of
   * setStartDocRender.
   */
  static Class class$com$alvozo$doc$d;
  
  static
  {
    try
    {
      // getMethod finds only public methods, including inherited ones, so each name and parameter
      // list here must match a public declaration on the named type. A mismatch raises
      // NoSuchMethodException and aborts the whole initializer.
      $method_getCachedLayerBounds_0 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("getCachedLayerBounds", new Class[] { class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String });
      
      // An empty Class array selects the no-argument overload.
      $method_getDocumentHandler_1 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("getDocumentHandler", new Class[0]);
      
      $method_getFirstPages_2 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getFirstPages", new Class[0]);
      
      $method_getLayer_3 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("getLayer", new Class[] { class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String });
      
      $method_getLoadFraction_4 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("getLoadFraction", new Class[0]);
      
      // Integer.TYPE is the primitive int class, so this binds getPage(int) and not an overload
      // taking Integer.
      $method_getPage_5 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getPage", new Class[] { Integer.TYPE });
      
      $method_getPageBounds_6 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getPageBounds", new Class[] { Integer.TYPE });
      
      $method_getPageCount_7 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getPageCount", new Class[0]);
      
      $method_getPageResolution_8 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getPageResolution", new Class[] { Integer.TYPE });
      
      $method_getPageThumbnail_9 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getPageThumbnail", new Class[] { Integer.TYPE, Integer.TYPE });
      
      $method_getProperties_10 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("getProperties", new Class[0]);
      
      $method_getThumbnailLabel_11 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("getThumbnailLabel", new Class[] { Integer.TYPE });
      
      $method_isVariablePage_12 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("isVariablePage", new Class[0]);
      
      $method_isVector_13 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("isVector", new Class[0]);
      
      $method_loadAllTiles_14 = (class$com$alvozo$doc2d$Doc2DProducer == null ? (class$com$alvozo$doc2d$Doc2DProducer = class$("com.alvozo.doc2d.Doc2DProducer")) : class$com$alvozo$doc2d$Doc2DProducer).getMethod("loadAllTiles", new Class[0]);
      
      // Two String parameters, in the same order, name then context, that resolveVariable packs
      // into its argument array.
      $method_resolveVariable_15 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("resolveVariable", new Class[] { class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String, class$java$lang$String == null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String });
      
      $method_setDocumentHandler_16 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("setDocumentHandler", new Class[] { class$com$alvozo$serverapi$DocumentHandler == null ? (class$com$alvozo$serverapi$DocumentHandler = class$("com.alvozo.serverapi.DocumentHandler")) : class$com$alvozo$serverapi$DocumentHandler });
      
      $method_setStartDocRender_17 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("setStartDocRender", new Class[] { class$com$alvozo$doc$d == null ? (class$com$alvozo$doc$d = class$("com.alvozo.doc.StartDocumentRender")) : class$com$alvozo$doc$d });
      
      $method_stopLoad_18 = (class$com$alvozo$doc$DocProducerBase == null ? (class$com$alvozo$doc$DocProducerBase = class$("com.alvozo.doc.DocProducerBase")) : class$com$alvozo$doc$DocProducerBase).getMethod("stopLoad", new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      // Rethrown as an Error because a static initializer may not throw checked exceptions. The
      // class then fails to initialize, and any later attempt to use it raises
      // NoClassDefFoundError.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }
  
  /**
   * Takes the reference to the exported remote object; every call below goes through it.
   */
  public Doc2DCacheProducerImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }
  
  public Rectangle getCachedLayerBounds(String layerName)
    throws Exception, RemoteException
  {
    // invoke marshals the argument array, sends it with the hash, and blocks until the reply
    // arrives. Because this method declares Exception, any exception reported by invoke reaches
    // the caller unchanged.
    return (Rectangle)this.ref.invoke(this, $method_getCachedLayerBounds_0, new Object[] { layerName }, -4407047156539362527L);
  }
  
  public DocumentHandler getDocumentHandler()
    throws RemoteException
  {
    try
    {
      // No-argument calls pass null instead of an empty argument array.
      Object result = this.ref.invoke(this, $method_getDocumentHandler_1, null, -8948948654843895028L);
      
      return (DocumentHandler)result;
    }
    catch (RuntimeException e)
    {
      // Rethrown unchanged so runtime failures keep their type.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // getDocumentHandler declares only RemoteException, so any other checked exception is
      // wrapped. The catch order matters: RuntimeException and RemoteException are both subclasses
      // of Exception and would otherwise be wrapped too.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public int[] getFirstPages()
    throws Exception, RemoteException
  {
    return (int[])this.ref.invoke(this, $method_getFirstPages_2, null, -5700839234153791462L);
  }
  
  public Layer getLayer(String layerName)
    throws Exception, RemoteException
  {
    return (Layer)this.ref.invoke(this, $method_getLayer_3, new Object[] { layerName }, -2518375733143229742L);
  }
  
  public float getLoadFraction()
    throws Exception, RemoteException
  {
    // Primitive results come back boxed. The Float is unboxed here, so a null reply would raise
    // NullPointerException.
    return ((Float)this.ref.invoke(this, $method_getLoadFraction_4, null, -6691022855169491536L)).floatValue();
  }
  
  public Page getPage(int pageIndex)
    throws Exception, RemoteException
  {
    // The int is boxed because the argument array holds Objects. It is marshalled according to the
    // int parameter type recorded in the Method.
    return (Page)this.ref.invoke(this, $method_getPage_5, new Object[] { new Integer(pageIndex) }, 8385771626055369390L);
  }
  
  public Rectangle2D getPageBounds(int pageIndex)
    throws Exception, RemoteException
  {
    return (Rectangle2D)this.ref.invoke(this, $method_getPageBounds_6, new Object[] { new Integer(pageIndex) }, -6110930549222252105L);
  }
  
  public int getPageCount()
    throws Exception, RemoteException
  {
    // Unboxes the Integer reply to the primitive page count.
    return ((Integer)this.ref.invoke(this, $method_getPageCount_7, null, 1232629749901526494L)).intValue();
  }
  
  public double[] getPageResolution(int pageIndex)
    throws Exception, RemoteException
  {
    return (double[])this.ref.invoke(this, $method_getPageResolution_8, new Object[] { new Integer(pageIndex) }, 6674392926740288523L);
  }
  
  public JpegTile getPageThumbnail(int pageIndex, int size)
    throws Exception, RemoteException
  {
    // Arguments go in declaration order, page index then size, each boxed separately.
    return (JpegTile)this.ref.invoke(this, $method_getPageThumbnail_9, new Object[] { new Integer(pageIndex), new Integer(size) }, 5430259012746903334L);
  }
  
  public Map getProperties()
    throws Exception, RemoteException
  {
    return (Map)this.ref.invoke(this, $method_getProperties_10, null, -1106738996309419255L);
  }
  
  public String getThumbnailLabel(int pageIndex)
    throws Exception, RemoteException
  {
    return (String)this.ref.invoke(this, $method_getThumbnailLabel_11, new Object[] { new Integer(pageIndex) }, -3607619651035609360L);
  }
  
  public boolean isVariablePage()
    throws Exception, RemoteException
  {
    // The Boolean reply is unboxed, as in isVector.
    return ((Boolean)this.ref.invoke(this, $method_isVariablePage_12, null, -3751975617211016562L)).booleanValue();
  }
  
  public boolean isVector()
    throws Exception, RemoteException
  {
    return ((Boolean)this.ref.invoke(this, $method_isVector_13, null, 8640443085512248367L)).booleanValue();
  }
  
  public void loadAllTiles()
    throws Exception, RemoteException
  {
    // The void reply is discarded, but the call still blocks until the server returns or fails.
    this.ref.invoke(this, $method_loadAllTiles_14, null, 163880859397935951L);
  }
  
  public String resolveVariable(String name, String context)
    throws RemoteException
  {
    try
    {
      // Both strings are sent as one argument array; either may be null and is marshalled as null.
      Object result = this.ref.invoke(this, $method_resolveVariable_15, new Object[] { name, context }, 2081984144651175715L);
      
      return (String)result;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Same wrapping as getDocumentHandler: only unchecked and remote failures keep their own
      // type.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setDocumentHandler(DocumentHandler handler)
    throws RemoteException
  {
    try
    {
      // The handler is marshalled to the server, so it must be serializable or itself an exported
      // remote object.
      this.ref.invoke(this, $method_setDocumentHandler_16, new Object[] { handler }, -4433732520699928357L);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Wraps any checked exception other than RemoteException, matching the throws clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void setStartDocRender(com.alvozo.doc.StartDocumentRender startDocRender)
    throws RemoteException
  {
    try
    {
      // Like the handler above, the render argument is marshalled and must be serializable or
      // remote.
      this.ref.invoke(this, $method_setStartDocRender_17, new Object[] { startDocRender }, 4036962078071241191L);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Wraps any checked exception other than RemoteException, matching the throws clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  public void stopLoad()
    throws RemoteException
  {
    try
    {
      // Sent with no arguments; the reply carries nothing.
      this.ref.invoke(this, $method_stopLoad_18, null, 3805422461078247485L);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Wraps any checked exception other than RemoteException, matching the throws clause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Loads a class by name for the lazy caches. It turns ClassNotFoundException into
   * NoClassDefFoundError, an unchecked Error, so the static initializer can call it while catching
   * only NoSuchMethodException.
   */
  static Class class$(String className)
  {
    try
    {
      // The one-argument forName uses the defining loader of this stub class and initializes the
      // loaded class.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
