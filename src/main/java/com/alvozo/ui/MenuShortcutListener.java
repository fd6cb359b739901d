/*
 * While a menu is open, pressing the handler's shortcut key runs a command derived from the first
 * plain menu item, not a submenu, on the selection path.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class MenuShortcutListener implements KeyListener {
	ShortcutHandler commandHandler;
	
	/**
	 * Reads the handler once, so a later setCommandHandler call is not seen.
	 */
	public MenuShortcutListener(Map context){
		commandHandler = ((GuiBuilder)(context.get("GUIBuilder"))).commandHandler;
	}

	
	public void keyTyped(KeyEvent e){
		
	}
	
	public void keyPressed(KeyEvent e){
		if (e.getKeyCode()==commandHandler.getShortcutKey()){
			MenuElement[] elements = MenuSelectionManager.defaultManager().getSelectedPath();
	
		    for (int i = 0; i < elements.length; i++) {
		      Component c = elements[i].getComponent();
		      if (c instanceof JMenuItem) {
		        if (!(c instanceof JMenu)) {
		          JMenuItem mi = ((JMenuItem)c);
		          String command = mi.getActionCommand();
		          // Keeps the text after the last dot, so file.open runs Menu_open; a command
		          // without a dot is used whole.
		          int p = command.lastIndexOf('.');
		          if (p!=-1)
		          	command = command.substring(p+1);
		          
				  commandHandler.runCommand("Menu_"+command);
			      return;
				}
		      }
		    }
			    
		}

	}
	public void keyReleased(KeyEvent e){}
}
