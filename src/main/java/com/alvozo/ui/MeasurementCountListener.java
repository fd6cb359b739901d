/*
 * Forwards each action event, unchanged, to onCountSelected on the MeasurementPanel instance that
 * was supplied when this listener was built.
 */
package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementCountListener implements ActionListener
{

	private final MeasurementPanel target;

	MeasurementCountListener(MeasurementPanel target)
	{
		this.target = target;
	}

	public void actionPerformed(ActionEvent e)
	{
		target.onCountSelected(e);
	}
}
