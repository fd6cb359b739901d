package com.alvozo.markup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Maps each distinct SymbolCache used by symbol elements to an
 * integer index.
 */ 
class SymbolRegistry {
    protected int nextIndex;
    protected Map cacheByIndex;
    protected Object lock;

    /** SymbolCache instances are mapped by an integer index, the next
        available index being stored in 'nextIndex'. */
    public SymbolRegistry() {
        nextIndex = 0;
        cacheByIndex = Collections.synchronizedMap(new HashMap());
        lock = new Object();
    }

    /**
     * Sets the index of symbolElement to that of its SymbolCache,
     * registering the cache under a new index if it is not yet known.
     */
    public void register( SymbolElement symbolElement) {
        synchronized( lock) {
            SymbolCache cache = symbolElement.getLoader();

            // Reuse the index of an already registered cache
            if( cacheByIndex.containsValue(cache)) {
                for( int i = 0; i < nextIndex; i++) {
                    Integer index = new Integer( i);
                    SymbolCache c = (SymbolCache) cacheByIndex.get(index);
                    if( cache.equals(c)) {
                        symbolElement.setIndex(i);
                        break;
                    }
                }
            }
            else {
                // Register a newly encountered cache
                symbolElement.setIndex( nextIndex);

                // Map this SymbolElement instance SymbolCache to an index
                cacheByIndex.put( new Integer( nextIndex), cache);
                ++ nextIndex;
            }
        }
    }
        
    /** Assigns SymbolCache associated with symbolElement's index value */
    public void restore( SymbolElement symbolElement) {
        Integer i = new Integer( symbolElement.getIndex());

        // Set cache back in symbolElement
        symbolElement.setLoader((SymbolCache) cacheByIndex.get(i));
    }
    
    /** Registers SymbolElement instances within given List */
    public void registerAll( Vector elements) {
        Iterator it = elements.iterator();

        // Register SymbolElement instances
        while( it.hasNext()) {
            MarkupObject element = (MarkupObject) it.next();
            if( element instanceof SymbolElement) {
                register( (SymbolElement) element);
            }
        }
    }
}
