package com.alvozo.ui;

import com.alvozo.util.PropertySet;

import java.awt.Component;

/**
 * This interface defines a framework for ui components,
 * provides a facility registering a component factory and uses registered factories
 * to create components based on component properties
 */
public interface ComponentRegistry
{
	/**
	 * Sets the factory for a type of components
	 * @param componentName The name of the component
	 */
	public void registerFactory(String componentName, ComponentFactory factory);
	
	/**
	 * Create one component from a set of parameters using internal factory lookup
	 * @param params The properties of the component
	 * @return The created component
	 */
	public Component buildComponent(PropertySet params);
}
