/*
 * Forwards every action event it receives to the owner dialog's printPressed method, passing the
 * event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetListener implements ActionListener
{
    private final PrintSetupDialog owner;
    ResetListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.printPressed(e);
    }
}
