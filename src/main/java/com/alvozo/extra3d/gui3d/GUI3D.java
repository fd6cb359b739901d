/*
 * Wires the 3D commands and mouse tools into the viewer's user interface and gives a newly opened
 * model view its starting state. createActions registers one explorer toggle under three action
 * names, one ViewCommand per option, standard view or zoom step, and one ModelTool per tool name.
 * initialize3DUI stores the default options as context attributes, and setInitialView later copies
 * them onto the active model view and turns it to the initial side. ViewCommand sets or toggles an
 * option on the active view. ModelTool keeps the layer, canvas and moved parts between activate
 * and deactivate, turns canvas drags into camera actions or part transforms, and puts exploded
 * parts back.
 */
package com.alvozo.extra3d.gui3d;

import com.alvozo.cache2.DocumentException;
import com.alvozo.cache2.DocumentView;
import com.alvozo.client.ViewCafe;
import com.alvozo.extra3d.doc3d.DisplayStyle;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.extra3d.doc3d.View3DAction;
import com.alvozo.extra3d.doc3d.View3DProperty;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.markup.MarkupIndex;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.PopupMenuManager;
import com.alvozo.ui.Tool;
import com.alvozo.ui.ToolBarPanel;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ToolSelectionAction;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The 3D part of the viewer's user interface: the 3D commands, the model
 * mode's popup menu, the initial 3D options and the initial view.
 */
public class GUI3D implements PropertyChangeListener {

	/** The toggle of the model explorer, whose panel gets the help key */
	ModelExplorerToggle explorerToggle;
	/**
	 * The explorer panel that last got the help key listener, so each new panel gets it only once.
	 */
	ModelExplorerPanel keyedExplorer;

	GUI3D(ModelExplorerToggle explorerToggle) {
		this.explorerToggle = explorerToggle;
	}

	/** Registers the 3D commands */
	public static void createActions(GuiBuilder builder, ViewCafe cafe, ViewContext context, ToolManager manager,
			JSplitPane splitPane) {
		// Three action names share this one toggle, and its "selected" changes reach a GUI3D
		// listener.
		ModelExplorerToggle toggle = new ModelExplorerToggle(cafe, builder, splitPane,
				builder.getBooleanOrDefault("ModelExplorer", Boolean.FALSE), manager);
		builder.putAction("View.ToggleModelExplorer", toggle);
		builder.putAction("View.ModelExplorerOn", toggle);
		builder.putAction("View.ModelExplorerOff", toggle);
		toggle.addPropertyChangeListener(new GUI3D(toggle));

		builder.putAction("View.MouseWheelRotate3D", new ScrollAction(cafe, manager));

		// The display style commands carry a fixed value; the four option commands after them pass
		// null, which ViewCommand turns into a toggle.
		builder.putAction("DisplayStyle.SmoothShading", new ViewCommand(cafe, manager, View3DProperty.DISPLAY_STYLE, DisplayStyle.SMOOTH));
		builder.putAction("DisplayStyle.FlatShading", new ViewCommand(cafe, manager, View3DProperty.DISPLAY_STYLE, DisplayStyle.FLAT));
		builder.putAction("DisplayStyle.Wireframe", new ViewCommand(cafe, manager, View3DProperty.DISPLAY_STYLE, DisplayStyle.WIREFRAME));
		builder.putAction("DisplayStyle.Points", new ViewCommand(cafe, manager, View3DProperty.DISPLAY_STYLE, DisplayStyle.POINTS));
		builder.putAction("3D.FastAnimation", new ViewCommand(cafe, manager, View3DProperty.FAST_ANIMATION, null));
		builder.putAction("3D.PerspectiveProjection", new ViewCommand(cafe, manager, View3DProperty.PERSPECTIVE_PROJECTION, null));
		builder.putAction("3D.BoundingBox", new ViewCommand(cafe, manager, View3DProperty.BOUNDING_BOX, null));
		builder.putAction("Select3DTool.CrossSection", new ViewCommand(cafe, manager, View3DProperty.CROSS_SECTION, null));

		// Each name is used both in the action name and as the STANDARD_VIEW value.
		String[] views = { "FrontView", "BackView", "LeftView", "RightView", "TopView", "BottomView", "IsometricView" };
		for (int i = 0; i < views.length; i++) {
			builder.putAction("Select3DView." + views[i], new ViewCommand(cafe, manager, View3DAction.STANDARD_VIEW, views[i]));
		}
		builder.putAction("Select3DZoom.ZoomFit", new ViewCommand(cafe, manager, View3DAction.ZOOM_FIT, Boolean.TRUE));
		// With the default 1.25, magnify multiplies the camera distance by 0.8 and reduce by 1.25,
		// so the two undo each other.
		double scalar = Double.parseDouble(builder.getStringOrDefault("Command.ZoomOut.Multiply", "1.25"));
		builder.putAction("View.ZoomMagnify3D", new ViewCommand(cafe, manager, View3DAction.ZOOM_VIEW, new Double(1 / scalar)));
		builder.putAction("View.ZoomReduce3D", new ViewCommand(cafe, manager, View3DAction.ZOOM_VIEW, new Double(scalar)));

		// Each tool gets its own ModelTool, whose name decides what activate and mouseDragged do.
		String[] tools = { "Select3DTool.FreeRotate", "Select3DTool.FreeZoom", "SelectTool.Pan3D", "Select3DTool.Autospin",
				"Select3DTool.PartFreeRotate", "Select3DTool.PartFreeZoom", "Select3DTool.PartFreePan",
				"Select3DTool.Explode" };
		for (int i = 0; i < tools.length; i++) {
			builder.putAction(tools[i], new ToolSelectionAction(context, manager, new ModelTool(tools[i], context)));
		}
	}

