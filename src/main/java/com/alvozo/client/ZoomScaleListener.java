package com.alvozo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomScaleListener implements ActionListener
{
	private final PrintSetupDialog owner;
	
    ZoomScaleListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Forwards every action event to the owner dialog's normalizeOnAction method, always
        // passing PrintSettings.MIN_SCALE as the second argument.
        owner.normalizeOnAction(e, PrintSettings.MIN_SCALE );
    }
}
