/*
 * Client-side RMI proxy for CoreServer: each interface call is forwarded through the RemoteRef
 * held by RemoteStub to the remote object, and the reply is cast back to the declared return type.
 * The static block looks up one reflective Method per remote method once, at class load, reusing
 * Class objects cached through loadClass. Every method then passes that Method, its arguments and
 * a fixed per-method hash to ref.invoke. Apart from connect, the methods rethrow runtime and
 * remote exceptions unchanged and wrap any other checked exception in UnexpectedException.
 */
package com.alvozo.coreserver;

import com.alvozo.appserver.FilterSearchProperties;
import com.alvozo.util.LogEvent;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

public final class CoreServerImpl_Stub extends RemoteStub implements CoreServer, Remote {
    
	/**
	 * Stubs are serializable through RemoteStub, so this fixed version must match between the side
	 * that writes a stub and the side that reads it.
	 */
	private static final long serialVersionUID = 2;
	
    /**
     * Set once in the static block and shared by all stub instances; each must match a CoreServer
     * method by exact name and parameter types, or class initialization fails.
     */
    private static Method $method_connect_0;
    private static Method $method_closeCoreServer_1;
    private static Method $method_getClientList_2;
    private static Method $method_getEdition_3;
    private static Method $method_getId_4;
    private static Method $method_getName_5;
    private static Method $method_getPeakConnections_6;
    private static Method $method_getServerProperties_7;
    private static Method $method_readFromStartOfLogFile_8;
    private static Method $method_readNextEvent_9;
    /**
     * Class caches that start null and are filled on first use by the ternaries in the static
     * block, so each class name is loaded at most once; they are package-visible, not private.
     */
    static Class coreServerClass;
    static Class propertiesClass;
    static Class filterSearchPropertiesClass;

    static {
        try {
            // getMethod needs the exact parameter types, so a CoreServer.connect taking anything
            // other than a single Properties makes this lookup throw NoSuchMethodException.
            $method_connect_0 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("connect", new Class[]{
            	   							  ((propertiesClass != null) ? propertiesClass : (propertiesClass = loadClass("java.util.Properties")))});

            $method_closeCoreServer_1 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("closeCoreServer", new Class[0]);
            $method_getClientList_2 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getClientList", new Class[0]);
            
            $method_getEdition_3 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getEdition", new Class[0]);
            $method_getId_4 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getId", new Class[0]);
            $method_getName_5 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getName", new Class[0]);
            
            $method_getPeakConnections_6 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getPeakConnections", new Class[0]);
            
            $method_getServerProperties_7 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("getServerProperties", new Class[0]);
            // The only lookup with a FilterSearchProperties parameter, so it is loaded through its
            // own cache field rather than reusing coreServerClass.
            $method_readFromStartOfLogFile_8 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("readFromStartOfLogFile", new Class[]
                                  {((filterSearchPropertiesClass != null) ? filterSearchPropertiesClass : (filterSearchPropertiesClass = loadClass("com.alvozo.appserver.FilterSearchProperties")))});

            $method_readNextEvent_9 = ((coreServerClass != null) ? coreServerClass : (coreServerClass = loadClass("com.alvozo.coreserver.CoreServer"))).
                                getMethod("readNextEvent", new Class[0]);
            
        } catch (NoSuchMethodException e) {
            // A missing method becomes an Error, leaving the stub class unusable; failures from
            // loadClass are already Errors and pass through this catch untouched.
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    // constructors
    public CoreServerImpl_Stub(RemoteRef ref) {
        // The RemoteRef given here becomes the ref that every method below invokes through to
        // reach the server.
        super(ref);
    }

    // methods from remote interfaces

    // implementation of connect(Properties)
    public Connection connect(Properties properties)
	throws Exception
    {
        // connect declares throws Exception, so unlike the other methods nothing is wrapped and
        // whatever invoke throws reaches the caller as is; the long argument is the method hash
        // the server matches to choose the method.
        Object result =
            ref.invoke(this, $method_connect_0, new Object[] {
                properties}, 4322681952728128708L);
        return ((Connection) result);
    }

    /**
	 * @param string
	 * @return Class
	 */
	static Class loadClass(String string) {
		try {
			// Class.forName resolves the name with this class's own loader; a
			// ClassNotFoundException is turned into NoClassDefFoundError, which, being unchecked,
			// can leave the static initializer.
			return Class.forName(string);
		}catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// implementation of closeCoreServer()
    public void closeCoreServer()
	throws java.rmi.RemoteException
    {
        // RuntimeException and RemoteException are caught before the general Exception clause so
        // they reach the caller unchanged; only other checked exceptions fall through to the
        // wrapping clause.
        try {
            // No arguments are sent, so null stands in for the argument array, and the void reply
            // is discarded.
            ref.invoke(this, $method_closeCoreServer_1, null, 7800077720279427065L);
      
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Only RemoteException is declared here, so any other checked exception is wrapped in
            // UnexpectedException, a RemoteException subclass that keeps the original as its
            // cause.
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    

    public java.util.Vector getClientList()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getClientList_2, null, -8388892338062985840L);
            return ((java.util.Vector) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    public java.lang.String getEdition()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getEdition_3, null, -1194476381767703840L);
            return ((java.lang.String) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    public long getId()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getId_4, null, -6040770469254561000L);
            // invoke hands primitive results back boxed, so the long arrives as a Long and is
            // unboxed here.
            return ((Long) result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    public java.lang.String getName()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getName_5, null, 6317137956467216454L);
            return ((java.lang.String) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    public int getPeakConnections()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getPeakConnections_6, null, 2237948529855363696L);
            // Same unboxing as getId, this time from an Integer.
            return ((Integer) result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    public java.util.Map getServerProperties()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_getServerProperties_7, null, -7709432470666000710L);
            return ((java.util.Map) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of readFromStartOfLogFile(FilterSearchProperties)
    public boolean readFromStartOfLogFile(FilterSearchProperties props)
	throws java.rmi.RemoteException
    {
        try {
            // The filter properties are the single argument, so RMI can only send them if they are
            // serializable or themselves remote.
            Object result =
                ref.invoke(this, $method_readFromStartOfLogFile_8, new Object[] {
                    props}, -3751853298841231282L);
            // The boolean reply arrives as a Boolean and is unboxed here.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }

    // implementation of readNextEvent()
    public LogEvent readNextEvent()
	throws java.rmi.RemoteException
    {
        try {
            Object result =
                ref.invoke(this, $method_readNextEvent_9, null, -6808556784969118142L);
            // A reply of any other type fails this cast with ClassCastException, which the first
            // catch rethrows unchanged as a RuntimeException.
            return ((LogEvent) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e);
        }
    }
    
}
