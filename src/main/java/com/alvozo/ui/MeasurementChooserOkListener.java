/*
 * Forwards each action event to MeasurementChooserDialog's static doOk, passing both the dialog
 * fixed at construction and the event itself.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementChooserOkListener implements ActionListener
{
	private final MeasurementChooserDialog target;

	MeasurementChooserOkListener(MeasurementChooserDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ MeasurementChooserDialog.doOk(target, e);
	}
}
