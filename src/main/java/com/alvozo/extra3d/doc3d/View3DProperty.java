package com.alvozo.extra3d.doc3d;

import com.alvozo.cache2.ViewOption;

/**
 * Keys of the options of a 3D view, kept as view properties (and as the
 * view manager's attributes for the next view).
 */
public class View3DProperty extends ViewOption {

	public View3DProperty(String name) {
		super(name);
	}

	/** Boolean: a clip plane cuts the model through its center */
	public static final View3DProperty CROSS_SECTION = new View3DProperty("CrossSection");
	/** Boolean: draw the model as its bounding boxes while it moves */
	public static final View3DProperty FAST_ANIMATION = new View3DProperty("FastAnimation");
	/** Boolean: perspective (else parallel) projection */
	public static final View3DProperty PERSPECTIVE_PROJECTION = new View3DProperty("PerspectiveProjection");
	/** Boolean: show the bounding box of the model */
	public static final View3DProperty BOUNDING_BOX = new View3DProperty("BoundingBox");
	/** One of the DisplayStyle values */
	public static final View3DProperty DISPLAY_STYLE = new View3DProperty("DisplayStyle");
}
