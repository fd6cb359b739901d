/*
 * Forwards each action event, unchanged, to onAngleUnitChanged on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementAngleUnitListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementAngleUnitListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		target.onAngleUnitChanged(e);
	}
}
