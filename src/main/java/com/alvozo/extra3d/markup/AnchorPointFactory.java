package com.alvozo.extra3d.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.markup.MarkupFactory;
import com.alvozo.markup.MarkupTool2;
import com.alvozo.ui.PropertyApplier;

/**
 * Makes 3D markups on the model view: copies of a prototype callout or
 * dimension, placed by picking points of the model.
 */
public class AnchorPointFactory extends MarkupFactory {

	public AnchorPointFactory(AnchorPointMarkup3D prototype) {
		super(prototype);
	}

	public MarkupTool2 createTool(DocumentView dv, PropertyApplier app) {
		return new AnchorPointTool((AnchorPointMarkup3D)createMarkup(), ((Doc3DViewModelMode)dv).getLayer3D());
	}
}
