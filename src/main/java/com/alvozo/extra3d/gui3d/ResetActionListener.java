package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener of the Model Explorer reset button that reverts all transformations.*/
class ResetActionListener implements ActionListener {

	private final ModelExplorerPanel owner;
	
	ResetActionListener(ModelExplorerPanel owner) {
		this.owner=owner;
	}

	public void actionPerformed(ActionEvent e) {
		
		ModelExplorerPanel.dispatchReset(owner, e);
			}
}
