/*
 * Client-side proxy for the app server: each remote method packs its arguments into an Object
 * array, passes them with a cached Method and a fixed long to RemoteRef.invoke, and casts the
 * result back. A static initializer resolves every Method once by reflection on the AppServer and
 * eMatrixServer interfaces and caches the Class objects it needs in static fields through class$.
 * RuntimeException and RemoteException are rethrown unchanged, and other checked exceptions are
 * wrapped in UnexpectedException. openConnection is the exception: it declares Exception and lets
 * everything pass through.
 */
package com.alvozo.appserver;

import com.alvozo.coreserver.Connection;
import com.alvozo.coreserver.CoreServer;
import com.alvozo.jdl.bosInterface;
import com.alvozo.jdl.eMatrixServer;
import com.alvozo.util.WrapperFactory;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

/**
 * RMI client stub for AppServerImpl.
 */
public final class AppServerImpl_Stub extends RemoteStub
  implements AppServer, eMatrixServer, Remote
{
  /**
   * Fixed value, so a stub serialized on one side deserializes against this class on the other.
   */
  private static final long serialVersionUID = 2;

  /**
   * Filled once by the static block; each call hands its Method to invoke to name the remote
   * operation.
   */
  private static Method $method_addCoreServer_0;
  private static Method $method_getInterface_1;
  private static Method $method_getUniqueCoreServerId_2;
  private static Method $method_getWrapperFactory_3;
  private static Method $method_lookup_4;
  private static Method $method_openConnection_5;

  /**
   * Start out null and are filled on first use, so each interface or parameter class is loaded
   * only once.
   */
  static Class class$com$alvozo$appserver$AppServer;
  static Class class$com$alvozo$coreserver$CoreServer;
  static Class class$java$net$InetAddress;
  static Class class$com$alvozo$jdl$eMatrixServer;
  static Class class$java$util$Properties;

  static
  {
    try
    {
      // Each ternary reuses the cached Class or loads it through class$ and stores it. CoreServer
      // appears twice because the first two parameters share that type; the second ternary finds
      // the cache already set.
      $method_addCoreServer_0 =
        (class$com$alvozo$appserver$AppServer != null ?
          class$com$alvozo$appserver$AppServer :
          (class$com$alvozo$appserver$AppServer =
          class$("com.alvozo.appserver.AppServer"))).
        getMethod("addCoreServer",
          new Class[]
          {
          class$com$alvozo$coreserver$CoreServer != null ?
          class$com$alvozo$coreserver$CoreServer :
          (class$com$alvozo$coreserver$CoreServer = class$(
          "com.alvozo.coreserver.CoreServer")),
          class$com$alvozo$coreserver$CoreServer != null ?
          class$com$alvozo$coreserver$CoreServer :
          (class$com$alvozo$coreserver$CoreServer = class$(
          "com.alvozo.coreserver.CoreServer")),
          class$java$net$InetAddress != null ? class$java$net$InetAddress :
          (class$java$net$InetAddress = class$("java.net.InetAddress")), boolean.class});
      // getInterface and lookup are resolved against eMatrixServer rather than AppServer.
      $method_getInterface_1 =
        (class$com$alvozo$jdl$eMatrixServer != null ?
          class$com$alvozo$jdl$eMatrixServer :
          (class$com$alvozo$jdl$eMatrixServer = class$(
          "com.alvozo.jdl.eMatrixServer"))).
        getMethod("getInterface",
          new Class[]{});
      $method_getUniqueCoreServerId_2 =
        (class$com$alvozo$appserver$AppServer != null ?
          class$com$alvozo$appserver$AppServer :
          (class$com$alvozo$appserver$AppServer =
          class$("com.alvozo.appserver.AppServer"))).
        getMethod("getUniqueCoreServerId",
          new Class[]{});
      $method_getWrapperFactory_3 =
        (class$com$alvozo$appserver$AppServer != null ?
          class$com$alvozo$appserver$AppServer :
          (class$com$alvozo$appserver$AppServer =
          class$("com.alvozo.appserver.AppServer"))).
        getMethod("getWrapperFactory",
          new Class[]{});
      // Integer.TYPE is the primitive int class, matching lookup(int) rather than lookup(Integer).
      $method_lookup_4 =
        (class$com$alvozo$jdl$eMatrixServer != null ?
          class$com$alvozo$jdl$eMatrixServer :
          (class$com$alvozo$jdl$eMatrixServer = class$(
          "com.alvozo.jdl.eMatrixServer"))).
        getMethod("lookup",
          new Class[]{Integer.TYPE});
      $method_openConnection_5 =
        (class$com$alvozo$appserver$AppServer != null ?
          class$com$alvozo$appserver$AppServer :
          (class$com$alvozo$appserver$AppServer =
          class$("com.alvozo.appserver.AppServer"))).
        getMethod("openConnection",
          new Class[]
          {
          class$java$util$Properties != null ? class$java$util$Properties :
          (class$java$util$Properties = class$("java.util.Properties"))});
    }
    catch (NoSuchMethodException e)
    {
      // A missing interface method makes class initialization fail, so the stub cannot be used at
      // all.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  // constructors
  public AppServerImpl_Stub(RemoteRef ref)
  {
    // Every method below calls invoke on this reference.
    super(ref);
  }

  // methods from remote interfaces

  // implementation of addCoreServer(CoreServer, CoreServer, InetAddress, boolean)
  public String addCoreServer(CoreServer $param_CoreServer_1,
                              CoreServer $param_CoreServer_2,
                              InetAddress $param_InetAddress_3,
                              boolean $param_boolean_4)
    throws RemoteException
  {
    try
    {
      // The boolean is boxed because the argument array holds objects; each method passes its own
      // constant long next to its Method.
      Object $result =
        ref.invoke(this, $method_addCoreServer_0,
        new Object[]
        {
        $param_CoreServer_1, $param_CoreServer_2, $param_InetAddress_3, new Boolean(
        $param_boolean_4)}, 3895845557317254882L);
      return ( (String) $result);
    }
    catch (RuntimeException e)
    {
      // Declared or unchecked, so it is rethrown as is.
      throw e;
    }
    catch (RemoteException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any other checked exception is wrapped, because this method declares only RemoteException.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  static Class class$(String x0)
  {
    try
    {
      // Used only by the static block to fill the Class caches.
      return Class.forName(x0);
    }
    catch (ClassNotFoundException e)
    {
      // Converts a missing class into an Error, which ends stub initialization.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // implementation of getInterface()

  public bosInterface getInterface() throws RemoteException
  {
    try
    {
      // No-argument methods pass null instead of an empty array.
      Object $result =
        ref.invoke(this, $method_getInterface_1, null, -6347200636002636484L);
      return ( (bosInterface) $result);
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
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getUniqueCoreServerId()
  public long getUniqueCoreServerId() throws RemoteException
  {
    try
    {
      Object $result =
        ref.invoke(this, $method_getUniqueCoreServerId_2, null, -2662292418812423619L);
      // The primitive result arrives boxed as a Long and is unboxed here.
      return ( (Long) $result).longValue();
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
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of getWrapperFactory()
  public WrapperFactory getWrapperFactory() throws RemoteException
  {
    try
    {
      Object $result =
        ref.invoke(this, $method_getWrapperFactory_3, null, 5652460215357934375L);
      return ( (WrapperFactory) $result);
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
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of lookup(int)
  public bosInterface lookup(int $param_int_1) throws RemoteException
  {
    try
    {
      Object $result =
        ref.invoke(this, $method_lookup_4,
        new Object[]
        {
        new Integer($param_int_1)}, 1504767000931836764L);
      return ( (bosInterface) $result);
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
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  // implementation of openConnection(Properties)
  public Connection openConnection(Properties $param_Properties_1) throws Exception
  {
    // No try block: openConnection declares Exception, so anything invoke throws reaches the
    // caller unwrapped.
    Object $result =
      ref.invoke(this, $method_openConnection_5,
      new Object[]
      {
      $param_Properties_1}, -566998330249326552L);
    return ( (Connection) $result);
  }
}
