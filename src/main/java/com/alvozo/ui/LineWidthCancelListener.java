/*
 * Routes an action event to LineWidthDialog's static doCancel with the dialog fixed at
 * construction, so the event itself is never passed on.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LineWidthCancelListener implements ActionListener
{
	private final LineWidthDialog target;

	LineWidthCancelListener(LineWidthDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		LineWidthDialog.doCancel(target); 
	}
}
