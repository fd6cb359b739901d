/*
 * Forwards each action event to MeasurementChooserDialog's static doCancel, passing both the
 * dialog fixed at construction and the event itself.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementChooserCancelListener implements ActionListener
{
	private final MeasurementChooserDialog target;

	MeasurementChooserCancelListener(MeasurementChooserDialog target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ MeasurementChooserDialog.doCancel(target, e);
	}
}
