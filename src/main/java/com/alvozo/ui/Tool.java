package com.alvozo.ui;

/**
 * A tool the user selects to work on the active view (pan, zoom, select,
 * draw a markup...). The ToolManager activates the selected tool and
 * deactivates it when another one is selected.
 */
public abstract class Tool {

	/**
	 * Returns the name of the tool.
	 */
	public abstract String getToolName();

	/**
	 * Attaches the tool to the active view.
	 */
	public abstract void activate();

	/**
	 * Detaches the tool from the view it works on.
	 */
	public abstract void deactivate();

	/**
	 * Override this method if the tool must not be replaced while the user
	 * works with it. By default a tool allows immediate tool changes.
	 */
	protected boolean isInteracting() {
		return false;
	}
}
