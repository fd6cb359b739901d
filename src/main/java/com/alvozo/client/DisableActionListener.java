/*
 * Passes every action to LayerPopupMouseAdapter.applyVisibility with false for the owner adapter,
 * the mirror of EnableActionListener, which passes true.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisableActionListener implements ActionListener
{

    private final LayerPopupMouseAdapter owner;

    DisableActionListener(LayerPopupMouseAdapter o)
    {
    this.owner = o;    
    }

    public void actionPerformed(ActionEvent e)
    {
        LayerPopupMouseAdapter.applyVisibility(owner, false);
    }

}
