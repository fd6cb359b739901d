package com.alvozo.ui;

import com.alvozo.util.PropertySet;

/**
 * Interface of a class that supports application of a set of properties
 * Classes which implement this interface are configurables
 */
public interface PropertyApplier
{
	/**
	 * Sets properties of the component 
	 * @param properties The properties to apply
	 */ 	
	public void applyProperties(PropertySet properties,boolean isRecorded);
}
