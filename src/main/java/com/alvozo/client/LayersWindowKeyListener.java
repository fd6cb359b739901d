/*
 * Key listener for the layers dialog that runs the "Dialog_LayersWindow" command when the command
 * handler's shortcut key is pressed; typed and released keys do nothing.
 */
package com.alvozo.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class LayersWindowKeyListener implements KeyListener
{
    
    String dialogName;

    private final LayersDialogHost host;

    public LayersWindowKeyListener(LayersDialogHost o, String dialogName)
    {
        this.host = o;
	this.dialogName = dialogName;
    }

    public void keyTyped(KeyEvent e)
    {
	switch ( e.getKeyCode() ) {
	    case KeyEvent.VK_F2:
		break;
	}
    }
	
    public void keyPressed(KeyEvent e)
    {
	// The shortcut key is read on each press, so a changed binding applies without rebuilding the
	// listener.
	if ( e.getKeyCode() == host.dialogManager.getCommandHandler().getShortcutKey() ) {
            host.dialogManager.getCommandHandler().runCommand("Dialog_LayersWindow");
	}
    }

    public void keyReleased(KeyEvent e)
    {
    }
}
