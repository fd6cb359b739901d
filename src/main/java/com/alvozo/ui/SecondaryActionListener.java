package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Closes the dialog when an action is performed.
*/
class SecondaryActionListener implements ActionListener
{
	private final AnnotationDialog target;

	SecondaryActionListener (AnnotationDialog target)
	{
		this.target = target;
	}

	public void actionPerformed (ActionEvent e) 
	{
		target.close();	
	}
}
