/*
 * Forwards each action event, unchanged, to onCancelCalibration on the MeasurementPanel instance
 * that was supplied when this listener was constructed.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementCancelCalibrationListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementCancelCalibrationListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onCancelCalibration(e);
	}	
}
