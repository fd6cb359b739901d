/*
 * Forwards every action event it receives to the owner dialog's cancelPressed method, passing the
 * event unchanged.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviewListener implements ActionListener
{
    private final PrintSetupDialog owner;
    PreviewListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.cancelPressed(e);
    }
}
