package com.alvozo.extra3d.doc3d;

/**
 * How the parts of a 3D model are drawn: the values of the view property
 * View3DProperty.DISPLAY_STYLE.
 */
public class DisplayStyle {

	public static final String SMOOTH = "Smooth";
	public static final String FLAT = "Flat";
	public static final String WIREFRAME = "Wireframe";
	public static final String POINTS = "Points";
}
