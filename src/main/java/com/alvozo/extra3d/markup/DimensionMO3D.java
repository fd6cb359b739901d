package com.alvozo.extra3d.markup;

import com.alvozo.util.Point3D;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * A 3D dimension: the line between two points of the model, labelled with
 * their distance in the given units.
 */
public class DimensionMO3D extends AnchorPointMarkup3D {

	public String units;

	public DimensionMO3D(String units, Color lineColor, Color fontColor, Color fillColor, Point3D[] points) {
		super(lineColor, fontColor, fillColor, points, "");
		this.units = units;
		propertySet.addNames(new String[] { "units" });
		setLabel("DimensionMO3D");
	}

	public Object clone() {
		return new DimensionMO3D(units, lineColor, fontColor, fillColor, points);
	}

	/** The distance between the first and the last point */
	public double getDistance() {
		return points[0].distance(points[points.length - 1]);
	}

	protected boolean isTextEditable() {
		return false;
	}

	/** The distance and the units */
	protected String getDisplayText() {
		String label = new DecimalFormat("0.###").format(getDistance());
		return units == null ? label : label + " " + units;
	}

	/** The label sits in the middle of the line */
	protected Point2D getTextPoint(Point2D[] projected) {
		Point2D first = projected[0];
		Point2D last = projected[projected.length - 1];
		return new Point2D.Double((first.getX() + last.getX()) / 2.0, (first.getY() + last.getY()) / 2.0);
	}
}
