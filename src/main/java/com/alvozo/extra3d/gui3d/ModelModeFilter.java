/*
 * Context menu item that accepts only view panels whose current view is a Doc3DViewModelMode; any
 * other view, null included, is rejected.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.ui.ContextMenuItem;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;

public class ModelModeFilter extends ContextMenuItem {

	public ModelModeFilter(String commandKey, GuiBuilder evtHndlr) {
		super(commandKey, evtHndlr);
	}
	
	public boolean accepts(ViewPanel activePanel) {
		if(activePanel.getView() instanceof Doc3DViewModelMode) {
			return true;
		}else {
			return false;
		}
	}
}
