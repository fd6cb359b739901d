/*
 * On each resize of the watched component, re-lays out the ThumbnailView while holding the lock
 * that view exposes, so the relayout cannot run alongside other code synchronized on that lock.
 */
package com.alvozo.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentResizeListener extends ComponentAdapter
{

    ComponentResizeListener(ThumbnailView view)
    {
        super();
        this.view = view;
    }

    public void componentResized(ComponentEvent e)
    {
        super.componentResized(e);
        synchronized(ThumbnailView.getDocumentLock(view))
        {
            ThumbnailView.relayout(view);
        }
    }

    private final ThumbnailView view;
}
