/*
 * Lets the print setup command's shortcut key work while the print setup dialog has focus.
 */
package com.alvozo.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Referenced classes of package com.alvozo.client:
//            PrintSetupDialog

class PrintSetupKeyAdapter extends KeyAdapter
{
    private final PrintSetupDialog owner;

    PrintSetupKeyAdapter(PrintSetupDialog printsetupdialog)
    {
        owner = printsetupdialog;
    }

    public void keyPressed(KeyEvent keyevent)
    {
        // Compares the raw key code only, so modifier keys are not checked.
        if(keyevent.getKeyCode() == PrintSetupDialog.getContext(owner).getCommandHandler().getShortcutKey())
            PrintSetupDialog.getContext(owner).getCommandHandler().runCommand("Dialog_PrintSetup");
    }
}
