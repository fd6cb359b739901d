/*
 * Toggle action for the Model Explorer panel. It builds the panel when first asked, turns picking
 * on when the panel is shown, and clears the selection and turns picking off when it is hidden. It
 * is enabled only for a 3D, non-mdi cafe in active mode 2.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.cache2.ViewOption;
import com.alvozo.client.EventHandler;
import com.alvozo.client.ViewCafe;
import com.alvozo.client.ViewPanelAction2;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewPanel;

import java.awt.Container;

import javax.media.j3d.Shape3D;

class ModelExplorerToggle extends ViewPanelAction2 {
	
	ModelExplorerPanel explorer;
	
	public ModelExplorerToggle(ViewCafe cafe, GuiBuilder evtHndlr, Container activeParent, Boolean activeVal, ToolManager parent) {
		super(cafe, evtHndlr, activeParent, activeVal, parent);
		explorer = null;
	}

	/**
	 * The created panel is kept so that hidePanel and showPanel can reach it; until this runs,
	 * those calls do only the superclass work.
	 */
	public EventHandler createPanel() {
		explorer = new ModelExplorerPanel(resources);
		return explorer;
	}
	
	public void hidePanel() {
		super.hidePanel();
		if(explorer != null) {
			// The selection is cleared before picking is turned off, so no shape stays selected
			// while the panel is hidden.
			explorer.selectShape((Shape3D)null);
			explorer.setPickingEnabled(false);
		}
	}
	
	public void showPanel() {
		super.showPanel();
		if(explorer != null) {
			explorer.setPickingEnabled(true);
		}
	}
	
	protected void setActiveViewPanel(ViewPanel vp) {
		super.setActiveViewPanel(vp);
		// Enablement is checked again through hasView each time the active view panel changes.
		setEnabled(hasView());
	}
	
	protected void initLabels() {
		titleKey = resources.getStringOrDefault("Dialog.ModelExplorer.Title", "Model Explorer");
		onCommand = "View.ModelExplorerOn";
		offCommand = "View.ModelExplorerOff";
		toggleCommand = "View.ToggleModelExplorer";
		toggleName = "ToggleModelExplorer";
		propertyKey = ViewOption.MODEL_EXPLORER_WINDOW;
	}

	protected boolean hasView() {
		// All three conditions must hold before the mode is checked, so a 3D, non-mdi cafe whose
		// profile is "thumbnail" is still rejected.
		if(cafe.is3D() && !cafe.uiProfile.equals("thumbnail") && !cafe.mdi) {
			return cafe.isActiveMode(2);
		}else {
			return false;
		}
	}
		
}
