package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * In the Model Explorer mouse popup menu the user can set the
 * visibility organized in a RadioButton Menu.
 */
class PickingOffActionListener implements ActionListener {

	private final ModelExplorerMenuListener owner;

	PickingOffActionListener(ModelExplorerMenuListener owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent e) {
		ModelExplorerMenuListener.applySelectedVisibility(owner, false);		
	}
}
