/*
 * Forwards each action event, unchanged, to onEllipseSelected on the MeasurementPanel instance
 * that was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementEllipseListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementEllipseListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{ 
		target.onEllipseSelected(e);
	}
}
