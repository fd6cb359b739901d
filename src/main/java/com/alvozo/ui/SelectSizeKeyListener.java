package com.alvozo.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that shows the help of the select size dialog
 */
class SelectSizeKeyListener extends KeyAdapter
{
	private final MeasurementChooserDialog editor;

	SelectSizeKeyListener(MeasurementChooserDialog editor)
	{
		this.editor = editor;
	}

	public void keyPressed(KeyEvent e)
	{
		int key = e.getKeyCode();

		//display help message upon help key
		if(key == MeasurementChooserDialog.getResources(editor).getCommandHandler().getShortcutKey())
		{
			MeasurementChooserDialog.getResources(editor).getCommandHandler().runCommand("Dialog_SelectSize");
		}
	} 
}
