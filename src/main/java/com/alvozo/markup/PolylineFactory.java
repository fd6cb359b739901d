package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;

/**
 * Makes freehand sketches from every point of one press-drag-release.
 */
public class PolylineFactory extends MarkupFactory {

	public PolylineFactory(SketchShape prototype) {
		super(prototype);
	}

	public MarkupTool2 createTool(DocumentView dv, PropertyApplier app) {
		return new MarkupDragTool((SketchShape) createMarkup(), dv, true);
	}
}
