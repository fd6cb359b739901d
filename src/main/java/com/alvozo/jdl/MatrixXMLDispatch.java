package com.alvozo.jdl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Properties;

public class MatrixXMLDispatch extends MatrixDispatch
{
    public static bosContext dispatch(MatrixSession session, BufferedReader rdr, BufferedWriter wtr, HashSet contexts)
            throws Exception
    {
        MatrixXMLSerializable serial = new MatrixXMLSerializable(rdr);
        bosContext ctx = null;
        int idx = 0;
        int cnt;
        String nm;
        String nm1;
        String[] argv = new String[0];
        String method;
        Properties props;
        byte[] ref1 = null;
        int which;
        Object _inter;

        // The serializable outer tag
        nm = serial.parseTag(idx++);

        // Parse the supplied arguments
        method = serial.parseTag(idx++);

        if (method.equals(nm)){
            // Get any parameters

            props = serial.getProperties();

            // Get the arguments

            if (props != null){
                cnt = Integer.valueOf(props.getProperty("argc")).intValue();
                argv = new String[cnt];

                for (int x=0; x<cnt; x++){
                    nm1 = serial.parseTag(idx);
                    argv[x] = serial.parseString(true);
                    serial.decodeEnd(nm1, idx);
                }
            }// if

            idx--;
            serial.decodeEnd(method, idx);

            method = serial.parseTag(idx++);
        }// if

        // Check for a server reference

        if (method.equals("remoteRef")){
            // This is a server reference return value

            ref1 = serial.decodeByteArrayRaw(idx);

            idx--;
            serial.decodeEnd(method, idx);

            // Get the next method

            method = serial.parseTag(idx++);

        }// if

        which = lookup(method + "." + nm);

        switch (major[which]){
            case 15:        // bosContext

                    _inter = null;

                    if (ref1 != null){
                        // A reference was returned
                        _inter = (bosContext)getObjectFromRef(ref1);

                    } else {
                        // A reference was not returned
                        _inter = session.getInterface().allocContext(session);
                    }// if

                    ctx = dispatch_bosContext(session, wtr, contexts, serial, (bosContext)_inter, minor[which], method, nm, idx);

                    if (ref1 == null){
                        // A reference was not returned
                        serial.encodeByteArray("remoteRef", 1, getRefFromObject(_inter));
                        contexts.add(_inter);
                    }// if

                    break;

            case 16:        // ClientWrapperServer

                    _inter = null;

                    if (ref1 != null){
                        // A reference was returned
                        _inter = (ClientWrapperServer)getObjectFromRef(ref1);

                    } else {
                        // A reference was not returned
                        _inter = session.getInterface().allocClientWrapperServer(session);
                    }// if

                    ctx = dispatch_ClientWrapperServer(session, wtr, contexts, serial, (ClientWrapperServer)_inter, minor[which], method, nm, idx);

                    if (ref1 == null){
                        // A reference was not returned
                        serial.encodeByteArray("remoteRef", 1, getRefFromObject(_inter));
                        contexts.add(_inter);
                    }// if

                    break;

            case 17:        // bosInterface

                    ctx = dispatch_bosInterface(session, wtr, contexts, serial, session.getInterface(), minor[which], method, nm, idx);

                    break;
        }// switch

        // Tag the end of the list

        serial.encodeEnd(nm, 0);
        return ctx;
    }// dispatch()

    /** Dispatch for bosContext */
    private static bosContext dispatch_bosContext(MatrixSession session, BufferedWriter wtr, HashSet contexts, MatrixXMLSerializable serial, bosContext inter, int which, String method, String nm, int idx)
            throws Exception
    {
        bosContext ctx = null;

        switch (which){
            case 0:         // get_test


                    // Invoke the method

                    String test = inter.get_test();

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    serial.encodeString("test", 1, test);

                    break;
        }// switch


        return ctx;
    }// bosContext()

    /** Dispatch for ClientWrapperServer */
    private static bosContext dispatch_ClientWrapperServer(MatrixSession session, BufferedWriter wtr, HashSet contexts, MatrixXMLSerializable serial, ClientWrapperServer inter, int which, String method, String nm, int idx)
            throws Exception
    {
        bosContext ctx = null;

        switch (which){
            case 0:         // get_dummy


                    // Invoke the method

                    short dummy = inter.get_dummy();

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    serial.encodeShort("dummy", 1, dummy);

                    break;

            case 1:         // invoke

                    // Get the arguments

                    String regKey = serial.decodeString("key", idx);

                    String methodName = serial.decodeString("method", idx);

                    String[] parameterTypes = serial.decodeStringArray("parameterTypes", idx);

                    byte[] parameters = serial.decodeByteArray("args", idx);

                    // Invoke the method

                    byte[] returnVal = inter.invoke(regKey, methodName, parameterTypes, parameters);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    serial.encodeByteArray("returnVal", 1, returnVal);

                    break;

            case 2:         // openConnection

                    // Get the arguments

                    byte[] args = serial.decodeByteArray("args", idx);

                    // Invoke the method

                    returnVal = inter.openConnection(args);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    serial.encodeByteArray("returnVal", 1, returnVal);

                    break;

            case 3:         // releaseWrapper

                    // Get the arguments

                    regKey = serial.decodeString("key", idx);

                    // Invoke the method

                    inter.releaseWrapper(regKey);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    break;

            case 4:         // renewWrapper

                    // Get the arguments

                    regKey = serial.decodeString("key", idx);

                    // Invoke the method

                    inter.renewWrapper(regKey);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    break;
        }// switch


        return ctx;
    }// ClientWrapperServer()

    /** Dispatch for bosInterface */
    private static bosContext dispatch_bosInterface(MatrixSession session, BufferedWriter wtr, HashSet contexts, MatrixXMLSerializable serial, bosInterface inter, int which, String method, String nm, int idx)
            throws Exception
    {
        bosContext ctx = null;

        switch (which){
            case 0:         // quiesce

                    // Get the arguments

                    boolean flag = serial.decodeBoolean("flag", idx);

                    // Invoke the method

                    inter.quiesce(session, flag);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    break;

            case 2:         // freeClientWrapperServer

                    // Get the arguments

                    ClientWrapperServer wrapper = (ClientWrapperServer)getObjectFromRef(serial.decodeByteArray("remoteRef", idx));
                    contexts.remove(wrapper);

                    // Invoke the method

                    inter.freeClientWrapperServer(session, wrapper);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    break;

            case 4:         // freeContext

                    // Get the arguments

                    bosContext context = (bosContext)getObjectFromRef(serial.decodeByteArray("remoteRef", idx));
                    contexts.remove(context);

                    // Invoke the method

                    inter.freeContext(session, context);

                    serial.reset(wtr);

                    // Encode the return variables

                    serial.encodeStart(nm, null, 0);

                    break;
        }// switch


        return ctx;
    }// bosInterface()

    /** Return refence to supplied object */
    private static byte[] getRefFromObject(Object obj)
            throws Exception
    {
        ByteArrayOutputStream bytes;
        ObjectOutputStream out;

        bytes = new ByteArrayOutputStream();
        out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.flush();

        return bytes.toByteArray();
    }// getRefFromObject()

    /** Return the object for the reference provided */
    private static Object getObjectFromRef(byte[] ref)
            throws Exception
    {
        ObjectInputStream in;
        Object obj;

        in = new ObjectInputStream(new ByteArrayInputStream(ref));
        // only the server's own remote objects and what they hold
        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.alvozo.**;java.rmi.**;java.lang.**;!*"));
        obj = in.readObject();

        return obj;
    }// getObjectFromRef()
}
