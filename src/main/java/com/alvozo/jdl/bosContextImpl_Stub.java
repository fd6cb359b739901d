/*
 * Client-side RMI stub for bosContext. Its static initializer looks up the interface's get_test
 * Method once, and get_test passes the call to the inherited RemoteRef along with that Method and
 * a fixed method hash. The reply is cast to String.
 */
package com.alvozo.jdl;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class bosContextImpl_Stub extends RemoteStub implements bosContext, Remote {
  static Class bosContextClass;
  private static final long serialVersionUID = 2;
  private static Method $method_get_test_0;


  static {
    try {

      // The interface Class is cached in bosContextClass on first use. A missing get_test makes
      // class loading fail with NoSuchMethodError, so no stub with an unresolved method can exist.
      $method_get_test_0 = (bosContextClass !=null
                             ? bosContextClass
                             : (bosContextClass = class$("com.alvozo.jdl.bosContext"))).getMethod("get_test", new Class[] {
      });
    }
    catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(
        "stub class initialization failed");
    }
  }

  // constructors
  public bosContextImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  /**
   * Turns the checked ClassNotFoundException into an error, so it can be used inside the static
   * initializer's expressions.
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

  public String get_test() throws RemoteException {
    try {
      // The argument array is null because get_test takes no parameters. The long tells the remote
      // side which method to run.
      Object $result = ref.invoke(this, $method_get_test_0, null, -5716351674625966619L);
      return (String) $result;
    }
    catch (RuntimeException e) {
      // Runtime and remote exceptions pass through unchanged, so callers see the types that
      // get_test declares.
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      // Any other checked exception from invoke is wrapped here.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
