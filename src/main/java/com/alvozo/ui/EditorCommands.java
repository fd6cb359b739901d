package com.alvozo.ui;

/**
 * Interface that allows to execute commands from a menu bar without explicitly 
 * calling a panel
 */
public interface EditorCommands
{
	public void cut();
	public void copy();
	public void setEnabled(boolean enabled);
	public void paste();
	public void delete();
	public void selectAll();
	public void moveSelectionToEnd();
	public void moveSelectionToStart();
	public void moveSelectionTowardEnd();
	public void moveSelectionTowardStart();
}
