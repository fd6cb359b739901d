/*
 * Base class for view-panel actions that apply only in active mode 2: hasView asks the cafe about
 * that mode, and subclasses supply the behaviour itself.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.client.ViewCafe;
import com.alvozo.client.ViewPanelAction;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;

public abstract class ModelViewAction extends ViewPanelAction{

	public ModelViewAction(ViewCafe cafe, ToolManager parent) {
		super(cafe, parent);
	}
	
	public ModelViewAction(ViewContext ctx, ToolManager parent) {
		super(ctx, parent);
	}

	protected boolean hasView() {
		return cafe.isActiveMode(2);
	}
}
