/*
 * Focus listener that passes the focus-lost event of the print setup dialog's zoom combo to the
 * dialog's validateZoomOnFocus.
 */
package com.alvozo.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PrintSetupDialog_zoomCombo_FocusAdapter extends FocusAdapter
{
    private final PrintSetupDialog owner;

    PrintSetupDialog_zoomCombo_FocusAdapter(PrintSetupDialog owner)
    {
        this.owner = owner;
    }

    public void focusLost(FocusEvent e)
    {
        owner.validateZoomOnFocus(e);
    }
}
