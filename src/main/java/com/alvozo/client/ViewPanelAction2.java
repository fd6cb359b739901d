/*
 * Base for actions that show or hide a panel built lazily by createPanel. When the container is a
 * JSplitPane, the panel goes into a tab of its left component; otherwise it goes into the
 * container's Center. The selected field tracks visibility. showPanel and hidePanel change it only
 * on a real transition, firing a selected change and a View notification with toggleName.
 * initLabels runs in the constructor before propertyKey is used.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public abstract class ViewPanelAction2 extends ViewPanelAction 
{
	public com.alvozo.ui.GuiBuilder resources;
	Container          container;
	ClosableTabbedPane tabbedPane;
	EventHandler       panel;
	public Boolean     selected;
	Boolean            initiallySelected;
	boolean            pendingSelect;
	public String      titleKey;
	public String      onCommand;
	public String      offCommand;
	public String      toggleCommand;
	public String      toggleName;
	public Object      propertyKey;


public ViewPanelAction2(ViewCafe session, com.alvozo.ui.GuiBuilder resources,
								Container container, Boolean initiallySelected,
								com.alvozo.ui.ToolManager selectionManager)
	{
	super(session, selectionManager);
	this.resources = resources;
	this.container = container;
	// The left component must be a ClosableTabbedPane, or this cast throws.
	if (container instanceof JSplitPane)
		tabbedPane = (ClosableTabbedPane)((JSplitPane)container).getLeftComponent();
	else
		tabbedPane = null;
	this.initiallySelected = initiallySelected;
	panel = null;
	selected = new Boolean(false);
	pendingSelect = false;
	initLabels();
	viewPanelManager.putAttribute(propertyKey, initiallySelected);
}
public abstract EventHandler createPanel();

protected abstract void initLabels();

public void addPropertyChangeListener(java.beans.PropertyChangeListener listener){
	super.addPropertyChangeListener(listener);
	// An initial selection is applied once, when the first listener is added, so that listener
	// receives the selected change; clearing the flag keeps later listeners from reopening the
	// panel.
	if (this.initiallySelected) {
		this.initiallySelected = Boolean.FALSE;
		showPanel();
		firePropertyChange("selected", null, this.selected);}}

protected void setActiveViewPanel(com.alvozo.ui.ViewPanel activeViewPanel)
	{
	super.setActiveViewPanel(activeViewPanel);
	if (panel != null)
		{
		if (activeViewPanel == null)
			{
			// This records whether the panel was shown, so it reopens when a panel becomes active
			// again.
			pendingSelect = selected.booleanValue();
			hidePanel();
		}
		else if (pendingSelect)
			{
			showPanel();
			pendingSelect = false;
		}
		else if (selected.booleanValue())
			SwingUtilities.invokeLater(new EventDispatchRunnable(this, activeViewPanel));
	}
}
public void actionPerformed(ActionEvent e){
	// The three commands are tested separately; only the toggle command also stores the new
	// selected value in the view under propertyKey.
	if (e.getActionCommand().equals(this.onCommand))
		showPanel();
	if (e.getActionCommand().equals(this.offCommand))
		hidePanel();
	if (e.getActionCommand().equals(this.toggleCommand)) {
		synchronized (this.selected) {
			if (this.selected.booleanValue())
				hidePanel();
			else
				showPanel();}
		if (this.view != null)
			this.view.putProperty(this.propertyKey, this.selected);}}

public void showPanel()
	{
	if (panel == null)
		panel = createPanel();
	synchronized (selected)
		{
		if (selected.booleanValue() == false)
			{
			panel.onEvent(activeViewPanel);
			if (container instanceof JSplitPane)
				{
				tabbedPane.addSymbolTab(titleKey, (JPanel)panel, this);
				tabbedPane.setSelectedComponent((JPanel)panel);
				// A divider under 100 is widened to 200 so the tab can be seen; for example, the 1
				// left by hidePanel opens to 200.
				if (((JSplitPane)container).getDividerLocation() < 100)
					{
					((JSplitPane)container).setDividerLocation(200);
					container.invalidate();
					container.validate();
					cafe.refreshUI();
				}
			}
			else
				container.add((Component)panel, "Center");
			selected = Boolean.TRUE;
			this.firePropertyChange("selected", null, selected);
			notifyView("View", toggleName);
		}
	}
}
public void hidePanel()
	{
	synchronized (selected)
		{
		if (selected.booleanValue())
			{
			if (container instanceof JSplitPane)
				{
				tabbedPane.removeTabAt(tabbedPane.indexOfTab(titleKey));
				// Removing the last tab moves the divider to 1, which nearly collapses the left
				// side.
				if (tabbedPane.getTabCount() == 0)
					{
					((JSplitPane)container).setDividerLocation(1);
					container.validate();
				}
			}
			else
				container.remove((Component)panel);
			selected = Boolean.FALSE;
			this.firePropertyChange("selected", null, selected);
			notifyView("View", toggleName);
		}
	}
	}
}
