/*
 * Menu action that turns a click on a window-list item into a "selectActiveFrame" property change
 * carrying the item's label after its first word.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

class FrameSelectAction extends AbstractAction
{
	JMenuItem menuItem;
	
	private final FileListMenu context;

	public FrameSelectAction(FileListMenu context, JMenuItem m)
	{
		super();
		this.context = context;
		menuItem = m;
		// Only a view manager that listens for property changes receives the event.
		if (context.viewManager instanceof PropertyChangeListener)
		{
			addPropertyChangeListener((PropertyChangeListener) context.viewManager);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String t = menuItem.getText().trim();
		// The trimmed label must contain a space: "2 report.txt" yields "report.txt", while a
		// label with no space makes substring throw.
		firePropertyChange("selectActiveFrame", null, t.substring(t.indexOf(" "), t.length()).trim());
	}
}
