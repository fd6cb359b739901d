package com.alvozo.util;

import com.alvozo.coreserver.CoreServer;
import com.alvozo.coreserver.CoreServerImpl;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

public class WrapperImpl extends UnicastRemoteObject implements
                                                     Unreferenced,
             Wrapper {
    Object wrappee;
    Object nonWrapperWrappee;
    WrapperFactory factory = null;

    public WrapperImpl (Object wrappee, WrapperFactory factory) throws RemoteException {
        super ();
        this.wrappee = wrappee;
        this.factory = factory;
        this.nonWrapperWrappee = null;
        if (wrappee instanceof Wrapper) {
            Object nestedWrappee = ((Wrapper) wrappee).getWrappee ();

            if (nestedWrappee instanceof Wrapper) {
                this.nonWrapperWrappee = null;
            } else {
                this.nonWrapperWrappee = nestedWrappee;
            }
        }
    }

    public Object getWrappee () {
        return wrappee;
    }

    /**
     * Invoke a method on the wrappee object.  The arguments are expressed as an array of Objects
     * which must be re-instantiated.  The return value is returned as a serialized byte array.
     *
     * @param methodName  Method to be invoked
     * @param paramTypeList  A list of the parameter types.
     * @param params  Array of Objects to be passed as parameters
     * @return byte array containing the result value
     */
    public byte [] invoke (String methodName, String [] paramTypeList, Object [] params)
        throws Exception {
        Object resultObj = null;

        if (wrappee instanceof Wrapper) {
            return ((Wrapper)wrappee).invoke (methodName, paramTypeList, params);
        }

        // Work out the parameter types of the std Java primitives
        Class[] paramTypes = null;
        if (paramTypeList != null) {
            paramTypes = new Class[paramTypeList.length];

            for (int index = 0 ; index < paramTypes.length ; index++) {
                // Some keywords are not Classes so we have to special case them
                // Primitive types first
                if (paramTypeList[index].equals ("int")) {
                    paramTypes[index] = java.lang.Integer.TYPE;
                } else if (paramTypeList[index].equals ("long")) {
                    paramTypes[index] = java.lang.Long.TYPE;
                } else if (paramTypeList[index].equals ("boolean")) {
                    paramTypes[index] = java.lang.Boolean.TYPE;
                } else if (paramTypeList[index].equals ("short")) {
                    paramTypes[index] = java.lang.Short.TYPE;
                } else if (paramTypeList[index].equals ("float")) {
                    paramTypes[index] = java.lang.Float.TYPE;
                } else if (paramTypeList[index].equals ("double")) {
                    paramTypes[index] = java.lang.Double.TYPE;
                } else if (paramTypeList[index].equals ("byte")) {
                    paramTypes[index] = java.lang.Byte.TYPE;
                } else if (paramTypeList[index].equals ("char")) {
                    paramTypes[index] = java.lang.Character.TYPE;
                } else {
                    paramTypes[index] = Class.forName (paramTypeList[index]);
                }
            }
        }

        Class wrappeeClass = wrappee.getClass ();
        Method method = wrappeeClass.getMethod (methodName, paramTypes);

        try {
            resultObj = method.invoke (wrappee, params);
        } catch (InvocationTargetException ite) {
            // If it's an Exception, throw it because the client will expect one of those
            Throwable targetException = ite.getTargetException ();
            if (targetException instanceof Exception) {
                throw (Exception) targetException;
            }
            // Other errors will just be runtime errors
            if (ite instanceof Exception) {
                throw ite;
            } else {
                throw new RuntimeException (ite.toString ());
            }
        }

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream ();
        ObjectOutputStream objStream = new WrappingObjectOutputStream (bytesOut, factory);

        objStream.writeObject (resultObj);

        objStream.close ();

        return bytesOut.toByteArray ();
    }
    /**
     * This is called by the remote garbage collector on the server side when no client
     * can reach the object.
     */
    public void unreferenced () {
        // We can't call an 'unreferenced' method on the server wrappee if it's a wrapper
        // to another serverside object.  Only call if it's an external object wrapper
        if (wrappee instanceof Wrapper) {
            return;
        }

        // Also call unreferenced on the object that is wrapped, if it has such a method.
        String methodName = "unreferenced";

        Class wrappeeClass = wrappee.getClass ();
        try {
            Method method = wrappeeClass.getMethod (methodName, null);

            try {
                method.invoke (wrappee, null);
            } catch (InvocationTargetException ite) {
                if (ite instanceof Exception) {
                    throw ite;
                } else {
                    throw new RuntimeException (ite.toString ());
                }
            }
        } catch (NoSuchMethodException nsme) {
            // If there is no such method then just continue
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public static Object wrapObject (Object serverObject, WrapperFactory factory) throws RemoteException {
    	CoreServer coreSrv = CoreServerImpl.getInstance ();
    	
        // Create a wrapper for the remote object
        WrapperImpl wrapper = new WrapperImpl (serverObject, factory);

        // Register this wrapper with the factory so we can control the lifetime of the wrapper object
        String uid = null;
        if (coreSrv != null) {
            uid = Long.toString (coreSrv.getId ()) + ":" + Integer.toString (wrapper.hashCode ());
        } else {
            uid = "NoCoreServer:" + Integer.toString (wrapper.hashCode ());
        }
        factory.createWrapper (uid, wrapper);

        // Create a client side proxy for the Wrapper interface so that the client can
        // talk to our wrapper implementation on the server
        WrapperInvocationHandler wih = new WrapperInvocationHandler (uid);
        Object proxy = Proxy.newProxyInstance (serverObject.getClass ().getClassLoader(),
                                               serverObject.getClass().getInterfaces(),
                                               wih);
        return proxy;
    }
}
