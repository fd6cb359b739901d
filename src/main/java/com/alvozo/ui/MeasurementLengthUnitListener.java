/*
 * Forwards each action event, unchanged, to onLengthUnitChanged on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementLengthUnitListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementLengthUnitListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onLengthUnitChanged(e);
	}
}
