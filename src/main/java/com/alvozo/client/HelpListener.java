/*
 * Forwards every action event it receives to the owner dialog's showHelp method, unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpListener implements ActionListener
{
    private final PrintSetupDialog owner;
    HelpListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.showHelp(e);
    }
}
