package com.alvozo.ui;

import com.alvozo.util.PropertySet;

import java.awt.Component;

/** Base class for component factories that are created by a
*  <CODE>GuiBuilder</CODE> and build a component from a name and a set of
*  properties.
*/

public abstract class ComponentFactory2 implements ComponentFactory
{
	/** Container of properties (a strap) */
	protected PropertySet properties;
	/** Name */
	protected String name;
	/** A GuiBuilder that was used to create this component. */
	protected GuiBuilder factory;

	/** Constructor for ComponentFactory2, requires the GuiBuilder that is creating
	*  this instance.
	*/
	public ComponentFactory2(GuiBuilder factory)
	{
		this.factory = factory;
	}

	/** Creates an instance of a component using the specified properties.
	*
	*  @see com.alvozo.util.PropertySet
	*  @param context  the name of the instance that is being created
	*  @param strap    set of property values
	*/
	public abstract Component create(final String context, final PropertySet strap);
}
