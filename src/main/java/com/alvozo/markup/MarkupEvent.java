package com.alvozo.markup;

import com.alvozo.cache2.Document2;

import java.util.EventObject;

/**
 * A change in the markup selection held by a MarkupIndex.
 */
public class MarkupEvent extends EventObject {
    // 0: the markup was selected, 1: it was deselected,
    // 2: the selection of the document was cleared
    private int type;
    private MarkupObject markup;
    private Document2 layer;

    public MarkupEvent(Object source, int type, MarkupObject markup,
                       Document2 layer) {
        super(source);
        this.type = type;
        this.markup = markup;
        this.layer = layer;
    }

    public int getType() {
        return type;
    }

    /** The markup concerned, or null when the selection was cleared */
    public MarkupObject getMarkup() {
        return markup;
    }

    /** The document whose selection changed */
    public Document2 getLayer() {
        return layer;
    }
}
