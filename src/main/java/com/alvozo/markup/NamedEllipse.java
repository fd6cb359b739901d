package com.alvozo.markup;

import com.alvozo.util.Ellipse2DDouble;

/**
 * Ellipse that implements the NamedShape interface
 */
class NamedEllipse extends Ellipse2DDouble implements NamedShape
{
	String name;

	/**
	 * Public constructor
	 *
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public NamedEllipse(double x, double y, double w, double h)
	{
		super(x, y, w, h);
	}

	/**
	 * Default public constructor
	 */
	public NamedEllipse()
	{
		super(0, 0, 0, 0);
	}

	/**
	 * Return the name associated with the shape
	 *
	 * @return String representing shape name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Set the name
	 *
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
