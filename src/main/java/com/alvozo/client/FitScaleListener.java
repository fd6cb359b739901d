/*
 * Forwards every action event to the owner dialog's normalizeOnAction method, always with
 * PrintSettings.MIN_SCALE as the second argument.
 */
package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FitScaleListener implements ActionListener
{
    private final PrintSetupDialog owner;
    FitScaleListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.normalizeOnAction(e, PrintSettings.MIN_SCALE);
    }
}
