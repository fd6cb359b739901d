/*
 * Forwards each action event, unchanged, to onPolylineSelected on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementPolylineListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementPolylineListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ target.onPolylineSelected(e);
	}
}
