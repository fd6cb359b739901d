/*
 * Runs a daemon thread that takes tile indexes off a shared request list, loads each through a
 * tile source, and stores the result in a shared map keyed by index. After each put or skipped
 * request it wakes the map's waiters with notifyAll. A failed load stores the exception itself as
 * the value. The thread starts in the constructor and ends on shutdown, on interrupt, or, when
 * onDemand is false, once a load leaves the list empty.
 */
package com.alvozo.doc2d.layer.raster;

import java.lang.ref.SoftReference;
import java.rmi.RemoteException;
import java.util.Map;

/**
* This is the class which takes {@link TileIndex} instances that are queued for
* it and calls on its loader to service each request, putting the result into
* the shared Map.
*/

class RequestWorker extends Thread {

	/**
	 * Shared with producers; the take loop locks requests before cache, so other code locking both
	 * should keep that order.
	 */
	RemoteRequestList requests;

	TileSource loader;

	Map cache;

	boolean useSoftReferences;

	boolean prefetch;

	boolean onDemand;

    /**
     * Checked at the top of every pass, so a worker mid-load finishes that tile before stopping.
     */
    Boolean stopped = Boolean.FALSE;


    /**
	 * Create an instance of RequestWorker
	 */
	public RequestWorker(RemoteRequestList requests, Map cache, TileSource loader,
			boolean useSoftReferences, boolean prefetch,
			boolean onDemand) {
		this.requests = requests;
		this.cache = cache;
		this.loader = loader;
		this.useSoftReferences = useSoftReferences;
		this.prefetch = prefetch;
		this.onDemand = onDemand;
		// Must be set before start(), which runs the worker at once, so it is already live when
		// construction returns.
		setDaemon(true);
		start();
	}

	/**
	 * Asks the worker to stop and interrupts it.
	 */
	public void shutdown(){ stopped = Boolean.TRUE; interrupt(); }

	/**
	 * Services queued requests. If useSoftReferences is true, any
	 * tiles put into the Map are wrapped in a SoftReference.
	 */
	public void run() {
                try{
                        RasterTile tile;
                        TileIndex tileIndex;
                        while(!stopped){
                                synchronized(requests){
                                        boolean found = false;
                                        do{
                                                try{ if(requests.isEmpty()) requests.wait(); }
                                                catch(RemoteException e){ e.printStackTrace(); requests.wait(1000); }
                                                synchronized(cache){
                                                        tileIndex = null;
                                                        try{ tileIndex = (TileIndex) requests.removeFirst(); }
                                                        catch(RemoteException e){ e.printStackTrace(); }
                                                        // continue jumps to the while(!found) test, so a
                                                        // null or already-cached index is dropped and the
                                                        // next one is taken.
                                                        if(tileIndex == null){ cache.notifyAll(); continue; }
                                                        if(cache.containsKey(tileIndex)){ cache.notifyAll(); continue; }
                                                        found = true;
                                }} while(!found); }
                        
                                // The load runs outside the requests lock, so producers can keep
                                // queuing while a tile loads.
                                try{
                                        tile = loader.getTile(tileIndex);
                                        synchronized(cache){
                                                if(useSoftReferences) cache.put(tileIndex,new SoftReference<RasterTile>(tile));
                                                else cache.put(tileIndex,tile); 	
                                                cache.notifyAll();
                                                try{ if(requests.isEmpty() && !onDemand) stopped = Boolean.TRUE; } catch(RemoteException e){}
                                        }
                                
                                } catch(TileException e1){ synchronized(cache){ cache.put(tileIndex,e1); cache.notifyAll(); }
                                } catch(RuntimeException e2){ synchronized(cache){ cache.put(tileIndex,e2); cache.notifyAll(); }
                                }
                
                                // Briefly releases the requests monitor between loads; an
                                // interrupt during any wait exits run().
                                synchronized(requests){	requests.wait(1); }
                        
                }} catch(InterruptedException e) { }
	}
	
}
