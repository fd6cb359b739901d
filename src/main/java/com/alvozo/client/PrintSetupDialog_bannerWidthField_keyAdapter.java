/*
 * Key listener that passes each key typed in the print setup dialog's banner width field to the
 * dialog's filterNumericKey.
 */
package com.alvozo.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PrintSetupDialog_bannerWidthField_keyAdapter extends KeyAdapter
{
    private final PrintSetupDialog owner;

    PrintSetupDialog_bannerWidthField_keyAdapter(PrintSetupDialog owner)
    {
        this.owner = owner;
    }

    public void keyTyped(KeyEvent e)
    {
        owner.filterNumericKey(e);
    }
}
