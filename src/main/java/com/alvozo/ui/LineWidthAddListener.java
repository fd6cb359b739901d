/*
 * Routes an action event to LineWidthDialog's static doAddRow, passing the dialog fixed at
 * construction; the event object itself is dropped.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineWidthAddListener implements ActionListener
{
	private final LineWidthDialog target;

	LineWidthAddListener(LineWidthDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		LineWidthDialog.doAddRow(target); 
	}
}
