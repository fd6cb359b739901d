package com.alvozo.coreserver;

import com.alvozo.license.LicenseException;
import com.alvozo.license.LicenseRecord;
import com.alvozo.license.Reservation;
import com.alvozo.serverapi.ClientFile;
import com.alvozo.util.Log;

import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

/**
    The implementation of the client connection.
*/
public class ConnectionImpl extends UnicastRemoteObject implements Connection,
                Unreferenced {

    CoreServerImpl s;

    Properties p;

    LicenseRecord lr;

    String userId;

    Date loginDate;

    String licenseId;

    String perms;

    String host;

    String _version;

    Object lock = new Object();

    Reservation lm;

    boolean closed;

    int id;

    private static Random rand = new Random();

    private static int idCounter = 0;


    public long lastPingTime;

    RemoteSessionImpl session;



    public ConnectionImpl(Properties p,CoreServerImpl share) throws Exception
    {

        this.p = p;
        s = share;
        closed = false;
        id = idCounter++;

        perms = p.getProperty("License.Permissions");

        Set perm = parsePermissions(perms);
        if (perms != null)
        {
            perms = perm.toString();
        }
        userId = p.getProperty("Userid",null);
        if (userId == null)
        {
            userId = new StringBuffer().append("anon").append(rand.nextInt(
                                        1000000)).toString();
        }
        loginDate = new Date();
        host = p.getProperty("Host","Unknown");

        lm = new Reservation(userId,id,this);



        _version = p.getProperty("r4-d5","?.?");

        licenseId = null;
        Log.event(userId,host.toString(),Log.connectionMadeMessage);
        s.clients.add(this);
        s.incrementConnections();

        //Track last time that we got a ping for this client
        lastPingTime = Calendar.getInstance().getTime().getTime();
    }
    
    /**
     * A round trip communication call to check validity of connection
     */
    public void ping() {
        lastPingTime = Calendar.getInstance().getTime().getTime();
        //If we have a session, touch it to tell it that it keeps getting pinged
        if (session != null) {session.touch();}
    }


    /**
        Returns values that should be shown to an administrator regarding
        this session.
        @return the values as a map.
    */
    public Map getSessionInfo()
    {
        Map ret = new HashMap();
        ret.put(CoreServer.USER_ID_KEY,userId);
        ret.put(CoreServer.LOGIN_DATE_KEY,loginDate);
        ret.put(CoreServer.PERMISSIONS_KEY,perms);
        ret.put(CoreServer.LICENSE_ID_KEY,licenseId);
        ret.put(CoreServer.HOST_KEY,host);
        return ret;
    }


    // login
    public RemoteSessionApi login(Properties p,ClientFile siblings[]) throws
        Exception {


        //Request to generate billing log.
        boolean genBill = s.licenseManager.createBillingLog();

        Properties billLogInfo = new Properties();

        /* Add the user id to the log entry(s) */
        billLogInfo.put("ID",userId);

        /* Add the hostname to the log entry(s) */
        billLogInfo.put("HOST",host.toString());

        session = new RemoteSessionImpl(p,billLogInfo,s,siblings);


        String edition = (String)p.get("Edition");

        String defaultLicense = session.document.getEdition();

        if (edition == null)
        {
            edition = new String("Automatic");
        }

        /* If they did not specify a edition type, let's see
             the kind of document and decide for them */
        if (edition.equals("Automatic"))
        {
            edition = defaultLicense;

            /*  Is this a standard file?  It is, but is there even a standard
             license we could use? */
            if ((edition.equals("Standard")) && 
                !(s.licenseManager.hasFreeLicenseType(edition)))
            {
                edition = "Technical";
            }
        }

        String currentEdition = new String("");
        boolean isFloating = true;

        if (lr != null)
        {
            currentEdition = lr.getCategory();
            isFloating = lr.isStandard();
        }


        if ((edition.equals("Standard")) && (!edition.equals(defaultLicense)))
        {
            Log.event(userId,host.toString(),
                      Log.unsupportedDocumentMessage);
            closeSession(session);
            session = null;
            System.gc();
            throw new UnsupportedFileFormatException();
        }


        // Obtain a new license if the edition changed
        if ((!edition.equals(currentEdition)) && isFloating)
        {
            if (lr != null)
            {
                s.licenseManager.freeLicense(lr.getName(),id,
                                             false);
            }

            /* If we did make it here, this is a floating license
                request, let the license manager handle it. */
            Set permSet = parsePermissions(perms);
            lm = new Reservation(userId,id,this);

            String computerId = p.getProperty("ComputerID","");

            try {
            
                if (genBill == false)
                {
                    lr = s.licenseManager.obtainLicense(permSet,lm,	computerId, edition);
                }
                else
                {
                    lr = s.licenseManager.obtainLicense(permSet,_version,edition);
                }
            } catch (LicenseException ex)
            {
            
                    Log.event(userId,host.toString(),
                               Log.licenseDeniedMessage);
                closeSession(session);
                session = null;
                System.gc();	
                throw ex;
            }


            licenseId = lr.getName();
            if (perms == null)
            {
                perms = lr.getFeatures().toString();
            }
        }

        return session.createSession(lr);

    }

    /**
        Closes up a session.
        @param rs The session to close.
    */
    private static void closeSession(RemoteSessionImpl rs)
    {
        rs.document.reset();
        rs.document.flush();
        rs.cleanupFiles();
    }


    /**
        Turns a license feature string into a Set.
        @param perms The feature string.
        @return The Set of the features.
    */
    private static Set parsePermissions(String perms)
    {


        Set ret = new HashSet();
        if (perms != null)
        {
            String next = new String(perms);

            /* Normally, we get a value like:


            [y,x,z,b]


            We need to parse that string */
            if (next.length() > 2)
            {
                if (next.startsWith("["))
                {
                    next = next.substring(1);
                }
                if (next.endsWith("]"))
                {
                    next = next.substring(0,
                                          next.length() -
                                          1);
                }
            }

            StringTokenizer s = new StringTokenizer(next,",");
            while (s.hasMoreTokens())
            {

                ret.add(s.nextToken().trim());
            }
        }

        return ret;
    }

    // createMonitor
    public ClientMonitor createMonitor() throws Exception {
        return new ClientMonitorImpl(this);
    }

    // getVersion
    public String getVersion()
    {
        return _version;
    }

    // disconnect
    // closes the connection down
    public void disconnect() throws Exception {
        synchronized (lock)
        {
            if (!closed)
            {                
                if (lr != null)
                {
                    s.licenseManager.freeLicense(lr.getName(),
                                                 id,true);
                    lr = null;

                    Log.event(userId,host.toString(),
                              Log.disconnectedMessage);
                }
                s.clients.remove(this);
                s.decrementConnections();
                System.gc();
                closed = true;
            }
        }
    }



    // unreferenced
    // will disconnect if we are no longer referenced
    public void unreferenced()
    {
        try
        {
            disconnect();
        }
        catch (Exception ex)
        {
            /* Ignore problems while disconnecting. */
        }
    }

}
