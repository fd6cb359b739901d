/*
 * Scroll bar that mirrors and drives the pan position of the document view shown in a ViewPanel.
 * updateScroll maps the view's visible bounds, widened by BOUNDS_MARGIN on each side, onto the
 * bar's range and records the resulting value as origin. Dragging the thumb then pans the view by
 * its distance from origin. It follows the panel's changeView property to re-register on a new
 * view, refreshes when the view's transform changes, and uses the updating flag so its own
 * setValues calls are not fed back into panning.
 */
package com.alvozo.ui;

import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.client.DocumentApi;
import com.alvozo.client.ViewCafe;
import com.alvozo.util.Rectangle2DDouble;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class ViewScrollBar extends JScrollBar
							implements PropertyChangeListener, AdjustmentListener {

    ViewPanel view;
    DocumentView model;
    /**
     * Bar value recorded by the last updateScroll; thumb moves pan by their offset from it.
     */
    int origin;
    private ViewCafe viewer;
    /**
     * Set while updateScroll runs; it blocks re-entry and stops adjustmentValueChanged from
     * panning on the bar's own value changes.
     */
    private boolean updating = false;

    public ViewScrollBar(ViewCafe owner, int orientation, ViewPanel view) {
		super(orientation);
		this.viewer = owner;
		this.view = view;
		addAdjustmentListener(this);
		view.addPropertyChangeListener(this);
		model = view.getView();
		if (model != null)
			model.addChangeListener(this);
		updateScroll();
    }

    synchronized void updateScroll() {
		if (model == null) {
			return;
		}
		if (updating == true) {
			return;
		}
		updating = true;
		Rectangle2D v = model.getVisibleBounds();
		
		if (v == null) {
			updating = false;
			return;
		}
	
		// Padding every side by the margin widens the range, e.g. a 400-wide area with a margin of
		// 10 gives a range of 420.
		Rectangle2D r = new Rectangle2DDouble(v.getX() - DocumentApi.BOUNDS_MARGIN,
											 v.getY() - DocumentApi.BOUNDS_MARGIN,
											 v.getWidth() + 2 * DocumentApi.BOUNDS_MARGIN,
											 v.getHeight() + 2 * DocumentApi.BOUNDS_MARGIN);
		
		int min, max, val, ext;
		min = 0;
		if (getOrientation() == HORIZONTAL){
			max = (int)r.getWidth();
		}
		else {
			max = (int)r.getHeight();
		}
		if (getOrientation() == HORIZONTAL){
			// The value is the negated left or top edge, so bounds starting at x = -120 put the
			// thumb at 120.
			val = (int)(-r.getMinX());
		}
		else {
			val = (int)(-r.getMinY());
		}
	
		if (getOrientation() == HORIZONTAL){
			// The extent is the component's own width or height, the part of the range shown at
			// once.
			ext = model.getComponent().getWidth();
		}
		else {
			ext = model.getComponent().getHeight();
		}
	
		this.setValues(val, ext, min, max);
		
		origin = val;
		
		if (getOrientation() == HORIZONTAL){
			this.setBlockIncrement(model.getComponent().getWidth() / 2);
		}
		else {
			this.setBlockIncrement(model.getComponent().getHeight() / 2);
		}
		updating = false;
	}

    public void adjustmentValueChanged(AdjustmentEvent e) {
		// Only user moves count; the delta is taken against origin, which updateScroll resets
		// whenever the transform changes.
		if (((!updating) && (e.getAdjustmentType() == AdjustmentEvent.TRACK))) {
			if (getOrientation() == HORIZONTAL){
				panView(e.getValue() - origin, 0);
			}
			else {
				panView(0, e.getValue() - origin);
			}
		}
	}

    void panView(int dx, int dy) {
		if ((dx == 0) && (dy == 0)) {
			return;
		}
		// A delta of exactly 1 or -1 becomes 50 or -50; other deltas pass unchanged.
		if((dx == 1)||(dx == -1)) {
			dx = 50 * dx;
		}
		if((dy == 1)||(dy == -1)) {
			dy = 50 * dy;
		}
		AffineTransform transform = model.getTransform();
		// Pre-concatenating applies the translation after the current transform, in screen space,
		// so moving the thumb 30 to the right shifts the content 30 pixels left.
		transform.preConcatenate(AffineTransform.getTranslateInstance(-dx, -dy));
		model.putProperty(ViewOption.TRANSFORM, transform);
		model.getComponent().repaint();
		viewer.notify("View", "ZoomRegion." + viewer.getApi().getViewedRegion(viewer));
	}
	
    public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("changeView")) {
			if (model != null) {
				// Detaching from the old view first means only the current view sends changes; a
				// null new view leaves the bar unbound, and updateScroll then returns at once.
				model.removeChangeListener(this);
			}
			model = (DocumentView)(e.getNewValue());
			if (model != null) {
				model.addChangeListener(this);
			}
			if (SwingUtilities.isEventDispatchThread()) {
				updateScroll();
			}
			else {
				// Off the event thread, the refresh is posted with invokeLater instead of running
				// here.
				SwingUtilities.invokeLater(new ScrollUpdater(this));
			}
		}
		if (e.getPropertyName().equals("viewProperty")) {
			// Only a change to the TRANSFORM option refreshes the bar; other view properties are
			// ignored.
			if (e.getNewValue().equals(ViewOption.TRANSFORM)) {
				if (SwingUtilities.isEventDispatchThread()) {
					updateScroll();
				}
				else { // a conference or script thread: the bar is laid out on the event thread
					SwingUtilities.invokeLater(new ScrollUpdater(this));
				}
			}
		}
	}
	
}
