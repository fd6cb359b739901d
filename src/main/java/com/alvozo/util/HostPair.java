package com.alvozo.util;

/**
 * This class holds a server and proxy pair.
 */
public class HostPair {

   /**
    * The actual server the proxy represents.
    */
   String actualHost;
   
   /**
    * The proxy host.
    */
   String proxyHost;
   
   /**
    * Constructor
    * @param actual the actual host
    * @param proxy the proxy host
    */
   public HostPair(String actual,String proxy) {
      actualHost=actual;
      proxyHost=proxy;
   }
   
   /**
    * Returns the actual server name the proxy represents.
    */
   public String getActualHost() {
      return actualHost;
   }
   
   /**
    * Returns the proxy host name.
    */
   public String getProxyHost() {
      return proxyHost;
   }
}
