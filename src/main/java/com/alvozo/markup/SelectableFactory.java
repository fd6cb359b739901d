package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;

/**
 * Makes text markups: each is placed, then edited in place.
 */
public class SelectableFactory extends MarkupFactory {

	public SelectableFactory(TextElement prototype) {
		super(prototype);
	}

	public MarkupTool2 createTool(DocumentView dv, PropertyApplier app) {
		return new MarkupTextTool((TextElement) createMarkup(), dv, app);
	}
}
