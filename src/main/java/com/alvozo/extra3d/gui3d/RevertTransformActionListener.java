package com.alvozo.extra3d.gui3d;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * In the Model Explorer mouse popup menu the user can remove transform
 * from the objects organized in a Menu.
 */
class RevertTransformActionListener implements ActionListener {

	private final ModelExplorerMenuListener owner;

	RevertTransformActionListener(ModelExplorerMenuListener owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent e) {		
		ModelExplorerMenuListener.getExplorer(owner).revertSelectedTransforms();
	}
}
