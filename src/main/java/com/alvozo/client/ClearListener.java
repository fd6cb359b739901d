/*
 * Forwards every action event it receives to the owner dialog's updateSizeLabel method, passing
 * the event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListener implements ActionListener
{
    private final PrintSetupDialog owner;
    ClearListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.updateSizeLabel( e );
    }
}
