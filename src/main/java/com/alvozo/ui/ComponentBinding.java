package com.alvozo.ui;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** <CODE>ComponentBinding</CODE> is a description of a binding between a
*  property name and a Swing component.
*/

class ComponentBinding
{
	/** The name of the property */
	String name;
	/** The component */
	JComponent component;
	/** The listener for property change events */
	PropertyChangeListener listener;
	/** An optional mapping, may be null */
	com.alvozo.markup.SelectionPropertyBridge mapping;

	/** Constructor for ComponentBinding */
	public ComponentBinding(String name, 
	                        JComponent component, 
	                        PropertyChangeListener listener, 
	                        com.alvozo.markup.SelectionPropertyBridge mapping)
	{
		this.name = name;
		this.component = component;
		this.listener = listener;
		this.mapping = mapping;
	}

	/** Constructor for ComponentBinding without a mapping */
	public ComponentBinding(String name, 
	                        JComponent component, 
	                        PropertyChangeListener listener)
	{
		this(name, component, listener, null);
	}
}
