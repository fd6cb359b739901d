/*
 * Forwards each action event to MeasurementChooserDialog's static doHelp, passing both the dialog
 * fixed at construction and the event itself.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementChooserHelpListener implements ActionListener
{
	private final MeasurementChooserDialog target;

	MeasurementChooserHelpListener(MeasurementChooserDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ MeasurementChooserDialog.doHelp(target, e);
	}
}
