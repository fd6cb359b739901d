/*
 * Handles a click on one symbol's text in the symbols view. When this symbol is not already
 * selected, it selects it, passes the index to the viewer and repaints.
 */
package com.alvozo.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SymbolClickListener extends MouseAdapter
{
    private int index;
    private final SymbolsView viewer;

    public SymbolClickListener(SymbolsView symbolsview, int i)
    {
        viewer = symbolsview;
        index = i;
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        super.mouseClicked(mouseevent);
        if(index != SymbolsView.getSelectedIndex(viewer))
        {
            SymbolsView.setSelectedIndex(viewer, index);
            // The viewer update runs under the view's viewer lock.
            synchronized(SymbolsView.getViewerLock(viewer))
            {
                SymbolsView.getViewer(viewer).setSymbolFromSymbolWindow(index);
            }
            viewer.repaint();
        }
        // These two notifications run on every click, including clicks on the symbol that is
        // already selected.
        SymbolsView.getViewer(viewer).symbolClicked(index);
        viewer.onSymbolClicked();
    }
}
