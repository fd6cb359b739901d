package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;

import java.awt.geom.AffineTransform;

/** Object whose shape may be transformed by AffineTransform */
public interface Transformable extends MarkupObject {

    /** Pane whose paint bounds give the untransformed outline */
    ScaledTextPane getGeometry();
    
    /** Current transform applied to shape */
    AffineTransform getTransform(DocumentView model);

    /** Binds this object to a document pane */
    void bindPane(MarkupDocumentPane pane);
}
