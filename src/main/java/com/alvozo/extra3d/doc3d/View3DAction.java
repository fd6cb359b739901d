package com.alvozo.extra3d.doc3d;

import com.alvozo.cache2.ViewOption;

/**
 * Keys of the actions that a 3D view carries out when they are set on it
 * (DocumentView.setPropertyChecked).
 */
public class View3DAction extends ViewOption {

	public View3DAction(String name) {
		super(name);
	}

	/** A java.awt.Point: moves the model by that many pixels on the screen */
	public static final View3DAction TRANSLATE_VIEW = new View3DAction("TranslateView");
	/** A java.awt.Point: turns the camera around the point it looks at, by that many pixels of drag */
	public static final View3DAction ROTATE_VIEW = new View3DAction("RotateView");
	/** A String, the name of a standard view (FrontView, IsometricView...) */
	public static final View3DAction STANDARD_VIEW = new View3DAction("StandardView");
	/** A Double: multiplies the distance from the model by it */
	public static final View3DAction ZOOM_VIEW = new View3DAction("ZoomView");
	/** Any value: fits the whole model in the view */
	public static final View3DAction ZOOM_FIT = new View3DAction("ZoomFit");
}
