package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;

/**
 * Makes polylines: a click per vertex, a double click or a right click
 * ends the line.
 */
public class BasicMarkupFactory extends MarkupFactory {

	public BasicMarkupFactory(PolylineMarkup prototype) {
		super(prototype);
	}

	public MarkupTool2 createTool(DocumentView dv, PropertyApplier app) {
		return new MarkupDrawTool((PolylineMarkup) createMarkup(), dv);
	}
}
