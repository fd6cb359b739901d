/*
 * Keeps ImageLayer objects keyed by their getId value, storing only the first layer added for each
 * id.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc2d.layer.ImageLayer;

import java.util.HashMap;

public class KeyedLayerMap extends HashMap {

	public void addLayer(ImageLayer l) {
		int id = l.getId();
		if (!hasLayer(id)) put(new Integer(id), l);
	}
	
	public ImageLayer getLayer(int id) {
		return (ImageLayer)get(new Integer(id));
	}
	
	public boolean hasLayer(int id) {
		return containsKey(new Integer(id));
	}
}
