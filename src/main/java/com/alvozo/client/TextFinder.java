package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerSource;
import com.alvozo.doc2d.layer.ObjectGroup;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds a text in the text objects of a view's layers, one match after the other.
 * The search runs on a worker thread (BooleanTask); the match found is kept in
 * bounds and transform, for the highlight.
 */
class TextFinder {
	/** The view searched */
	DocumentView view;
	/** The text looked for */
	String text;
	/** Whether the case must match */
	boolean matchCase;
	/** The text object and the position in its text after which the next search starts */
	int elementIndex;
	int charIndex = -1;
	/** The bounds of the match found, in the text object's space, and its transform */
	Rectangle2D bounds;
	AffineTransform transform;

	TextFinder(DocumentView view, String text, boolean matchCase) {
		this.view = view;
		this.text = matchCase ? text : text.toLowerCase();
		this.matchCase = matchCase;
	}

	/**
	 * Looks for the next match after the last one found.
	 * @return true when a match was found; false when the end of the view was reached,
	 * and the next search starts again at its beginning.
	 */
	public boolean runSearch() {
		List sources = new ArrayList();
		List layers = view.getLayers();
		if (layers != null) {
			for (Iterator i = layers.iterator(); i.hasNext();) {
				Object layer = i.next();
				if (layer instanceof Layer && ((Layer)layer).getRootGroup() != null)
					collectSources(((Layer)layer).getRootGroup(), sources);
			}
		}
		for (; elementIndex < sources.size(); elementIndex++, charIndex = -1) {
			LayerSource source = (LayerSource)sources.get(elementIndex);
			String name = source.getName();
			if (name == null || !source.isVisible())
				continue;
			int found = (matchCase ? name : name.toLowerCase()).indexOf(text, charIndex + 1);
			if (found != -1) {
				charIndex = found;
				bounds = source.getBounds(found, text.length());
				transform = source.getTransform();
				return true;
			}
		}
		elementIndex = 0;
		charIndex = -1;
		bounds = null;
		return false;
	}

	/** Adds the text objects of a group and its subgroups, in drawing order */
	static void collectSources(ObjectGroup group, List sources) {
		for (Iterator i = group.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof ObjectGroup)
				collectSources((ObjectGroup)child, sources);
			else if (child instanceof LayerSource)
				sources.add(child);
		}
	}
}
