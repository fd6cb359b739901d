package com.alvozo.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.StringTokenizer;

import javax.swing.JDialog;

/**
 * The main purpose of this class is to provide the basic JRE compliance 
 * between version 1.4 and earlier releases.  
 */
public class JREAware {

    /**
     * This method compares a JRE version with the java system property
     * "java.version" in the system.
     * @param version A JRE version, for example 1.4.0
     * @return true if the version specified is less than or equal to
     *         the installed version.
     */
    public static boolean compareJREVersion(String version){
        String jreVersion = System.getProperty("java.version");
        if(version.equals(jreVersion))
            return true;
        StringTokenizer v1 = new StringTokenizer(version,"._");
        StringTokenizer v2 = new StringTokenizer(jreVersion,"._");
        for(int v=v1.countTokens(); v-->0; ){
            int p1 = getInt(v1.nextToken());
            int p2 = getInt(v2.nextToken());
            if(p1 > p2)
                return false;
            else if(p1 < p2)
                return true;
        }
        return true;    
    }
    /**
     * This method calls Component.requestFocusInWindow or
     * requestFocus after JRE compliance has been checked.
     * @param comp the Component to request focus
     */
    public static void requestFocusJRE(Component comp){
        if(compareJREVersion("1.4")){
            comp.requestFocusInWindow();
        }else
            comp.requestFocus();
    }
    
    /**
     * This method sets the Dialog relative to the component using
     * JDialog.setLocationRelativeTo if the JVM version is at least 1.4,
     * otherwise it centers the dialog itself.
     * @param d - the Dialog to position.
     * @param comp - the Component to locate the Dialog from.
     */
    public static void setLocationRelativeTo(JDialog d,Component comp){
        if(compareJREVersion("1.4")){
            d.setLocationRelativeTo(comp);
        }else
            setLocation(d,comp);
    }
    
    /**
     * This method calculates  the x and y coordinates of the dialog based
     * upon the component and where the dialog would be roughly centered
     * to the middle of the Component.
     * @param c - the parent Component
     */
    private static void setLocation(JDialog d,Component c){
        Point compPoint = c.getLocationOnScreen();
        Dimension compSize = c.getSize();
        Dimension dialogSize = d.getSize();
        
        int x =(int)( compPoint.x + compSize.getWidth()/2.d
                    - dialogSize.getWidth()/2.d);
        int y = (int)(compPoint.y + compSize.getHeight()/2.d 
                    - dialogSize.getHeight()/2.d);
        if(x < 0)
            x = 0;
        if(y < 0)
            y = 0;
        
        d.setLocation(x,y);
    }
    
    /**
     * This method is used to get the integer at the beginning of 
     * a String.
     * @param tok a Java JRE String to retrieve and number from.
     * @return the integer represented by the prefix of the parameter.
     */
    private static int getInt(String tok){
        int i = 0, version=0;
        for(i = 0; i < tok.length(); i++){
            if(!Character.isDigit(tok.charAt(i)))
                break;
        }
        try{
            version = Integer.parseInt(tok.substring(0,i).trim());
        }catch(NumberFormatException nfe){
            return 0;
        }
        return version;
    } 
}
