package com.alvozo.ui;

import java.awt.Component;

/**
 * The side tool panel as the viewer sees it: the left ViewToolBar of the
 * classic profile or the right ToolBarPanel2 of the others.
 */
public interface ViewPanelCallbacks {

	public void reset();

	public void setItemChecked(int item, boolean checked);

	/**
	 * showMessage, showPrompt and setCaption find their item by the container number and the name
	 * together.
	 */
	public void showMessage(int container, String item, boolean show);

	public void showPrompt(int container, String toolName, boolean show);

	public void setCaption(int container, String toolName, String caption);

	public void setLabel(int container, String name);

	public boolean hasPanel(String name);

	public void setBusy(boolean flag);

	public Component findComponent(String name);

	public void repaint();

	public void removeAll();
}
