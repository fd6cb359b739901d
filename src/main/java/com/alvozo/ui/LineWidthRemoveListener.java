/*
 * Routes an action event to LineWidthDialog's static doRemoveRow with the dialog fixed at
 * construction, so the event itself is never passed on.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineWidthRemoveListener implements ActionListener
{
	private final LineWidthDialog target;

	LineWidthRemoveListener(LineWidthDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		LineWidthDialog.doRemoveRow(target); 
	}
}
