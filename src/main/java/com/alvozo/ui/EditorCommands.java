package com.alvozo.ui;

/**
 * Interface that allows to execute commands from a menu bar without explicitly 
 * calling a panel
 */
public interface EditorCommands
{
	public void undo();
	public void redo();
	public void cut();
	public void copy();
	public void setEnabled(boolean enabled);
	public void paste();
	public void selectAll();
	public void deleteSelection();
	public void groupItems();
	public void ungroupItems();
}
