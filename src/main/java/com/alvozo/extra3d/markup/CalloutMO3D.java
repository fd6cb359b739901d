package com.alvozo.extra3d.markup;

import com.alvozo.util.Point3D;

import java.awt.Color;

/**
 * A 3D callout: a leader line from a point of the model to a box holding the
 * user's text.
 */
public class CalloutMO3D extends AnchorPointMarkup3D {

	public CalloutMO3D(Color lineColor, Color fontColor, Color fillColor, Point3D[] points, String text) {
		super(lineColor, fontColor, fillColor, points, text);
		setLabel("CalloutMO3D");
	}

	public Object clone() {
		return new CalloutMO3D(lineColor, fontColor, fillColor, points, text);
	}

	protected boolean isTextEditable() {
		return true;
	}
}
