/*
 * Selects markups the same way the select tool does, and also keeps and draws a rotation center.
 * The center is the middle of the combined bounds of the selected, editable Rotatable markups. It
 * is recomputed on activation, on paint when no operation is active, on press and release, and on
 * drag unless the press landed on a ResizeHandle, so the pivot stays fixed during a rotation. The
 * handle listener and the marching ants exist only between onActivate and onDeactivate. A left
 * press on empty canvas starts a rubberband, a drag sizes it, and the release selects every
 * visible markup that lies wholly inside it.
 */
package com.alvozo.markup;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.ViewCafe;
import com.alvozo.util.MarchingAnts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class RotateTool extends CanvasMarkupTool {

	/**
	 * Radius in pixels of the center marker; the circle is 2*4+1 = 9 pixels across.
	 */
	static final int HANDLE_SIZE = 4;

	com.alvozo.ui.HandleMouseListener pointerHandler;
	/**
	 * Set anew on every left press; while true, drags leave the rotation center alone.
	 */
	private boolean pressedOnHandle = false;

	private Rectangle selectionRect = null; // while dragging mouse
	private Point pressPoint = null;
	/**
	 * Null when no selected markup qualifies; paint then draws nothing extra.
	 */
	private Point2D rotationCenter = null;

	private MarchingAnts marchingAnts;


	public
	RotateTool(ViewCafe theCafe, MarkupIndex markups, Cursor cursor)
	{
		super(theCafe, markups, cursor);
	}

	@Override
	public String getToolName()
	{
		return "Rotate";
	}


	protected void
	onActivate()
	{
		super.onActivate();

		marchingAnts = new MarchingAnts();
		pointerHandler = new com.alvozo.ui.HandleMouseListener(currentView);

		// Computed right away so the first paint already shows the pivot for the current
		// selection.
		updateRotationCenter();
	}


	protected void
	onDeactivate()
	{
		// The ants stop before the reference is dropped, so the marquee does not keep running.
		marchingAnts.stopMarching();
		marchingAnts = null;
		selectionRect = null;
		pressPoint = null;

		super.onDeactivate();
		pointerHandler.release();
		pointerHandler = null;
	}

	protected boolean
	canHover()
	{
		return(selectionRect == null);
	}

	public void
	paint(Graphics2D g, DocumentView docView)
	{
		super.paint(g, docView);

		// While an operation runs, the center is frozen so the marker does not follow bounds that
		// are changing.
		if (activeOperation == null) {
			updateRotationCenter();
		}

		if (rotationCenter == null) {
			return;
		}

		// Draw the rotation center as a circle with a cross in it
		Ellipse2D circle = new Ellipse2D.Double(rotationCenter.getX() - HANDLE_SIZE, rotationCenter.getY() - HANDLE_SIZE, HANDLE_SIZE * 2 + 1, HANDLE_SIZE * 2 + 1);
		g.setColor(Color.white);
		g.fill(circle);
		g.setColor(Color.black);

		g.setStroke(new BasicStroke());
		g.draw(circle);
		// The cross diagonals are inset by 2, running (98,48)-(102,52) and then (98,52)-(102,48).
		Line2D.Double l = new Line2D.Double(
				(rotationCenter.getX() - HANDLE_SIZE) + 2, (rotationCenter.getY() - HANDLE_SIZE) + 2,
				(rotationCenter.getX() + HANDLE_SIZE) - 2, (rotationCenter.getY() + HANDLE_SIZE) - 2
		);
		g.setColor(Color.black);

		g.setStroke(new BasicStroke());
		g.draw(l);
		l = new Line2D.Double(
				(rotationCenter.getX() - HANDLE_SIZE) + 2, (rotationCenter.getY() + HANDLE_SIZE) - 2,
				(rotationCenter.getX() + HANDLE_SIZE) - 2, (rotationCenter.getY() - HANDLE_SIZE) + 2
		);
		g.setColor(Color.black);

		g.setStroke(new BasicStroke());
		g.draw(l);
	}


	// For single markup point on a layer, we KEEP the selection if the
	// markup is already selected.  This lets you move things easily!
	// Shift or Ctrl click toggles the selection of the markup.

	@Override
	public void
	mouseClicked(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return;

		super.mouseClicked(e);

		MarkupObject markup = markupAt(e.getPoint());

		// A click on empty canvas drops the marker; it comes back from the selection on a later
		// recompute.
		if (markup == null) {
			rotationCenter = null;
		}

		pointerHandler.setEnabled(markup == null &&
						!isInteracting());
		pointerHandler.handleMouse(e);
		if (pointerHandler.hasHandle())
			return;

		// A click on empty canvas outside any interaction clears the whole selection for the
		// document and announces it.
		if (markup == null && !isInteracting()) {
			// Clear all selections...
			selection.clearMarkups(currentView.getDocument());
			rotationCenter = null;
			cafe.NotifyEventOnSelection("MarkupsSelected");
			return;
		}

		if (markup != null) {
			markup.handleMouse(this, currentView, e);
			return;
		}
	}

	/**
	 * Non-rotatable or non-editable markups are skipped. Example: bounds (0,0,10,10) and
	 * (20,0,10,10) unite to (0,0,30,10), giving center (15,5).
	 */
	public void updateRotationCenter() {
		Rectangle2D bounds = null;

		// Center of the combined bounds of all selected, editable rotatable markups
		Vector<MarkupObject> markups = getSelectedMarkups(currentView);
		for (MarkupObject markup : markups) {
            if (!(markup instanceof Rotatable) || !markup.getState().canEdit()) {
                continue;
            }

			if (bounds != null) {
				bounds = bounds.createUnion(((Rotatable) markup).getBounds6(currentView));
			} else {
				bounds = ((Rotatable) markup).getBounds6(currentView);
			}
		}

		if (bounds != null) {
			rotationCenter = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
		} else {
			rotationCenter = null;
		}
	}



	@Override
	public void
	mousePressed(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return;

		super.mousePressed(e);

		pressPoint = e.getPoint();

		MarkupObject markup = markupAt(e.getPoint());

		if (markup == null) {
			rotationCenter = null;
		}

		pointerHandler.setEnabled(markup == null &&
						!isInteracting());
		pointerHandler.handleMouse(e);
		if (pointerHandler.hasHandle())
			return;

		if (markup != null) {
			// While a MarkupOverlay operation is active, the press changes no selection and no
			// handle or center state.
			if (activeOperation instanceof MarkupOverlay) {
				// Wait until done editing to handle click....
				return;
			}
			// A plain press adds the markup only if it is not already selected, keeping the rest
			// of the selection; Shift or Ctrl toggles it.
			if (((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) &&
							((e.getModifiers() & InputEvent.CTRL_MASK) == 0)) {
				if (!selection.hasMarkup(markup, currentView.getDocument()))
					selection.addMarkup(markup, currentView.getDocument());
			} else if (selection.hasMarkup(markup, currentView.getDocument()))
				selection.removeMarkup(markup, currentView.getDocument());
			else
				selection.attachMarkup(markup, currentView.getDocument());
		} else {
			// Don't bring this up during handle or other event
			if (!isInteracting()) {
				// Start the rubberband select
				pointerHandler.setEnabled(false);
				// The marquee starts only on empty canvas outside an interaction, and drawing goes
				// straight to the component's graphics.
				marchingAnts.startMarching((Graphics2D)
								currentView.getComponent().getGraphics());
			}
		}

		pressedOnHandle = false;
		// The class is compared exactly, so only a ResizeHandle, not a subclass, freezes the pivot
		// for the drag.
		MarkupTool markupTool = findHandleAt(e.getPoint());
		if (markupTool != null) {
			if (markupTool.getClass() == ResizeHandle.class) { // a rotation handle
				pressedOnHandle = true;
			}
		}

		updateRotationCenter();
	}


	@Override
	public void
	mouseReleased(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return;

		super.mouseReleased(e);

		// On release the listener is enabled even over a markup, so it can finish a drag it took.
		pointerHandler.setEnabled(!isInteracting());
		pointerHandler.handleMouse(e);

		// The ants stop before the handle check, so the marquee ends even when the listener claims
		// the release.
		marchingAnts.stopMarching();

		if (pointerHandler.hasHandle())
			return;


		// Non-null only when a drag after an empty-canvas press built a rectangle.
		if (selectionRect != null) {
			if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
				// All these markups get unselected
				// (Shift click does not unselect any
				// markups, lets you sparsely select and
				// add features!
				selection.clearMarkups(currentView.getDocument());
			}

			// Search the history for all markups on this page.
			LinkedList l = activeView.getMarkup().getVisibleMarkups(currentView);

			for (Iterator iter = l.iterator(); iter.hasNext(); ) {
				MarkupObject currMarkup = (MarkupObject) iter.next();

				// Only markups whose bounds lie wholly inside the rectangle are selected; partial
				// overlap does not count.
				if (selectionRect.contains
								(
												currMarkup.getShape(currentView).getBounds2D()
								)) {
					selection.attachMarkup(currMarkup, currentView.getDocument());
				}
			}
			selectionRect = null;
			currentView.getComponent().repaint();
			cafe.NotifyEventOnSelection("MarkupsSelected");
		} else {
			MarkupObject markup = markupAt(e.getPoint());

			if (markup != null) {
				markup.handleMouse(this, currentView, e);
			}
		}

		// Runs on every left release the listener does not claim, so the pivot reflects the new
		// selection.
		updateRotationCenter();
		cafe.NotifyEventOnSelection("MarkupsSelected");
	}


	@Override
	public void
	mouseDragged(MouseEvent e)
	{
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
			return;

		super.mouseDragged(e);

		// Not updating after a ResizeHandle press keeps the pivot fixed while the markup turns.
		if (!pressedOnHandle) {
			updateRotationCenter();
		}
		// Give handlers the OK to intercept the drag.
		pointerHandler.setEnabled(selectionRect == null && !isInteracting());
		pointerHandler.handleMouse(e);
		if (pointerHandler.hasHandle())
			return;

		// Null means no left press has happened since activation.
		if (pressPoint == null)
			return;

		// No marquee means the press was on a markup or during an interaction, so no rectangle is
		// built.
		if (!marchingAnts.areMarching())    // not dragging
		{
			return;
		}

		// Normalized whatever the drag direction: press (50,40), drag to (20,60) gives x 20, y 40,
		// width 30, height 20.
		selectionRect = new Rectangle
						(
										e.getX() < pressPoint.x ? e.getX() : pressPoint.x,
										e.getY() < pressPoint.y ? e.getY() : pressPoint.y,
										Math.abs(e.getX() - pressPoint.x),
										Math.abs(e.getY() - pressPoint.y)
						);
		marchingAnts.updateRectangle(selectionRect);
	}
}
