package com.alvozo.util;

/**
 * This static class manages getting and setting a default AppServer.
 */
public class GenericAppServerHolder {
	
	private static GenericAppServer instance;
	
    /**
     * Returns the current AppServer.
     */
    public static GenericAppServer getInstance(){
       return instance;
    }
    
    /**
     * Sets the AppServer used to get connected to the server.
     */
    public static void setInstance(GenericAppServer instance){
        GenericAppServerHolder.instance = instance;
    }
}
