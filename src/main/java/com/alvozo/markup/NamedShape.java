package com.alvozo.markup;

import java.awt.Shape;

/**
 * Interface that declares a markup shape to have a name
 */
public interface NamedShape extends Shape
{
	/**
	 * @return String representing shape name
	 */
	public String getName();

	/**
	 * Store the String representing shape name
	 *
	 * @param name String representing shape name
	 */
	public void setName(String name);
}
