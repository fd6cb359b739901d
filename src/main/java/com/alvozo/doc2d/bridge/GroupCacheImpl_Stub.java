/*
 * Client-side RMI proxy for the group cache that forwards getBounds, getGroup and put through the
 * inherited RemoteRef with a cached Method and its hash, then casts the result back. The three
 * Method objects are looked up once on the GroupCache interface in the static initializer. The
 * interface declares only RemoteException, so every method passes runtime and remote failures
 * through unchanged and wraps any other checked exception from invoke in UnexpectedException.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.GroupCache;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class GroupCacheImpl_Stub extends RemoteStub implements GroupCache, Remote {
    private static final long serialVersionUID = 2L;
    private static Method $method_getBounds_0;
    private static Method $method_getGroup_1;
    private static Method $method_put_2;
    static Class groupCacheClass;
    static Class layerClass;
    static Class integerClass;
    static Class groupClass;

    public Rectangle2D getBounds(com.alvozo.doc2d.layer.Layer layer) throws RemoteException {
        try {
            Object result = this.ref.invoke(this, $method_getBounds_0, new Object[]{layer}, -5743860261279172064L);
            return (Rectangle2D) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public com.alvozo.doc2d.layer.ObjectGroup getGroup(Integer id) throws RemoteException {
        try {
            // The id is passed as an Integer object because the remote signature takes Integer,
            // not int. With GroupCacheImpl on the server, an unknown id comes back as null.
            Object result = this.ref.invoke(this, $method_getGroup_1, new Object[]{id}, 6629122155837700702L);
            return (com.alvozo.doc2d.layer.ObjectGroup) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void put(Integer id, com.alvozo.doc2d.layer.ObjectGroup group) throws RemoteException {
        try {
            // Nothing is returned, so success is known only from the absence of an exception.
            this.ref.invoke(this, $method_put_2, new Object[]{id, group}, 7859456476086065272L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public GroupCacheImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * ClassNotFoundException becomes NoClassDefFoundError because the static initializer may not
     * throw checked exceptions.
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
        try {
            $method_getBounds_0 = (groupCacheClass != null ? groupCacheClass : (groupCacheClass = loadClass("com.alvozo.doc2d.GroupCache"))).getMethod("getBounds", layerClass != null ? layerClass : (layerClass = loadClass("com.alvozo.doc2d.layer.Layer")));
            // Parameters are looked up as java.lang.Integer to match the boxed id in the
            // interface, not with Integer.TYPE.
            $method_getGroup_1 = (groupCacheClass != null ? groupCacheClass : (groupCacheClass = loadClass("com.alvozo.doc2d.GroupCache"))).getMethod("getGroup", integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")));
            $method_put_2 = (groupCacheClass != null ? groupCacheClass : (groupCacheClass = loadClass("com.alvozo.doc2d.GroupCache"))).getMethod("put", integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")), groupClass != null ? groupClass : (groupClass = loadClass("com.alvozo.doc2d.layer.ObjectGroup")));
        } catch (NoSuchMethodException e) {
            // A failed lookup stops class initialization, so the stub class cannot be used at all.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
