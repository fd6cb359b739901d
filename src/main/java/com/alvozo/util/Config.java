package com.alvozo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

/**
 * This class wraps a Properties object.  It is similar to a PropertyResourceBundle
 * in that the resources are specified in a properties file which name is
 * retrieved via System.getProperty. If this java property does not exist then
 * the properties file is assumed to be NAME.properties where NAME is the
 * name of the resource. The fields are read into the properties object.
 * A Config also contains the system properties which begin with the 
 * Nameof the Config.  For example, if the Config being loaded is for
 * Document, then the Document.Foo=Bar System property will turn into the
 * property Foo with value Bar, overriding the value from the properties file.
 * This makes it possible to have defaults for the client and to override
 * these defaults at run time.
 */
public class Config {
    /**
     * Map from resource name to Config.
     */
    static Hashtable cache = new Hashtable();

    /**
     * Name of properties loaded.
     */
    String name=null;
    /**
     * Properties object with the contents.
     */
    Properties properties=null;

    /**
     * The directory where the config files are. 
     */
    static String configDir = new StringBuffer()
            .append(System.getProperty("user.home"))
            .append(System.getProperty("file.separator"))
            .append("ViewCafeClient")
            .append(System.getProperty("file.separator"))
            .toString();
    
    /**
     * Make sure the directory to write the config files to exists.
     */
    static {
        File config = new File(configDir);
        if(!config.exists()){
            config.mkdir();
        }
    }
    
