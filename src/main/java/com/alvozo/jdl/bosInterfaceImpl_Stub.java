/*
 * Client-side RMI stub for bosInterface. The static initializer resolves each of the five
 * interface methods once by name and parameter types, and each stub method sends its arguments
 * through the inherited RemoteRef with the matching Method and a fixed hash. Non-void calls cast
 * the reply to the declared type. Every method shares the same exception handling: runtime and
 * remote exceptions pass through, and other checked exceptions are wrapped.
 */
package com.alvozo.jdl;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class bosInterfaceImpl_Stub extends RemoteStub implements bosInterface, Remote {
  /**
   * These Class caches are filled lazily by class$ while the static initializer runs, so each
   * named type is loaded once and reused across the lookups.
   */
  static Class bosInterfaceClass;
  static Class matrixSessionClass;
  static Class clientWrapperServerClass;
  static Class bosContextClass;
  private static final long serialVersionUID = 2;
  /**
   * The numeric suffixes only tell the cached Method fields apart; they are unrelated to the hash
   * values passed to invoke.
   */
  private static Method $method_allocClientWrapperServer_0;
  private static Method $method_allocContext_1;
  private static Method $method_freeClientWrapperServer_2;
  private static Method $method_freeContext_3;
  private static Method $method_quiesce_4;


  static {
    try {

      // The ternaries check each cache and call class$ only when it is still null. For example,
      // bosInterfaceClass is loaded here and reused by the four lookups that follow.
      $method_allocClientWrapperServer_0 = (bosInterfaceClass != null
                                            ? bosInterfaceClass
                                            : (bosInterfaceClass = class$("com.alvozo.jdl.bosInterface"))).getMethod("allocClientWrapperServer",
        new Class[] {
        matrixSessionClass != null
        ? matrixSessionClass
        : (matrixSessionClass = class$("com.alvozo.jdl.MatrixSession"))});
      $method_allocContext_1 = (bosInterfaceClass != null
                                ? bosInterfaceClass
                                : (bosInterfaceClass = class$("com.alvozo.jdl.bosInterface"))).getMethod("allocContext",
        new Class[] {
        matrixSessionClass != null
        ? matrixSessionClass
        : (matrixSessionClass = class$("com.alvozo.jdl.MatrixSession"))});
      // The parameter types must match the interface signature exactly, in order (MatrixSession,
      // then ClientWrapperServer); otherwise getMethod throws and the stub class fails to
      // initialize.
      $method_freeClientWrapperServer_2 = (bosInterfaceClass != null
                                           ? bosInterfaceClass
                                           : (bosInterfaceClass = class$("com.alvozo.jdl.bosInterface"))).getMethod("freeClientWrapperServer",
        new Class[] {
        matrixSessionClass != null
        ? matrixSessionClass
        : (matrixSessionClass = class$("com.alvozo.jdl.MatrixSession")),
        clientWrapperServerClass != null
        ? clientWrapperServerClass
        : (clientWrapperServerClass = class$("com.alvozo.jdl.ClientWrapperServer"))});
      $method_freeContext_3 = (bosInterfaceClass != null
                               ? bosInterfaceClass
                               : (bosInterfaceClass = class$("com.alvozo.jdl.bosInterface"))).getMethod("freeContext",
        new Class[] {
        matrixSessionClass != null
        ? matrixSessionClass
        : (matrixSessionClass = class$("com.alvozo.jdl.MatrixSession")),
        bosContextClass != null
        ? bosContextClass
        : (bosContextClass = class$("com.alvozo.jdl.bosContext"))});
      // The primitive boolean.class is used, not Boolean.class, because the interface declares a
      // primitive parameter.
      $method_quiesce_4 = (bosInterfaceClass != null
                           ? bosInterfaceClass
                           : (bosInterfaceClass = class$("com.alvozo.jdl.bosInterface"))).getMethod("quiesce",
        new Class[] {
        matrixSessionClass != null
        ? matrixSessionClass
        : (matrixSessionClass = class$("com.alvozo.jdl.MatrixSession")),
        boolean.class});
    }
    catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(
        "stub class initialization failed");
    }
  }

  // constructors
  public bosInterfaceImpl_Stub(RemoteRef ref) {
    super(ref);
  }

  // methods from remote interfaces

  public ClientWrapperServer allocClientWrapperServer(com.alvozo.jdl.MatrixSession $param_MatrixSession_1) throws RemoteException {
    try {
      // The session is wrapped in a one-element array because invoke takes all arguments as
      // Object[].
      Object $result = ref.invoke(this, $method_allocClientWrapperServer_0, new Object[] {
        $param_MatrixSession_1}, -2400971822733444247L);
      // The cast assumes the remote side returns a ClientWrapperServer or a stub for one; anything
      // else throws ClassCastException, which the RuntimeException branch rethrows.
      return (ClientWrapperServer) $result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      // Checked exceptions that allocClientWrapperServer does not declare reach callers only as
      // UnexpectedException, with the original exception as its cause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public bosContext allocContext(com.alvozo.jdl.MatrixSession $param_MatrixSession_1) throws RemoteException {
    try {
      Object $result = ref.invoke(this, $method_allocContext_1, new Object[] {
        $param_MatrixSession_1}, -6283363571634740251L);
      return (bosContext) $result;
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

  /**
   * Used only by the static initializer. The missing class becomes NoClassDefFoundError carrying
   * the original message.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void freeClientWrapperServer(com.alvozo.jdl.MatrixSession $param_MatrixSession_1, com.alvozo.jdl.ClientWrapperServer $param_ClientWrapperServer_2) throws RemoteException {
    try {
      // The return value of invoke is discarded because freeClientWrapperServer is void.
      ref.invoke(this, $method_freeClientWrapperServer_2, new Object[] {
        $param_MatrixSession_1,
        $param_ClientWrapperServer_2}, -5764326686555954643L);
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

  public void freeContext(com.alvozo.jdl.MatrixSession $param_MatrixSession_1, com.alvozo.jdl.bosContext $param_bosContext_2) throws RemoteException {
    try {
      // The arguments follow the declared parameter order: session first, then the context.
      ref.invoke(this, $method_freeContext_3, new Object[] {
        $param_MatrixSession_1,
        $param_bosContext_2}, 4067076136712093196L);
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

  public void quiesce(com.alvozo.jdl.MatrixSession $param_MatrixSession_1, boolean $param_boolean_2) throws RemoteException {
    try {
      // The boolean is boxed into a Boolean, since Object[] cannot hold primitives.
      ref.invoke(this, $method_quiesce_4, new Object[] {
        $param_MatrixSession_1,
        new Boolean($param_boolean_2)}, -522552487078969673L);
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
}
