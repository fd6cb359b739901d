/*
 * Forwards each action event, unchanged, to onAreaUnitChanged on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementAreaUnitListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementAreaUnitListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onAreaUnitChanged(e);
	}
}
