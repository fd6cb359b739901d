/*
 * Turns a key press into the explorer dialog command. Each press is compared with the shortcut key
 * that the explorer's command handler reports, and a match runs "Dialog_ModelExplorer".
 */
package com.alvozo.extra3d.gui3d;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class ExplorerKeyListener implements KeyListener{
	
	String label;
	private final ModelExplorerMenuListener listener;
	
	public ExplorerKeyListener(ModelExplorerMenuListener listenerCreator,String label){
		listener=listenerCreator;
		this.label=label;
	}

	public void keyTyped(KeyEvent arg0) {
		if(arg0.getKeyCode()==KeyEvent.VK_F2) {
			
		}
		
	}

	public void keyPressed(KeyEvent e) {
		
		// The shortcut is looked up again on every press rather than cached. Other keys and all
		// key releases do nothing.
		if(e.getKeyCode()==ModelExplorerPanel.getResources(ModelExplorerMenuListener.getExplorer(listener)).getCommandHandler().getShortcutKey()){
			ModelExplorerPanel.getResources(ModelExplorerMenuListener.getExplorer(listener)).getCommandHandler().runCommand("Dialog_ModelExplorer");
		}
		
	}

	public void keyReleased(KeyEvent arg0) {
		
	}

}
