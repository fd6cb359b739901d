package com.alvozo.util;

import java.util.Properties;

/**
 * This interface is to open a connection to a generic application
 * server. The properties are read and used to open the connection
 * back to the server.
 */
public interface GenericAppServer {
   
   /**
    * This method opens and returns a connection to the server.
    * @param props the connection properties
    * @return the connection
    * @throws Exception when the connection cannot be opened
    */
   public Object openGenericConnection(Properties props) throws Exception;
}
