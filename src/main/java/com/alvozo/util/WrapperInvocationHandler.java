package com.alvozo.util;

import com.alvozo.client.ViewCafe;
import com.alvozo.jdl.ClientWrapperServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Timer;

public class WrapperInvocationHandler implements InvocationHandler, Serializable {
    String wrapperKey;
    Integer vcKey;
    transient Timer renewTimer;
    transient RenewTask renewTask;
	
    public WrapperInvocationHandler (String wrapperKey) {
        this.wrapperKey = wrapperKey;
    }

    public void setVCKey (Integer vcKey) {
        this.vcKey = vcKey;
        if (renewTask != null) {
            renewTask.setVCKey (vcKey);
        }
    }
    /** 
     * This method is used when this proxy is called from the client side.
     */
    public Object invoke (Object proxy, Method method, Object [] args)
        throws Throwable {
        // If we're setting the VC key, set it in the proxy object and we're done
        if (method.getName ().equals ("setVCKey")) {
            setVCKey ((Integer)args[0]);
            return null;
        }

        String [] paramTypes = null;
        if (args != null) {
            Class [] paramTypeClasses = method.getParameterTypes ();
            paramTypes = new String[args.length];
            // We must create a string array of the parameter types because we can't
            // serialize the Class objects.  We maintain the types in the order of the
            // params so the receiver can just populate a Class[] in this order.
            for (int index = 0 ; index < paramTypes.length ; index++) {
                paramTypes[index] = paramTypeClasses[index].getName ();
            }
        }

        // Check if we want to make the call locally.
        if (GenericAppServerHolder.getInstance () != null) {
            try {
                Wrapper wrapper = WrapperHolder.get (wrapperKey);
                return Converter.byteArrayToObject (wrapper.invoke (method.getName (), paramTypes, args));
            } catch (Exception e) {
                throw e;
            }
        }

        // Not local to this VM, do a remote invocation
        ClientWrapperServer srv = ViewCafe.getClientWrapperServer (vcKey);
        if (srv == null) {
            throw new RuntimeException ("No server object");
        }

        byte [] serializedResult = null;
        try {
            serializedResult = srv.invoke (wrapperKey, method.getName (), paramTypes, Converter.objectToByteArray (args));
        } catch (IOException e) {
            int count = 1;
            boolean isRetry = true;
            // Give it 4 attemts
            while (isRetry) {
                Status.log (2, "Wrapper Invocation Failure.  Retrying: "+count);
                isRetry = false;
                // set to true again later if need be
                // sleep for half a second before retrying
                try {
                    Thread.sleep (500);
                } catch (Exception ee) {
                }
                try {
                    serializedResult = srv.invoke (wrapperKey, method.getName (), paramTypes, Converter.objectToByteArray (args));
                } catch (IOException eee) {
                    isRetry = true;
                    count++;
                    if (count > 4) {
                        throw eee;
                    }
                }
            }
        }

        Object result = null;

        ByteArrayInputStream bytesIn = new ByteArrayInputStream (serializedResult);
        ObjectInputStream objStream = new UnwrappingObjectInputStream (bytesIn, vcKey);
        result = objStream.readObject ();
        objStream.close ();

        return result;
    }

    public void finalize () {
        try {
            if (renewTimer != null) {
                renewTimer.cancel ();
            }
            // If the server is local, then no need to talk to remote server
            if (GenericAppServerHolder.getInstance () != null) {
                return;
            }
            ClientWrapperServer srv = ViewCafe.getClientWrapperServer (vcKey);
            if (srv != null) {
                srv.releaseWrapper (wrapperKey);
            }
        } catch (Exception e) {
            // Don't throw any exception
            e.printStackTrace (System.out);
        }
    }

    private void readObject (ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject ();
        renewTimer = new Timer ();

        // Renew the wrapper every 10 minutes, starting after 5 minutes
        renewTask = new RenewTask (wrapperKey, vcKey);
        renewTimer.scheduleAtFixedRate (renewTask, 300000, 600000);
    }

}
