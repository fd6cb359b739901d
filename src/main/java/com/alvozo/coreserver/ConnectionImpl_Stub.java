/*
 * The client-side proxy for the Connection interface: each method forwards to the server through
 * the inherited RemoteRef, passing a cached reflective Method and a fixed hash. A static
 * initializer looks up those Method objects once, when the class loads, and keeps the resolved
 * Class objects in static fields so later lookups reuse them. createMonitor, login and disconnect
 * let any exception through, as their throws Exception clauses allow. getVersion and ping declare
 * only RemoteException, so they rethrow runtime and remote exceptions and wrap every other checked
 * exception.
 */
package com.alvozo.coreserver;

import com.alvozo.serverapi.ClientFile;

import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Properties;

/**

    The stub (proxy) for ConnectionImpl.
*/

final public class ConnectionImpl_Stub extends RemoteStub implements Connection,
                java.rmi.Remote {
    /**
     * Fixed serialization version; changing it makes stubs serialized with the old value
     * incompatible.
     */
    private static final long serialVersionUID =  2;

    // constructors
    public ConnectionImpl_Stub(RemoteRef ref)
    {
        // The RemoteRef holds the server endpoint, and every remote call below goes through it.
        super(ref);
    }



    // method reflection data
    private static java.lang.reflect.Method createMonitorMethod[];

    /**
     * Like the other Method arrays, it holds one element, filled by the static initializer and
     * read at index 0.
     */
    private static java.lang.reflect.Method loginMethod[];



    private static java.lang.reflect.Method disconnectMethod[];



    private static java.lang.reflect.Method getVersionMethod[];



    private static java.lang.reflect.Method pingMethod[];
    /* class definition reflection */
    static Class connectionClass;
    /**
     * These cached Class objects stay null until first resolved, so the ternaries below look each
     * name up only once.
     */
    static Class propertiesClass;
    static Class clientFileArrayClass;



    /**
     * Runs once when the class loads. A missing method becomes NoSuchMethodError, so the stub
     * fails to initialize instead of failing on its first call.
     */
    static
    {
        try
        {
            createMonitorMethod = new java.lang.reflect.Method []
                                  {
                                  (connectionClass !=
                                   null ? connectionClass :
                                   (connectionClass = classForName(
                                       "com.alvozo.coreserver.Connection")))
                                  .getMethod("createMonitor")};

            // login is found by its exact parameter types. The ClientFile array type is named in
            // descriptor form because Class.forName needs that form for arrays.
            loginMethod = new java.lang.reflect.Method []
                          {
                          (connectionClass != null ? connectionClass :
                           (connectionClass = classForName(
                               "com.alvozo.coreserver.Connection")))
                          .getMethod("login",
                                     new Class[]
                                     {
                                     propertiesClass !=
                                     null ?
                                     propertiesClass : (
                                         propertiesClass =
                                         classForName("java.util.Properties")),
                                     clientFileArrayClass !=
                                     null ?
                                     clientFileArrayClass :
                                     (clientFileArrayClass =
                                      classForName(
                                          "[Lcom.alvozo.serverapi.ClientFile;"))})};


            disconnectMethod = new java.lang.reflect.Method []
                               {
                               (connectionClass != null ? connectionClass :
                                (connectionClass = classForName(
                                    "com.alvozo.coreserver.Connection")))
                               .getMethod("disconnect")};

            getVersionMethod = new java.lang.reflect.Method []
                               {
                               (connectionClass != null ? connectionClass :
                                (connectionClass = classForName(
                                    "com.alvozo.coreserver.Connection")))
                               .getMethod("getVersion")};

            pingMethod = new java.lang.reflect.Method []
                               {
                               (connectionClass != null ? connectionClass :
                                (connectionClass = classForName(
                                    "com.alvozo.coreserver.Connection")))
                               .getMethod("ping")};
            
        }
        catch (NoSuchMethodException e)
        {
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    public ClientMonitor createMonitor() throws Exception {
        // The null argument array means no parameters. The long value is the hash that identifies
        // this method to the server.
        return (ClientMonitor) ref.invoke(this,createMonitorMethod[0],
                                          null,1255114445176871943L);
    }

    public RemoteSessionApi login(Properties attr0,ClientFile attr1[]) throws
        Exception {
        // Arguments are marshalled in declaration order, and the result is cast to the remote
        // session type.
        Object obj = ref.invoke(this,loginMethod[0],new Object[]
                                {
                                attr0,attr1
                                },830471823405759042L);
        return (RemoteSessionApi) obj;
    }


    public void disconnect() throws Exception {
        // The result is ignored because disconnect returns nothing; failures still propagate.
        ref.invoke(this,disconnectMethod[0],null,
                   306233591116227310L);
    }

    /**
     * Turns ClassNotFoundException into an unchecked error, which the static initializer can let
     * escape.
     */
    static Class classForName(String str)
    {
        try
        {
            return Class.forName(str);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public String getVersion()
            throws java.rmi.
            RemoteException
    {
        Object result = null;
        try
        {
            result = ref.invoke(this,getVersionMethod[0],
                                null,-8081107751519807347L);
            return (String) result;
        }
        catch (RuntimeException e)
        {
            // These catches come before the broad Exception clause so that these exception types
            // are not wrapped.
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // getVersion does not declare other checked exceptions, so they are wrapped in
            // UnexpectedException, a RemoteException subclass.
            throw new
                    java.rmi.UnexpectedException(
                            "undeclared checked exception",
                            e);
        }
    }
    
    

    public void ping()
            throws java.rmi.
            RemoteException
    {
        Object result = null;
        try
        {
            // The result is unused; on the server, ping refreshes the connection's last ping time
            // and touches its session.
            result = ref.invoke(this,pingMethod[0],
                                null,5866401369815527589L);
            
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
            // Same wrapping as getVersion, keeping ping within its RemoteException declaration.
            throw new
                    java.rmi.UnexpectedException(
                            "undeclared checked exception",
                            e);
        }
    }
    
}
