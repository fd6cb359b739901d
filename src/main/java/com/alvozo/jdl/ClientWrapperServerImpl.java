/*
 * RMI server object that carries out ClientWrapperServer calls. invoke deserializes the argument
 * array, finds the wrapper registered under the key and returns that wrapper's byte result.
 * openConnection deserializes the connection properties and serializes the connection that the
 * shared app server opens. releaseWrapper and renewWrapper hand the key to WrapperHolder.
 */
package com.alvozo.jdl;

import com.alvozo.util.Converter;
import com.alvozo.util.GenericAppServer;
import com.alvozo.util.GenericAppServerHolder;
import com.alvozo.util.Wrapper;
import com.alvozo.util.WrapperHolder;

import java.util.Properties;

public class ClientWrapperServerImpl extends java.rmi.server.UnicastRemoteObject
        implements ClientWrapperServer
{
    MatrixSession _session;
    GenericAppServer appServer;

    // Constructor
    public ClientWrapperServerImpl(MatrixSession aSession)
                throws java.rmi.RemoteException
    {
        super();
        _session = aSession;
        // The app server is fetched from a shared holder once, at construction, and is used for
        // every later openConnection.
        appServer = GenericAppServerHolder.getInstance();
     }

    public short get_dummy()
                throws java.rmi.RemoteException
    {
        // Always returns -1; the call carries no data.
        return (short) -1;
    }

    private String dumpStArray(String[] in){
    	if(in == null) return "";
    	String out = "";
    	for(int i = 0; i < in.length; i++){
    		out += in[i] + "  ";
    	}
    	return out;
    }
    
    public byte[] invoke(String regKey, String methodName, String[] parameterTypes, byte[] parameters)
                throws java.rmi.RemoteException
    {
        try
        {
        	Wrapper holder = WrapperHolder.get(regKey);
        	// The parameters must deserialize to an Object[]; any other type throws
        	// ClassCastException, which the catch below wraps.
        	Object[] args = (Object[])Converter.byteArrayToObject(parameters);
            return holder.invoke(methodName, parameterTypes, args);
        } catch (java.rmi.RemoteException e) {
        	throw e;
        } catch (Exception e) {
        	throw new java.rmi.RemoteException("AppServer Delegation to Core Server Failed", e);
        }
    }

    public byte[] openConnection(byte[] connectKeyBytes)
                throws java.rmi.RemoteException
    {
        try
        {
            Properties connectionProperties = (Properties)Converter.byteArrayToObject(connectKeyBytes);
            return Converter.objectToByteArray(appServer.openGenericConnection(connectionProperties));
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void releaseWrapper(String key)
                throws java.rmi.RemoteException
    {
    	WrapperHolder.clean(key);
    }

    public void renewWrapper(String key)
                throws java.rmi.RemoteException
    {
    	WrapperHolder.renew(key);
    }
}
