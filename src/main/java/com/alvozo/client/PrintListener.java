/*
 * Forwards every action event it receives to the owner dialog's showCustomSizeDialog method,
 * passing the event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintListener implements ActionListener
{
    private final PrintSetupDialog owner;
    PrintListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.showCustomSizeDialog(e);
    }
}
