/*
 * Forwards every action event it receives to the owner dialog's onSizeChanged method, unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener
{
    private final PrintSetupDialog owner;
    OkListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.onSizeChanged(e);
    }
}
