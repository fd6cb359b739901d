package com.alvozo.extra3d.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.ViewCafe;
import com.alvozo.markup.MarkupEditor;
import com.alvozo.markup.MarkupObject;

import java.awt.Cursor;
import java.awt.Graphics2D;

/**
 * The 3D measure: two clicks on the model show the distance between the
 * picked points, in model units, as a dimension drawn over the model and in
 * the status bar, until the next measure. Nothing is added to the markups.
 */
public class Measure3DTool extends MarkupEditor {

	DimensionMO3D measured;

	public Measure3DTool(ViewCafe cafe, Cursor cursor, AnchorPointFactory factory) {
		super(cafe, cursor, factory);
	}

	protected void addMarkup(MarkupObject markup) {
		measured = (DimensionMO3D)markup;
		cafe.showStatus(measured.getDisplayText());
		currentView.getComponent().repaint();
	}

	public void paint(Graphics2D g, DocumentView view) {
		super.paint(g, view);
		if (measured != null) {
			measured.draw(g, view);
		}
	}
}
