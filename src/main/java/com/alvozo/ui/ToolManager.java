package com.alvozo.ui;

import com.alvozo.client.ViewCafe;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Owns the current tool of the viewer. Selecting a tool deactivates the
 * current one and activates the new one on the active view; the listeners
 * are told with "unbind" and "bind", the tool being the new value.
 */
public class ToolManager {

	/** The tool in use, null if none */
	public Tool currentTool;

	ViewCafe cafe;

	PropertyChangeSupport changeSupport;

	public ToolManager(ViewCafe cafe) {
		this.cafe = cafe;
		changeSupport = new PropertyChangeSupport(this);
		currentTool = null;
	}

	public Tool getCurrentTool() {
		return currentTool;
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Makes the given tool the current one; null leaves no tool selected.
	 * The current tool is deactivated, ending any interaction it is in.
	 */
	public void selectTool(Tool tool) throws ViewException {
		release();
		currentTool = tool;
		cafe.getViewPanelManager().setActiveTool(tool);
		if (cafe.getMarkupExplorer() != null)
			cafe.getMarkupExplorer().setSelectedObject(tool instanceof EditorCommands ? (EditorCommands)tool : null);
		if (tool != null) {
			tool.activate();
			changeSupport.firePropertyChange("bind", null, tool);
		}
	}

	/**
	 * Deactivates the current tool so that selecting it again starts it afresh.
	 */
	public void reselectTool() throws ViewException {
		selectTool(null);
	}

	/**
	 * Deactivates the current tool, even in the middle of an interaction.
	 */
	public void cancelCurrentTool() {
		release();
		cafe.getViewPanelManager().setActiveTool(null);
	}

	/**
	 * Applies a tool state: the tool to select, or null for no tool.
	 */
	public void applyState(Object state) throws ViewException {
		selectTool((state instanceof Tool) ? (Tool)state : null);
	}

	private void release() {
		Tool old = currentTool;
		currentTool = null;
		if (old != null) {
			old.deactivate();
			changeSupport.firePropertyChange("unbind", null, old);
		}
	}
}