	/** The popup menu of the model mode */
	public static void addPopupMenus(PopupMenuManager popupMenus, GuiBuilder builder, MarkupIndex markupIndex) {
		popupMenus.addPopupMenu(new ModelModeFilter("ModelPopupMenu", builder));
	}

	/** The view mode that 3D documents open in, and the initial 3D options */
	public static void initialize3DUI(ViewContext context, GuiBuilder builder) {
		// The options go in as context attributes, so they hold for every view opened later.
		context.putAttribute(View3DProperty.CROSS_SECTION, builder.getBooleanOrDefault("CrossSection", Boolean.FALSE));
		context.putAttribute(View3DProperty.FAST_ANIMATION, builder.getBooleanOrDefault("FastAnimation", Boolean.FALSE));
		context.putAttribute(View3DProperty.PERSPECTIVE_PROJECTION, builder.getBooleanOrDefault("PerspectiveProjection", Boolean.TRUE));
		context.putAttribute(View3DProperty.BOUNDING_BOX, builder.getBooleanOrDefault("BoundingBox", Boolean.FALSE));
		context.putAttribute(View3DProperty.DISPLAY_STYLE, builder.getStringOrDefault("DisplayStyle", DisplayStyle.SMOOTH));
		context.setProperty("InitialViewMode", builder.getStringOrDefault("InitialViewMode", Doc3D.MODEL));
	}