    /**
     * Returns a Properties object from the loaded client config resource.
     * If the resource has changed, then a local copy of it is saved.
     * 
     * @param name the resource
     * @return the properties, or null if the resource is not found.
     */
    private static Properties getProperties(String name) {
        String propName=null;
        try {
            // A system property named NAME + "Config" renames the resource, so
            // -DDocumentConfig=Doc2 makes "Document" read Doc2.properties. If that property cannot
            // be read, NAME.properties is used.
            propName = System.getProperty(name+ "Config",name)+".properties";
        } catch (SecurityException ex) {
            propName = name+".properties";
        }
        Properties props = new Properties();
        Properties cacheInfo = new Properties();
        InputStream in = null;
        try {
            String localPath = new StringBuffer()
                .append(configDir)
                .append(propName)
                .toString();
            File localFile = new File(localPath);
            File cache = new File(
                new StringBuffer()
                .append(configDir)
                .append("CacheInfo.properties")
                .toString());
            
            boolean sizeSame = false;
            // The resource is looked up from the classpath root. A missing resource makes this
            // method return null, which load passes on and add ignores.
            URL url = Utility.class.getResource("/"+propName);
            if(url == null)
                return null;
            URLConnection c = url.openConnection();
            in = c.getInputStream();
            // URLConnection reports 0 for an unknown date and -1 for an unknown length. These
            // strings are compared as written, with no parsing.
            String fileDate = Long.toString(c.getLastModified());
            String fileSize = Long.toString(c.getContentLength());
            
            // Check to see if we already have a saved copy of this file that is
            // the most recent version.
            String cachedDate = null;
            String cachedSize = null;
            // CacheInfo.properties is shared by every config, with keys prefixed by NAME. The
            // saved copy is reused only when both the recorded date and the recorded size match
            // the resource.
            if(cache.exists()){
                cacheInfo.load(new FileInputStream(cache));
                cachedDate = cacheInfo.getProperty(name+".FileDate");
                cachedSize = cacheInfo.getProperty(name+".FileSize");
                if(cachedDate != null && cachedSize != null)
                    sizeSame = fileDate.equals(cachedDate) 
                            && fileSize.equals(cachedSize);
            }
            
            // The saved copy must also still exist and have exactly the resource's length.
            // Otherwise it is rewritten.
            if(!localFile.exists()
                    || !Long.toString(localFile.length()).equals(fileSize))
                sizeSame = false;
            
            if(!sizeSame) {
                try{
                    FileOutputStream localOut = new FileOutputStream(localFile);
                    PrintWriter pw = new PrintWriter(localOut);
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(in));
                    writeToFile(pw,br);
                    // Closing br also closes in. After a successful copy, the properties can only
                    // come from the local file.
                    pw.flush(); pw.close(); br.close();
                    FileOutputStream propsOut = new FileOutputStream(cache);
                    // cacheInfo still holds the entries of other configs loaded above, so
                    // rewriting the file keeps them.
                    writeToFile(propsOut, cacheInfo, name, fileDate, fileSize);
                    propsOut.close();
                    sizeSame = true;
                } catch(Exception ex) {
                    // Any failure while copying leaves sizeSame false, and the properties are then
                    // read from the stream.
                    sizeSame = false;
                }
            } 
            // When the cached copy matched, in was opened but never read, and the local file is
            // used instead.
            if(sizeSame){
                props.load(new FileInputStream(localFile));               
            }else
                props.load(in);
        } catch (IOException ex) {
            // A null stream means the resource could not be opened at all. Otherwise loading is
            // retried from the stream that is already open.
            if (in == null) {
                throw new MissingResourceException("Missing " + propName,
                                                   name, "none");
            }
            else {
                try {
                    props.load(in);
                }
                catch (IOException ex1) {
                    throw new MissingResourceException("Error loading " + propName,
                                                       name, "none");
                }
            }
        }
        // System properties of the form NAME.key override file entries under the bare key:
        // Document.Foo=Bar becomes Foo=Bar. If system properties cannot be read, the file values
        // stay.
        try {
           Properties dprops=System.getProperties();
           Iterator keyIter=dprops.keySet().iterator();
           String prefix=name+".";
           while(keyIter.hasNext()) {
              String key=(String)keyIter.next();
              if( key.startsWith(prefix) ) {
                 props.setProperty(key.substring(prefix.length()),
                                   dprops.getProperty(key));
              }
           }
        } catch(SecurityException ex){}
        return props;
    }

    /**
     * Add another set of properties to this map.
     */
    public void add(String name) {
        // Entries from the other resource overwrite keys that already exist. A resource that is
        // not found adds nothing.
        Properties more = getProperties(name);
        if(more == null)
            return;
        Enumeration names = more.propertyNames();
        while(names.hasMoreElements()) {
            String prop = (String)names.nextElement();
            String value = (String)more.get(prop);
            properties.setProperty(prop, value);
        }
    }

    /**
     * This method returns a Config class for a given property name.
     * Both System properties and the resource file turn into properties
     * accessible via this method.
     */
    public static Config load(String name) {
       return load(name,false);
    }
    
    /**
     * @param reload true forces the properties to be reloaded from the file.
     */
    public static Config load(String name,boolean reload) {
       // One lock guards both the lookup and the insert, so concurrent loads of one name share a
       // single Config. With reload set, the cache is skipped and the entry is replaced. A missing
       // resource is never cached, so each call looks again.
       synchronized(cache) {
          Config rec=null;
          if( !reload ) {
             rec=(Config)cache.get(name);
          }
          if(rec==null) {
             Properties props=getProperties(name);
             if(props == null) return null;
             rec=new Config(name,props);
             cache.put(name,rec);
          }
          return rec;
       }
    }

    /**
     * Constructor
     * @param name property name
     * @param properties Properties object
     */
    public Config(String name,Properties properties) {
        this.name=name;
        this.properties=properties;
    }

    /**
     * Returns the String object corresponding to the specified key
     */
    public String getString(String key) {
       // A system property with exactly this key, without the NAME prefix, wins over every value
       // of this config.
       String result=System.getProperties().getProperty(key);
       if( null != result ) {
          return result;
       } else {
          return properties.getProperty(key);
       }
    }

    public String toString() {
        return properties.toString();
    }

    /**
     * Returns the String object corresponding to the specified key
     * with a default value if none is found.
     */
    public String getString(String key,String defaultValue) {
       String result=System.getProperties().getProperty(key);
       if( null != result ) {
          return result;
       } else {
          String result2=properties.getProperty(key);
          if( null == result2 ) {
            return defaultValue;
          } else {
            return result2;
          }
       }
    }

    /**
     * Returns the int object corresponding to the specified key
     */
    public int getInt(String key) {
       String val=System.getProperties().getProperty(key);
       if( val == null ) {
         val=properties.getProperty(key);
       }
       if( val == null ) {
           throw new MissingResourceException("Missing key "+name+"/"+key,name,key);
       }
       // Surrounding whitespace is trimmed. A non-integer value throws NumberFormatException.
       return Integer.parseInt(val.trim());
    }

    /**
     * Returns the int object corresponding to the specified key
     * with a default value.
     */
    public int getInt(String key,int defval) {
       String val=System.getProperties().getProperty(key);
       if( val == null ) {
         val=properties.getProperty(key);
       }
       if( val == null ) {
          // The default covers only an absent key. A malformed value still throws.
          return defval;
       }
       return Integer.parseInt(val.trim());
    }

    /**
     * Returns the double object corresponding to the specified key
     */
    public double getDouble(String key) {
       String val=System.getProperties().getProperty(key);
       if( val == null ) {
         val=properties.getProperty(key);
       }
       if( val == null ) {
           throw new MissingResourceException("Missing key "+name+"/"+key,name,key);
       }
       // Double.parseDouble itself ignores leading and trailing whitespace.
       return Double.parseDouble(val);
    }

    /**
     * Returns the boolean object corresponding to the specified key. Value
     * true is represented only by "true".
     */
    public boolean getBoolean(String key) {
       String val=System.getProperties().getProperty(key);
       if( val == null ) {
         val=properties.getProperty(key);
       }
       if( val == null ) {
           throw new MissingResourceException("Missing key "+name+"/"+key,name,key);
       }
       // The match is exact and case-sensitive, so "TRUE" or "yes" gives false.
       return val.equals("true");
    }

    /**
     * Returns the boolean object corresponding to the specified key. Value
     * true is represented only by "true".
     */
    public boolean getBoolean(String key,boolean def) {
       String val=System.getProperties().getProperty(key);
       if( val == null ) {
         val=properties.getProperty(key);
       }
       if( val == null ) {
           return def;
       }
       return val.equals("true");
    }

    /**
     * This method returns the set of property names.
     */
    public Set getProperties() {
        // The key set is a live view backed by the properties. Removing a key through it removes
        // it from this config.
        return properties.keySet();
    }

    /**
     * This method writes a file using the existing PrintWriter
     * and BufferedReader used when getting the file from
     * the URL.
     * 
     * @param pw the PrintWriter used when writing to the file.
     * @param br the BufferedReader used when reading from the URL's connection. 
     * @throws Exception when an error happens reading or writing the file.
     */
    public static void writeToFile(PrintWriter pw, BufferedReader br) throws Exception {
        // readLine drops each line terminator and println writes the platform separator, so the
        // copy can differ in length from the source.
        String line = "";
        while((line = br.readLine()) != null)
            pw.println(line);
    }
    
    /**
     * Writes the properties to the OutputStream. Also adds the fileDate
     * and fileSize to the properties along with a comment.
     * 
     * @param oS the OutputStream used when writing the properties file.
     * @param props the cache information properties
     * @param name the name of the properties, Document, Image, etc.
     * @param fileDate the last modified date of the resource
     * @param fileSize the size of the resource
     * @throws Exception when an error occurs.
     */
    public static void writeToFile(OutputStream oS, Properties props,
            String name, String fileDate, String fileSize) throws Exception {
        props.put(name+".FileDate",fileDate);
        props.put(name+".FileSize", fileSize);
        // store writes the comment and a timestamp line ahead of all entries.
        props.store(oS,"/* properties updated */");
    }
}
