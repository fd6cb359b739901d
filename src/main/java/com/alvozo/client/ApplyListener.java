/*
 * Forwards every action event it receives to the owner dialog's updateBannerControls method,
 * passing the event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener
{
    private final PrintSetupDialog owner;
    ApplyListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.updateBannerControls(e);
    }
}