	/** Gives the model view the 3D options and shows the model from the initial side */
	public static void setInitialView(ViewContext context, GuiBuilder builder, ToolBarPanel toolbar) {
		ViewPanel panel = context.getActiveView();
		// Only a model mode view is set up; otherwise the toolbar is left as it is too.
		if (panel == null || !(panel.getView() instanceof Doc3DViewModelMode)) {
			return;
		}
		DocumentView view = panel.getView();
		String initialView = builder.getStringOrDefault("InitialView", "IsometricView");
		try {
			// The options are set before the standard view: in Doc3DViewModelMode only the action
			// fails while the model is not loaded, and a failure stops the remaining calls.
			view.setPropertyChecked(View3DProperty.FAST_ANIMATION, context.getAttribute(View3DProperty.FAST_ANIMATION));
			view.setPropertyChecked(View3DProperty.PERSPECTIVE_PROJECTION, context.getAttribute(View3DProperty.PERSPECTIVE_PROJECTION));
			view.setPropertyChecked(View3DProperty.BOUNDING_BOX, context.getAttribute(View3DProperty.BOUNDING_BOX));
			view.setPropertyChecked(View3DProperty.DISPLAY_STYLE, context.getAttribute(View3DProperty.DISPLAY_STYLE));
			view.setPropertyChecked(View3DAction.STANDARD_VIEW, initialView);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		if (toolbar != null) {
			// The toolbar image is named by the view, "IsometricView" by default, and is updated
			// even when setting the view failed.
			toolbar.updateToolImage(initialView);
		}
	}

	/** Gives the model explorer, once made, the help key */
	public void propertyChange(PropertyChangeEvent e) {
		// The toggle's explorer stays null until one is made, and the comparison with
		// keyedExplorer keeps a panel from getting a second key listener.
		ModelExplorerPanel explorer = explorerToggle.explorer;
		if (e.getPropertyName().equals("selected") && explorer != null && explorer != keyedExplorer) {
			keyedExplorer = explorer;
			explorer.tree.addKeyListener(new ExplorerKeyListener(new ModelExplorerMenuListener(explorer), "ModelExplorer"));
		}
	}

	/**
	 * A 3D command on the active model view: sets a 3D option (a value, or
	 * toggles it when none is given), kept as well for the next views, or
	 * carries out a 3D view action.
	 */
	static class ViewCommand extends ModelViewAction {

		Object key;
		Object value;

		ViewCommand(ViewCafe cafe, ToolManager manager, Object key, Object value) {
			super(cafe, manager);
			this.key = key;
			this.value = value;
		}

		public void actionPerformed(ActionEvent e) {
			if (view == null) {
				return;
			}
			// With no fixed value the option flips: TRUE becomes FALSE, and FALSE, null or any
			// other value becomes TRUE.
			Object newValue = value;
			if (newValue == null) {
				newValue = Boolean.TRUE.equals(view.getProperty(key)) ? Boolean.FALSE : Boolean.TRUE;
			}
			try {
				// On failure the method returns before the attribute is stored, so later views do
				// not take a value that was never applied.
				view.setPropertyChecked(key, newValue);
			} catch (DocumentException ex) {
				ex.printStackTrace();
				return;
			}
			// Only options are kept as attributes; actions such as zoom or a standard view change
			// the current camera alone.
			if (key instanceof View3DProperty) {
				viewPanelManager.putAttribute(key, newValue);
				// a display style's item is the one picked
				firePropertyChange("selected", null, newValue instanceof Boolean ? newValue : Boolean.TRUE);
			}
		}
	}

	/**
	 * A tool that works the model view with the mouse: it turns, zooms or
	 * moves the camera, or the parts selected in the model explorer; the
	 * explode tool moves the selected parts apart and the spin tool turns the
	 * model while it is selected.
	 */
	static class ModelTool extends Tool implements MouseListener, MouseMotionListener, ActionListener {

		String name;
		ViewContext context;
		Layer3D layer;
		Component canvas;
		Point last;
		/** The parts that the explode tool moved */
		TransformGroup[] exploded;
		/**
		 * The transforms that deactivate applies to put the exploded parts back.
		 */
		Transform3D[] restore;
		/** Where the explode tool put them */
		Transform3D[] moved;
		/**
		 * Runs only while the spin tool is active.
		 */
		Timer spin;

		ModelTool(String name, ViewContext context) {
			this.name = name;
			this.context = context;
		}

		public String getToolName() {
			return name;
		}

		/**
		 * The explode and spin tools do not listen to the mouse; only the drag tools set canvas.
		 * When the active view is not in model mode, layer keeps its earlier value.
		 */
		public void activate() {
			ViewPanel panel = context.getActiveView();
			if (panel == null || !(panel.getView() instanceof Doc3DViewModelMode)) {
				return;
			}
			Doc3DViewModelMode view = (Doc3DViewModelMode)panel.getView();
			layer = view.getLayer3D();
			if (name.equals("Select3DTool.Explode")) {
				explode();
				return;
			}
			if (name.equals("Select3DTool.Autospin")) {
				// A tick every 50 ms, each turning by 2 pixels of drag, as if dragging 40 pixels a
				// second.
				spin = new Timer(50, this);
				spin.start();
				return;
			}
			canvas = view.getComponent();
			canvas.addMouseListener(this);
			canvas.addMouseMotionListener(this);
		}

		/**
		 * Undoes whichever of the three modes activate started, so it can be called after any of
		 * them.
		 */
		public void deactivate() {
			if (spin != null) {
				spin.stop();
				spin = null;
			}
			if (canvas != null) {
				canvas.removeMouseListener(this);
				canvas.removeMouseMotionListener(this);
				canvas = null;
			}
			if (exploded != null) {
				for (int i = 0; i < exploded.length; i++) {
					Transform3D t = new Transform3D();
					exploded[i].getTransform(t);
					// a part reset since stays where it is
					if (t.epsilonEquals(moved[i], 1e-9)) {
						// The part gets its current transform (equal to moved) multiplied by its
						// restore transform.
						t.mul(restore[i]);
						exploded[i].setTransform(t);
					}
				}
				exploded = null;
			}
		}

		ModelExplorerPanel getExplorer() {
			// Null when the layer has no pickable objects; layer must already be set by activate.
			PickableObjects parts = layer.getPickableObjects();
			return parts != null ? parts.explorer : null;
		}

		/** Moves each selected part by its own center */
		void explode() {
			ModelExplorerPanel explorer = getExplorer();
			if (explorer == null) {
				return;
			}
			TransformGroup[] groups = explorer.getSelectedTransformGroups();
			Transform3D[] forward = explorer.getExplodeTransforms();
			if (groups == null || forward == null) {
				return;
			}
			// Extra selected groups without a matching explode transform are not moved.
			int count = Math.min(groups.length, forward.length);
			exploded = new TransformGroup[count];
			restore = new Transform3D[count];
			moved = new Transform3D[count];
			for (int i = 0; i < count; i++) {
				Transform3D t = new Transform3D();
				groups[i].getTransform(t);
				// Post-multiplying applies the explode step in the part's own coordinates, before
				// its existing transform.
				t.mul(forward[i]);
				groups[i].setTransform(t);
				moved[i] = t;
				exploded[i] = groups[i];
				restore[i] = explorer.getRestoreTransforms()[i];
			}
		}

		/** A step of the spin */
		public void actionPerformed(ActionEvent e) {
			// The spin goes to the layer directly, so the view fires no "viewAction" event for it.
			if (layer.isLoaded()) {
				layer.applyAction(View3DAction.ROTATE_VIEW, new Point(2, 0));
			}
		}

		public void mousePressed(MouseEvent e) {
			last = e.getPoint();
		}

		public void mouseDragged(MouseEvent e) {
			// A drag whose press came before the tool listened is ignored until the next press.
			if (last == null) {
				return;
			}
			// The change since the last event, e.g. from (100,50) to (104,47) gives (4,-3).
			Point move = new Point(e.getX() - last.x, e.getY() - last.y);
			last = e.getPoint();
			if (name.startsWith("Select3DTool.Part")) {
				moveParts(move);
				return;
			}
			Object action = View3DAction.ROTATE_VIEW;
			Object value = move;
			if (name.equals("Select3DTool.FreeZoom")) {
				action = View3DAction.ZOOM_VIEW;
				// Dragging down 10 pixels gives exp(0.1), about 1.105, so the camera moves away;
				// dragging up 10 gives about 0.905.
				value = new Double(Math.exp(move.y * 0.01));
			} else if (name.equals("SelectTool.Pan3D")) {
				action = View3DAction.TRANSLATE_VIEW;
			}
			layer.applyAction(action, value);
		}

		/** Turns, scales (about their centers) or moves the selected parts */
		void moveParts(Point move) {
			ModelExplorerPanel explorer = getExplorer();
			if (explorer == null) {
				return;
			}
			TransformGroup[] groups = explorer.getSelectedTransformGroups();
			// Centers may be missing or fewer than the groups: the pan tool then passes a null
			// center, and the rotate and zoom tools leave such parts unchanged.
			Point3d[] centers = explorer.getPartCenters();
			if (groups == null) {
				return;
			}
			for (int i = 0; i < groups.length; i++) {
				Transform3D t = new Transform3D();
				groups[i].getTransform(t);
				if (name.equals("Select3DTool.PartFreePan")) {
					Transform3D shift = new Transform3D();
					// Multiplying the shift in front of t moves the part in its parent's
					// coordinates, after its own transform.
					shift.setTranslation(layer.getScreenVector(move, centers != null && i < centers.length ? centers[i] : null));
					shift.mul(t);
					t = shift;
				} else if (centers != null && i < centers.length) {
					Transform3D change = new Transform3D();
					// 0.01 radian per pixel: a 100-pixel horizontal drag turns the part by about
					// 57 degrees around Y, and the pitch around X is applied first.
					if (name.equals("Select3DTool.PartFreeRotate")) {
						Transform3D pitch = new Transform3D();
						pitch.rotX(move.y * 0.01);
						change.rotY(move.x * 0.01);
						change.mul(pitch);
					} else {
						// Dragging up 10 pixels (y of -10) scales by exp(0.1), about 1.105, so the
						// part grows, as the model does with FreeZoom.
						change.setScale(Math.exp(-move.y * 0.01));
					}
					Transform3D toCenter = new Transform3D();
					toCenter.setTranslation(new Vector3d(centers[i]));
					Transform3D fromCenter = new Transform3D();
					fromCenter.setTranslation(new Vector3d(-centers[i].x, -centers[i].y, -centers[i].z));
					// t times toCenter, change and fromCenter moves the center to the origin,
					// applies the change and moves it back, so the part turns or scales about
					// centers[i], taken in its own coordinates.
					t.mul(toCenter);
					t.mul(change);
					t.mul(fromCenter);
				}
				groups[i].setTransform(t);
			}
		}

		public void mouseReleased(MouseEvent e) {
			last = null;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseMoved(MouseEvent e) {
		}
	}
}
