package com.alvozo.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Commits the dialog when an action is performed.
*/
class PrimaryActionListener implements ActionListener
{
	private final AnnotationDialog target;

	PrimaryActionListener (AnnotationDialog target)
	{
		this.target = target;
	}

	public void actionPerformed (ActionEvent e) 
	{
		target.commit();	
	}
}
