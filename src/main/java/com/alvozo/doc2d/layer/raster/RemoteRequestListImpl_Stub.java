/*
 * Client-side proxy for RemoteRequestList: each method packs its arguments into an array, forwards
 * the call through the inherited RemoteRef, and casts or unboxes the reply. The static initializer
 * looks up one reflective Method per interface operation before any call runs, caching the Class
 * objects it needs in static fields. Runtime and remote exceptions pass through unchanged, and any
 * other checked exception is wrapped in UnexpectedException.
 */
package com.alvozo.doc2d.layer.raster;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Collection;

public final class RemoteRequestListImpl_Stub extends RemoteStub implements RemoteRequestList, Remote {

    private static final long serialVersionUID = 2L;

    /**
     * Reflective handles that tell RemoteRef.invoke which operation is called; they are set once
     * in the static block below.
     */
    private static Method methodAddAll;
    private static Method methodAddFirst;
    private static Method methodAddLast;
    private static Method methodClear;
    private static Method methodIsEmpty;
    private static Method methodRemoveFirst;
    /**
     * Filled on first use by the static block, so each Class is loaded once and reused by the
     * later lookups.
     */
    static Class remoteRequestListClass;
    static Class collectionClass;
    static Class objectClass;

    public boolean addAll(Collection collection) throws RemoteException {
        try {
            // The boolean reply comes back as a Boolean object and is unboxed; a
            // ClassCastException from a wrong reply type lands in the RuntimeException branch.
            Object result = ref.invoke(this, methodAddAll, new Object[] {
                collection
            }, 3758720003833848459L);
            return ((Boolean) result).booleanValue();
        }
        catch (RuntimeException e) {
            // RuntimeException and RemoteException are rethrown before the generic Exception
            // branch so they are not wrapped, which is why the order of these catch blocks
            // matters.
            throw e;
        }
        catch (RemoteException e) {
            throw e;
        }
        catch (Exception e) {
            // The interface declares only RemoteException, so any other checked exception is
            // wrapped to fit the signature.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void addFirst(Object o) throws RemoteException {
        try {
            ref.invoke(this, methodAddFirst, new Object[] {
                o
            }, -2225600225201830333L);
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

    public void addLast(Object o) throws RemoteException {
        try {
            ref.invoke(this, methodAddLast, new Object[] {
                o
            }, -3783081817431970398L);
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
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, because the static
     * initializer that calls this cannot throw checked exceptions.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Every call goes through the RemoteRef held by RemoteStub; the stub keeps no other state
     * besides the static method table.
     */
    public RemoteRequestListImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    public void clear() throws RemoteException {
        try {
            // Operations with no arguments pass null instead of an empty argument array.
            ref.invoke(this, methodClear, null, -7475254351993695499L);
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

    public boolean isEmpty() throws RemoteException {
        try {
            Object result = ref.invoke(this, methodIsEmpty, null, 9136275027625107786L);
            return ((Boolean) result).booleanValue();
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

    public Object removeFirst() throws RemoteException {
        try {
            // The reply is returned without a cast, since the interface declares Object.
            Object result = ref.invoke(this, methodRemoveFirst, null, -3777410588647051052L);
            return result;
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

    static {
        // Runs once when the class loads and reuses remoteRequestListClass after the first lookup;
        // parameter types must match the interface exactly, or getMethod fails.
        try {
            methodAddAll = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("addAll", new Class[] {
                collectionClass != null 
                    ? collectionClass 
                    : (collectionClass = loadClass("java.util.Collection"))
            });
            methodAddFirst = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("addFirst", new Class[] {
                objectClass != null 
                    ? objectClass 
                    : (objectClass = loadClass("java.lang.Object"))
            });
            methodAddLast = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("addLast", new Class[] {
                objectClass != null 
                    ? objectClass 
                    : (objectClass = loadClass("java.lang.Object"))
            });
            methodClear = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("clear", new Class[0]);
            methodIsEmpty = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("isEmpty", new Class[0]);
            methodRemoveFirst = (remoteRequestListClass != null 
                ? remoteRequestListClass 
                : (remoteRequestListClass = loadClass("com.alvozo.doc2d.layer.raster.RemoteRequestList"))
            ).getMethod("removeFirst", new Class[0]);
        }
        catch (NoSuchMethodException e) {
            // A missing method makes class initialization fail with an error, so a stub whose
            // interface doesn't match can't be used.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
