/*
 * Passes every action to LayerPopupMouseAdapter.applyVisibility with true for the owner adapter,
 * the mirror of DisableActionListener, which passes false.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableActionListener implements ActionListener
{

    private final LayerPopupMouseAdapter owner;

    EnableActionListener(LayerPopupMouseAdapter o)
    {
    this.owner = o;    
    }

    public void actionPerformed(ActionEvent e)
    {
        LayerPopupMouseAdapter.applyVisibility(owner, true);
    }

}
