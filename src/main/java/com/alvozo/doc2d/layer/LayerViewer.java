package com.alvozo.doc2d.layer;

import com.alvozo.doc.model.DocLayer;

import java.util.Map;

/**
 * The LayerViewer class represents a view of a Layer.
 *
 *
 */
public class LayerViewer extends DocLayer {
  
    /**
     * 
     * @param layer
     * @param parameters
     * @param display
     */
    public LayerViewer(Layer layer,Map parameters,boolean display) {
        super(layer, parameters,display);
    }
  
}
