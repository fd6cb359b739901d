package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.PropertyApplier;
import com.alvozo.util.PropertySet;

/**
 * Makes the markups of a creation tool as copies of a prototype, whose
 * properties are the tool's defaults. Each markup is built with one
 * press-drag-release.
 */
public class MarkupFactory implements MarkupToolFactory {

	MarkupObject prototype;

	public MarkupFactory(MarkupObject prototype) {
		this.prototype = prototype;
	}

	public MarkupTool2 createTool(DocumentView dv, PropertyApplier app) {
		return new MarkupDragTool((PointProcessingMarkup) createMarkup(), dv, false);
	}

	public PropertySet getProperties() {
		return prototype.getPropertySet();
	}

	/**
	 * Returns a copy of the prototype.
	 */
	protected MarkupObject createMarkup() {
		try {
			return (MarkupObject) prototype.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
