/*
 * Client-side RMI stub for eMatrixServer. It resolves getInterface and lookup once at class load,
 * then sends each call through the inherited RemoteRef with the cached Method and a fixed hash.
 * Each reply is cast to bosInterface. Runtime and remote exceptions pass through; other checked
 * exceptions are wrapped in UnexpectedException.
 */
package com.alvozo.jdl;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class eMatrix_Stub extends RemoteStub implements eMatrixServer, Remote {
  static Class eMatrixServerClass;
  private static final long serialVersionUID = 2;
  private static Method $method_getInterface_0;
  private static Method $method_lookup_1;


  static {
    try {

      // getInterface is looked up with an empty parameter array because it takes no arguments.
      $method_getInterface_0 = (eMatrixServerClass != null
                                ? eMatrixServerClass
                                : (eMatrixServerClass = class$("com.alvozo.jdl.eMatrixServer"))).getMethod("getInterface",
        new Class[] {
      });
      // The Class was cached by the previous statement, so this lookup reuses it; int.class
      // matches lookup's primitive parameter.
      $method_lookup_1 = (eMatrixServerClass != null
                          ? eMatrixServerClass
                          : (eMatrixServerClass = class$("com.alvozo.jdl.eMatrixServer"))).getMethod("lookup",
        new Class[] {
        int.class});
    }
    catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(
        "stub class initialization failed");
    }
  }

  // constructors
  public eMatrix_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Used only during static initialization; a missing class becomes NoClassDefFoundError.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // methods from remote interfaces

  public bosInterface getInterface() throws RemoteException {
    try {
      // The argument array is null because getInterface has no parameters.
      Object $result = ref.invoke(this, $method_getInterface_0, null, -6347200636002636484L);
      return (bosInterface) $result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public bosInterface lookup(int $param_int_1) throws RemoteException {
    try {
      // The int is boxed into an Integer, since invoke takes arguments as Object[].
      Object $result = ref.invoke(this, $method_lookup_1, new Object[] {
        new Integer($param_int_1)}, 1504767000931836764L);
      // A reply that is not a bosInterface throws ClassCastException, which the RuntimeException
      // branch passes on.
      return (bosInterface) $result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      // Wraps checked exceptions that lookup does not declare, keeping the original as the cause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
