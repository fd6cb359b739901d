/*
 * Adapts a DocLayer to a viewer-style set of queries, each answered by an inherited getter or a
 * named flag lookup. Both visibility queries report isShown, both smoothing queries report the
 * printable setting, and Vector, Draft and Tiled are read through lookupFlag with false as the
 * fallback.
 */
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

    public void setOrder(short order) {
        setIndex(order);
    }

    public boolean isVisible() {
        return isShown();
    }

    public boolean isInView() {
        return isShown();
    }

    public boolean isInverted() {
        return hasBlackBackground();
    }

    public boolean isSmooth() {
        return getPrintable();
    }

    public boolean isSmoothed() {
        return getPrintable();
    }

    public boolean isVector() {
        return lookupFlag("Vector", false);
    }

    public boolean isPrinting() {
        return getKeepColors();
    }

    public boolean isDraft() {
        return lookupFlag("Draft", false);
    }

    public boolean isTiled() {
        return lookupFlag("Tiled", false);
    }
  
}
