/*
 * Forwards each action event, unchanged, to onPolygonSelected on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementPolygonListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementPolygonListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		target.onPolygonSelected(e);
	}
}
