package com.alvozo.extra3d.doc3d.layer;

/**
 * The property event that a Layer3D fires when one of its view properties
 * changes (the new value is the key of that property), and the keys.
 */
public class Layer3DViewProperty {

	/** Name of the property change events of a Layer3D */
	public static final String LAYER_3D_VIEW_PROPERTY = "Layer3DViewProperty";

	/** Boolean: the model of the layer has been built */
	public static final String MODEL_DATA_LOADED = "ModelDataLoaded";
}
