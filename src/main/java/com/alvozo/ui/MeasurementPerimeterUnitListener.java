/*
 * Forwards each action event, unchanged, to onPerimeterUnitChanged on the MeasurementPanel
 * instance that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementPerimeterUnitListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementPerimeterUnitListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onPerimeterUnitChanged(e);
	}
}
