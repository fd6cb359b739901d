/*
 * Background thread that loads each listed layer group into a CacheGroupCacheImpl in list order.
 * The constructor calls start() itself, so the thread runs as soon as it is built, and calling
 * start() again would throw IllegalThreadStateException.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.cache.CacheException;
import com.alvozo.util.Status;

import java.util.Iterator;
import java.util.LinkedList;

class LayerGroupLoader extends Thread
{

    LinkedList layerIds;
    
    CacheGroupCacheImpl cache;
    
    public LayerGroupLoader(LinkedList layerIds, CacheGroupCacheImpl cache) {
        
        this.layerIds = layerIds;
        this.cache = cache;
        
        start();
    }
    
    public void run() {
        
        try
        {
            // Waits 500 ms before the first load.
            sleep(500);
            
            for (Iterator it = layerIds.iterator(); it.hasNext();)
            {

                // Elements must be Integers; any other type ends the loop through the outer catch.
                Integer layerId = (Integer) it.next();
                
                try
                {
                    // A CacheException for one layer is logged and the remaining layers are still
                    // loaded.
                    cache.loadLayerGroup(layerId);
                } catch (CacheException ce) {
                    Status.log(
                               2,
                               "Layer group loading thread encountered problem: " + ce.getMessage());
                }
                
                // Pauses 25 ms between loads; an interrupt here or above ends the run silently.
                sleep(25);
            }
        }
        catch (Exception e)
        {

        }
        
    }
}
