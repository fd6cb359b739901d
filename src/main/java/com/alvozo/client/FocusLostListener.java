package com.alvozo.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Custom FocusAdapter used by the PrintSetupDialog to listen to
 * focusLost events
 */
class FocusLostListener extends FocusAdapter
{
	private final PrintSetupDialog owner;
	
    FocusLostListener( PrintSetupDialog owner )
    {
        this.owner = owner;
    }
    
    public void focusLost(FocusEvent e)
    {
        owner.normalizeOnFocus(e, PrintSettings.MIN_SCALE );
    }
}
