package com.alvozo.markup;

import com.alvozo.markup.server.RemoteSymbolCache;
import com.alvozo.util.SymbolKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * SymbolCache keeps local copies of the symbols served by a
 * <code>RemoteSymbolCache</code>, looked up by key, name and index.
 */
public class SymbolCache implements Serializable {
    transient Map symbolsByKey;  // Keeps local copies of Symbol
    RemoteSymbolCache remoteCache;       // Remote methods
    transient Map keysByIndex;   // Can use to cache by index
    transient Map keysByName;    // Can use to cache by name

    /** Creates caches keyed by key, name and index */
    public SymbolCache(RemoteSymbolCache remoteCache) {
        this.remoteCache = remoteCache;
        symbolsByKey = new Hashtable();
        keysByIndex = new HashMap();
        keysByName = new HashMap();
    }

    /** Returns Symbol for given key or null if not found */
    public Symbol getSymbol( SymbolKey key) throws Exception {
        Symbol result = null;
        if( symbolsByKey.containsKey(key)) {
            result = (Symbol) symbolsByKey.get(key);
        }
        if( result == null) {
            result = remoteCache.getSymbol(key);
            if( result != null) symbolsByKey.put(key, result);
        }
        return result;
    }

    /** Returns Symbol associated with given symbolName or null if not found.
        Obtains the symbol key from the remote cache if it's not already cached */
    public Symbol getSymbolByName( String symbolName) throws Exception {
        Symbol result = null;
        SymbolKey key = null;

        // Retrieve key from name cache if possible
        if( keysByName.containsKey(symbolName)) {
            key = (SymbolKey) keysByName.get(symbolName);
        }
        // Retrieve from server if not cached
        if( key == null) {
            key = remoteCache.retrieveKey(symbolName);
            if( key == null) return null;
            keysByName.put(symbolName, key);
        }

        // Return cached object if found
        if( symbolsByKey.containsKey(key)) {
            result = (Symbol) symbolsByKey.get(key);
        }

        // Retrieve by full lookup if not cached
        if( result == null) {
            result = remoteCache.getSymbol(symbolName);
            if( result != null) symbolsByKey.put(key, result);
        }
        return result;
    }

    /** Returns Symbol associated with given index or null if not found.
        Obtains the symbol key from the remote cache if it's not already cached */
    public Symbol getSymbolByIndex( int index) throws Exception {
        Symbol result = null;
        SymbolKey key = null;
        Integer indexKey = new Integer(index);

        // Retrieve key from index cache if possible
        if( keysByIndex.containsKey(indexKey)) {
            key = (SymbolKey) keysByIndex.get(indexKey);
        }
        // Retrieve from server if not cached
        if( key == null) {
            key = remoteCache.retrieveKey(index);
            if( key == null) return null;
            keysByIndex.put(indexKey, key);
        }

        // Return cached object if found
        if( symbolsByKey.containsKey(key)) {
            result = (Symbol) symbolsByKey.get(key);
        }

        // Retrieve by full lookup if not cached
        if( result == null) {
            result = remoteCache.getSymbol(index);
            if( result != null) symbolsByKey.put(key, result);
        }
        return result;
    }

    private void readObject(java.io.ObjectInputStream in)
        throws ClassNotFoundException, java.io.IOException {

        in.defaultReadObject();
        symbolsByKey = new Hashtable();
        keysByIndex = new HashMap();
        keysByName = new HashMap();
    }
}
