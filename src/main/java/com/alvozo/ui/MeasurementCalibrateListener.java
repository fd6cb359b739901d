/*
 * Forwards each action event, unchanged, to onCalibrate on the MeasurementPanel instance that was
 * supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementCalibrateListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementCalibrateListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onCalibrate(e);
	}
}
