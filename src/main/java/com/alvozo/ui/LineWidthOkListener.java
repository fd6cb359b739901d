/*
 * Routes an action event to LineWidthDialog's static doCommit for the dialog given at
 * construction; the event object is not forwarded.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineWidthOkListener implements ActionListener
{
	private final LineWidthDialog target;

	LineWidthOkListener(LineWidthDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		LineWidthDialog.doCommit(target); 
	}
}
