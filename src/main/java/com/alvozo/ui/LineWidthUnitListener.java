package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that shows the units for a fixed index
 */
class LineWidthUnitListener implements ActionListener
{
	int index;
	LineWidthDialog controller;
	/**
	 * @param owner The owning dialog
	 * @param index The index passed to the controller
	 * @param controller The dialog which shows the units
	 */
	public LineWidthUnitListener(LineWidthDialog owner, int index, LineWidthDialog controller)
	{
		this.index = index;
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		controller.showUnits(index);
	}
}
