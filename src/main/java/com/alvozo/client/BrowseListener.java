/*
 * Forwards every action event it receives to the owner dialog's okPressed method, passing the
 * event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseListener implements ActionListener
{
    private final PrintSetupDialog owner;
    BrowseListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.okPressed(e);
    }
}
