package com.alvozo.jdl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MatrixSession implements Serializable
{

    protected String server = null;
    protected String cookie = null;
    protected String session = null;
    protected String user = null;
    protected String auth = null;
    protected String vault = null;
    protected String language = null;
    protected String timezone = null;
    private static Class _cls = null;

    /** Constructor */
    public MatrixSession()
    {
        Date now = new Date();

        session = "mx" + now.getTime() + hashCode();
    }// MatrixSession()

    /** Construct the Matrix object */
    public static MatrixSession create(String url)
            throws Exception
    {
        Class[] arg1 = {Class.forName("java.lang.String")};
        Constructor con;
        Object[] parm = new Object[1];

        if (_cls == null){
            try {
                _cls = Class.forName("com.alvozo.jdl.MatrixXMLSession");

            } catch (Exception ex) {
            }
        }

        if (_cls == null){
            try {
                _cls = Class.forName("com.alvozo.jdl.MatrixEJBSession");

            } catch (Exception ex) {
            }
        }

        if (_cls == null){
            try {
                _cls = Class.forName("com.alvozo.jdl.MatrixRMISession");

            } catch (Exception ex) {
            }
        }

        con = _cls.getConstructor(arg1);
        parm[0] = url;

        return (MatrixSession)con.newInstance(parm);
    }// create()

    /** Return the session id */
    public String getSessionId()
    {
        return session;
    }// getSessionId()

    /** Set the session id */
    public void setSessionId(String aSession)
    {
        int idx1;
        int idx2;

        session = null;
        cookie = null;

        if (aSession != null){
            idx1 = aSession.indexOf('=');

            if (idx1 < 0){
                session = aSession;

            } else {
                cookie = aSession.substring(0, idx1++);
                idx2 = aSession.indexOf(';', idx1);

                if (idx2 >= 0){
                    session = aSession.substring(idx1, idx2);

                } else {
                    session = aSession.substring(idx1);
                }// if
            }// if
        }// if
    }// setSessionId()

    /** Return the user name */
    public String getUserName()
    {
        if (user != null){
            return user;

        } else {
            return "";
        }// if
    }// getUserName()

    /** Set the user name */
    public void setUserName(String aUser)
    {
        user = aUser;
    }// setUserName()

    /** Return the authentication user name */
    public String getAuthName()
    {
        if ((auth != null) && (auth.length() > 0)){
            return ("{" + auth + "}" + user);

        } else {
            return user;
        }// if
    }// getAuthName()

    /** Return the authentication type */
    public String getAuthType()
    {
        if (auth != null){
            return auth;

        } else {
            return "";
        }// if
    }// getAuthType()

    /** Set the authentication type */
    public void setAuthType(String aType)
    {
        auth = aType;
    }// setAuthType()

    /** Return the active vault */
    public String getVault()
    {
        return vault;
    }// getVault()

    /** Set the active vault */
    public void setVault(String aVault)
    {
        vault = aVault;
    }// setVault()

    /** Return the active language */
    public String getLanguage()
    {
        if (language != null){
            return language;

        } else {
            return Locale.getDefault().getLanguage();
        }// if
    }// getLanguage()

    /** Set the active language */
    public void setLanguage(String aLanguage)
    {
        language = aLanguage;
    }// setLanguage()

    /** Return the active timezone */
    public String getTimezone()
    {
        if (timezone != null){
            return timezone;

        } else {
            return TimeZone.getDefault().getID();
        }// if
    }// getTimezone()

    /** Set the active timezone */
    public void setTimezone(String aTimezone)
    {
        timezone = aTimezone;
    }// setTimezone()

    /** Return a server interface */
    public bosInterface getInterface()
            throws Exception
    {
        return null;
    }// getInterface()

    /** Return a new reader */
    public BufferedReader getReader()
            throws Exception
    {
        return null;
    }// getReader()

    /** Return a new writer */
    public BufferedWriter getWriter()
            throws Exception
    {
        return null;
    }// getWriter()

    /** Do something to keep the session active */
    public void idle()
            throws Exception
    {
    }// idle()
}
