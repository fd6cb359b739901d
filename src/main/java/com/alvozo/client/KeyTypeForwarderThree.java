/*
 * Passes every key typed in a print setup field to the dialog's filterNumericKey method.
 */
package com.alvozo.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Referenced classes of package com.alvozo.client:
//            PrintSetupDialog

class KeyTypeForwarderThree extends KeyAdapter
{
    private final PrintSetupDialog owner;

    KeyTypeForwarderThree(PrintSetupDialog printsetupdialog)
    {
        owner = printsetupdialog;
    }

    public void keyTyped(KeyEvent keyevent)
    {
        owner.filterNumericKey(keyevent);
    }
}
