/*
 * Relays every action event, together with the dialog given at construction, to the static
 * CalibrationDialog.openHelpFrom.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards action events to the CalibrationDialog.
*/

class CommandActionListener implements ActionListener
{
	private final CalibrationDialog target;

	CommandActionListener(CalibrationDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		CalibrationDialog.openHelpFrom(target, e);
	}
}
