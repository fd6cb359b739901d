package com.alvozo.ui;

import com.alvozo.util.PropertySet;

import java.awt.Component;

/**
 * This interface defines the protocol that must be supported by a builder of interface components
 */
public interface ComponentFactory
{
	/**
	 * Creates a component based on a set of properties (components are decided by the factory)
	 * @param id The id of the component
	 * @param componentProperties The properties which define the component which should be created
	 * @return The build component
	 */
	public Component create(String id, PropertySet componentProperties);
}
