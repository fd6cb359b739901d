/*
 * Forwards every action event it receives to the owner dialog's validateZoomOnAction method,
 * passing the event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener
{
    private final PrintSetupDialog owner;
    CancelListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.validateZoomOnAction(e);
    }
}
