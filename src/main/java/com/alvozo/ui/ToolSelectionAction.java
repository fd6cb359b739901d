/*
 * Action bound to one tool that selects it through the ToolManager and follows view and tool
 * events to keep its enabled and "active" state current. It starts disabled and is enabled only
 * while there is an active view panel.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

public class ToolSelectionAction extends AbstractAction implements PropertyChangeListener
{
	ToolManager manager;
	Tool tool;
	
	public ToolSelectionAction(ViewContext vc, ToolManager tm, Tool tool)
	{
		manager = tm;
		this.tool = tool;
		
		vc.addChangeListener(this);
		manager.addChangeListener(this);
		
		setEnabled(false);
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getPropertyName().equals("allViewPanelRemoved"))
			setEnabled(false);
	
		if (e.getPropertyName().equals("changeActiveViewPanel"))
			if (e.getNewValue() != null)
				setEnabled(true);
			else
				setEnabled(false);
				
		if (e.getPropertyName().equals("bind"))
		{
			// Only bind events for this exact tool instance fire "active", so listeners can show
			// the tool as pressed.
			if (e.getNewValue() == tool)
				// Toggle strategy
				firePropertyChange("active", Boolean.FALSE, Boolean.TRUE);
		}
			
		if (e.getPropertyName().equals("unbind"))
		{
			if (e.getNewValue() == tool)
				// Toggle strategy
				firePropertyChange("active", Boolean.TRUE, Boolean.FALSE);
		}
	}
	
	public Tool getTool()
	{
		return tool;
	}
			
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Every branch selects the tool. Nothing happens only for a non-null command that does
			// not start with "SelectTool", while this tool is already current, when the command
			// matches none of the listed names and has no "3D" after its first character, for
			// example "View.Rotate".
			if (e == null)
				manager.selectTool(tool);
			else if (e.getActionCommand() == null)
				manager.selectTool(tool);
			else if (e.getActionCommand().startsWith("SelectTool"))
				manager.selectTool(tool);
			else if (manager.currentTool == null)
				manager.selectTool(tool);
			else if (!manager.currentTool.equals(tool))
				manager.selectTool(tool);
			else if (e.getActionCommand().equals("Select3DTool.Autospin"))
				manager.selectTool(tool);
			else if (e.getActionCommand().equals("View.Measure"))
				manager.selectTool(tool);
			else if (e.getActionCommand().equals("View.Measure3D"))
				manager.selectTool(tool);
			else if (e.getActionCommand().indexOf("3D") > 0)
				manager.selectTool(tool);
		}
		catch (ViewException ve)
		{
			ve.printStackTrace();
		}
	}
}
