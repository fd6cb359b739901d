package com.alvozo.extra3d.doc3d.layer;

import com.alvozo.doc.model.DocumentObject;
import com.alvozo.extra3d.doc3d.DisplayStyle;
import com.alvozo.extra3d.doc3d.View3DAction;
import com.alvozo.extra3d.doc3d.View3DProperty;
import com.alvozo.extra3d.doc3d.bridge.ModelConverter;
import com.alvozo.extra3d.gui3d.PickObject;
import com.alvozo.extra3d.gui3d.PickableObjects;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickTool;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.LineArray;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.vecmath.Color3f;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;

/**
 * The 3D scene of a model view: the parts of the model, built from its model
 * data, each one pickable; the view options (display style, projection,
 * bounding box, cross section) and the camera. The canvas that renders it is
 * made when it is first asked for. It is the layer of its view, as a 2D
 * view's layers are.
 */
public class Layer3D extends DocumentObject {

	/** Field of view of the camera, in radians (Java3D's default) */
	static final double FIELD_OF_VIEW = Math.PI / 4.0;

	/**
	 * Kept after loading, and load() builds the scene from it only once.
	 */
	byte[] modelData;
	BranchGroup root;
	PickableObjects pickables;
	/** Bounds of the whole model as loaded */
	BoundingBox modelBounds;
	Switch boundingBox;
	ModelClip crossSection;

	/** Camera placement, in model coordinates */
	Transform3D viewTransform = new Transform3D();
	/** Distance of the camera from the point it looks at */
	double viewDistance;

	SimpleCanvas3D canvas;
	SimpleUniverse universe;
	PickCanvas pickCanvas;

	/**
	 * A Hashtable, so a null key or value throws NullPointerException in setViewProperty.
	 */
	Map viewProperties = new Hashtable();
	PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public Layer3D(byte[] modelData) {
		this.modelData = modelData;
		viewProperties.put(View3DProperty.DISPLAY_STYLE, DisplayStyle.SMOOTH);
		viewProperties.put(View3DProperty.PERSPECTIVE_PROJECTION, Boolean.TRUE);
		viewProperties.put(View3DProperty.BOUNDING_BOX, Boolean.FALSE);
		viewProperties.put(View3DProperty.CROSS_SECTION, Boolean.FALSE);
		viewProperties.put(View3DProperty.FAST_ANIMATION, Boolean.FALSE);
		viewProperties.put(Layer3DViewProperty.MODEL_DATA_LOADED, Boolean.FALSE);
	}

	/** Builds the scene from the model data, once: one pickable object per named part */
	public synchronized void load() throws Exception {
		// root being set marks the model as loaded, so a second call does nothing.
		if (root != null) {
			return;
		}
		Scene scene = ModelConverter.load(modelData);
		BranchGroup model = scene.getSceneGroup();
		pickables = new PickableObjects();
		// the parts in the order of their names
		Map parts = new TreeMap(scene.getNamedObjects());
		for (Iterator i = parts.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry)i.next();
			// Named objects that are not Shape3D are neither pickable nor counted in the bounds.
			if (!(entry.getValue() instanceof Shape3D)) {
				continue;
			}
			Shape3D shape = (Shape3D)entry.getValue();
			PickTool.setCapabilities(shape, PickTool.INTERSECT_FULL);
			PickObject part = new PickObject((String)entry.getKey(), shape);
			pickables.add(part);
			BoundingBox bounds = part.getBounds();
			// The first part's bounds become modelBounds, and later parts are combined into it.
			if (modelBounds == null) {
				modelBounds = bounds;
			} else {
				modelBounds.combine(bounds);
			}
		}
		// When there are no shapes, the box has zero size at the origin, and getModelRadius then
		// gives 1.
		if (modelBounds == null) {
			modelBounds = new BoundingBox(new Point3d(), new Point3d());
		}
		root = new BranchGroup();
		root.addChild(model);
		// The box starts hidden. ALLOW_SWITCH_WRITE lets setWhichChild change it after the scene
		// is live.
		boundingBox = new Switch(Switch.CHILD_NONE);
		boundingBox.setCapability(Switch.ALLOW_SWITCH_WRITE);
		boundingBox.addChild(createBox(modelBounds));
		root.addChild(boundingBox);
		crossSection = createCrossSection(modelBounds);
		// The clip plane cuts only the model, not the box outline.
		crossSection.addScope(model);
		root.addChild(crossSection);
		// the parts have a Material: without light they draw black
		BoundingSphere everywhere = new BoundingSphere(center(modelBounds), Double.MAX_VALUE);
		AmbientLight ambient = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
		ambient.setInfluencingBounds(everywhere);
		root.addChild(ambient);
		DirectionalLight sun = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f), new Vector3f(-1.0f, -1.0f, -1.0f));
		sun.setInfluencingBounds(everywhere);
		root.addChild(sun);
		// If the canvas was made before loading, the scene is attached now. pickCanvas is reset so
		// the next getPickCanvas builds one on this root.
		if (universe != null) {
			universe.addBranchGraph(root);
			pickCanvas = null;
		}

		// Properties are applied once root exists. The isometric view sets viewDistance before
		// listeners hear MODEL_DATA_LOADED.
		applyViewProperties();
		setStandardView("IsometricView");
		setViewProperty(Layer3DViewProperty.MODEL_DATA_LOADED, Boolean.TRUE);
	}

	public boolean isLoaded() {
		return root != null;
	}

	public PickableObjects getPickableObjects() {
		return pickables;
	}

	/** The canvas that renders the model (needs Java3D's native libraries and a display) */
	public synchronized SimpleCanvas3D getModelModeCanvas() {
		if (canvas == null) {
			// Made on the first call only, and later calls return the same canvas.
			canvas = new SimpleCanvas3D(SimpleUniverse.getPreferredConfiguration());
			universe = new SimpleUniverse(canvas);
			// If the model was loaded first, it is attached here. Otherwise load() attaches it.
			if (root != null) {
				universe.addBranchGraph(root);
			}
			applyViewProperties();
			applyViewTransform();
		}
		return canvas;
	}

	public synchronized PickCanvas getPickCanvas() {
		if (pickCanvas == null) {
			pickCanvas = new PickCanvas(getModelModeCanvas(), root);
			pickCanvas.setMode(PickTool.GEOMETRY_INTERSECT_INFO);
			// PickCanvas reads the tolerance in pixels, so a part within 4 pixels of the point is
			// picked.
			pickCanvas.setTolerance(4.0f);
		}
		return pickCanvas;
	}

	/** Parts can be picked once the model is shown on its canvas */
	public boolean pickingAllowed() {
		return isLoaded() && canvas != null;
	}

	// view properties

	public void addViewPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeViewPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public Object getViewProperty(Object key) {
		return viewProperties.get(key);
	}

	/** Sets and applies a view property; the listeners get its key as the new value */
	public void setViewProperty(Object key, Object value) {
		viewProperties.put(key, value);
		if (root != null) {
			applyViewProperties();
		}
		// The old value is null, so PropertyChangeSupport always fires, even when the value did
		// not change.
		changeSupport.firePropertyChange(Layer3DViewProperty.LAYER_3D_VIEW_PROPERTY, null, key);
	}

	boolean isOn(Object key) {
		// Anything other than Boolean.TRUE, including a missing key, counts as off.
		return Boolean.TRUE.equals(viewProperties.get(key));
	}

	void applyViewProperties() {
		if (root == null) {
			return;
		}
		Object style = viewProperties.get(View3DProperty.DISPLAY_STYLE);
		int mode = PolygonAttributes.POLYGON_FILL;
		if (DisplayStyle.WIREFRAME.equals(style)) {
			mode = PolygonAttributes.POLYGON_LINE;
		} else if (DisplayStyle.POINTS.equals(style)) {
			mode = PolygonAttributes.POLYGON_POINT;
		}
		int shading = DisplayStyle.FLAT.equals(style) ? ColoringAttributes.SHADE_FLAT : ColoringAttributes.SHADE_GOURAUD;
		for (Iterator i = pickables.getObjectsIterator(); i.hasNext(); ) {
			PickObject part = (PickObject)i.next();
			Appearance appearance = part.getShape().getAppearance();
			// CULL_NONE draws both sides of every polygon.
			appearance.setPolygonAttributes(new PolygonAttributes(mode, PolygonAttributes.CULL_NONE, 0.0f));
			ColoringAttributes coloring = appearance.getColoringAttributes();
			if (coloring == null) {
				coloring = new ColoringAttributes();
			}
			// Each part gets its own copy before the shade model is set, so the original
			// ColoringAttributes object stays unchanged.
			coloring = (ColoringAttributes)coloring.cloneNodeComponent(true);
			coloring.setShadeModel(shading);
			appearance.setColoringAttributes(coloring);
		}
		// boundingBox and crossSection exist only after load(), which the root check above
		// guarantees.
		boundingBox.setWhichChild(isOn(View3DProperty.BOUNDING_BOX) ? Switch.CHILD_ALL : Switch.CHILD_NONE);
		boolean cut = isOn(View3DProperty.CROSS_SECTION);
		// Only plane 0, set in createCrossSection, is ever enabled.
		crossSection.setEnables(new boolean[] { cut, false, false, false, false, false });
		if (universe != null) {
			universe.getViewer().getView().setProjectionPolicy(isOn(View3DProperty.PERSPECTIVE_PROJECTION)
					? View.PERSPECTIVE_PROJECTION : View.PARALLEL_PROJECTION);
			applyViewTransform();
		}
	}

	/** The outline of the box */
	static Shape3D createBox(BoundingBox bounds) {
		Point3d lo = new Point3d();
		Point3d up = new Point3d();
		bounds.getLower(lo);
		bounds.getUpper(up);
		Point3d[] corners = new Point3d[8];
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick the upper x, y and z. For example, 5 is (up.x, lo.y,
			// up.z).
			corners[i] = new Point3d((i & 1) == 0 ? lo.x : up.x, (i & 2) == 0 ? lo.y : up.y, (i & 4) == 0 ? lo.z : up.z);
		}
		// The 12 edges as pairs of corners: four along x (differing in bit 0), four along y (bit
		// 1), then four along z (bit 2).
		int[] edges = { 0, 1, 2, 3, 4, 5, 6, 7, 0, 2, 1, 3, 4, 6, 5, 7, 0, 4, 1, 5, 2, 6, 3, 7 };
		LineArray lines = new LineArray(edges.length, LineArray.COORDINATES);
		for (int i = 0; i < edges.length; i++) {
			lines.setCoordinate(i, corners[edges[i]]);
		}
		return new Shape3D(lines);
	}

	/** A clip plane through the center of the model, facing along x; off until enabled */
	static ModelClip createCrossSection(BoundingBox bounds) {
		Point3d center = center(bounds);
		ModelClip clip = new ModelClip();
		clip.setCapability(ModelClip.ALLOW_ENABLE_WRITE);
		// The plane x - center.x = 0, through the center and perpendicular to x.
		clip.setPlane(0, new Vector4d(1.0, 0.0, 0.0, -center.x));
		// All six planes start disabled.
		clip.setEnables(new boolean[6]);
		clip.setInfluencingBounds(new BoundingSphere(center, Double.MAX_VALUE));
		return clip;
	}

	static Point3d center(BoundingBox bounds) {
		Point3d lo = new Point3d();
		Point3d up = new Point3d();
		bounds.getLower(lo);
		bounds.getUpper(up);
		return new Point3d((lo.x + up.x) / 2.0, (lo.y + up.y) / 2.0, (lo.z + up.z) / 2.0);
	}

	// camera

	/** Carries out a View3DAction */
	public void applyAction(Object action, Object value) {
		// value must be a Point, String or Double to match the action, or the cast throws
		// ClassCastException.
		if (action.equals(View3DAction.TRANSLATE_VIEW)) {
			translateView((Point)value);
		} else if (action.equals(View3DAction.ROTATE_VIEW)) {
			rotateView((Point)value);
		} else if (action.equals(View3DAction.STANDARD_VIEW)) {
			setStandardView((String)value);
		} else if (action.equals(View3DAction.ZOOM_VIEW)) {
			zoomView(((Double)value).doubleValue());
		} else if (action.equals(View3DAction.ZOOM_FIT)) {
			// The camera looks along its -z. Carrying that direction into the model and negating
			// it gives the direction towards the eye, so the fit keeps the current viewing
			// direction.
			Vector3d direction = new Vector3d(0.0, 0.0, -1.0);
			viewTransform.transform(direction);
			direction.negate();
			lookAt(direction);
		} else {
			throw new IllegalArgumentException("Unknown 3D view action " + action);
		}
	}

	/** Radius of the sphere around the model */
	double getModelRadius() {
		Point3d lo = new Point3d();
		Point3d up = new Point3d();
		modelBounds.getLower(lo);
		modelBounds.getUpper(up);
		// Half the box diagonal. For example, a box from (0,0,0) to (2,2,1) has a diagonal of 3,
		// so the radius is 1.5. A zero-size box gives 1 so the camera distance is never 0.
		double radius = lo.distance(up) / 2.0;
		return radius > 0.0 ? radius : 1.0;
	}

	/** Pixels per model unit at the point the camera looks at (a canvas of 500 pixels if none is shown) */
	public double getScale() {
		int width = (canvas != null && canvas.getWidth() > 0) ? canvas.getWidth() : 500;
		// The canvas width over the width seen at viewDistance. With tan(π/8) ≈ 0.414, a distance
		// of 10 and 500 pixels, this gives 500 / 8.28 ≈ 60 pixels per unit.
		return width / (2.0 * viewDistance * Math.tan(FIELD_OF_VIEW / 2.0));
	}

	/**
	 * Places the camera to look at the model from one side (FrontView,
	 * BackView, LeftView, RightView, TopView, BottomView, IsometricView), at
	 * the distance that fits the whole model.
	 */
	public void setStandardView(String name) {
		Vector3d eye;
		if (name.equals("FrontView")) {
			eye = new Vector3d(0, 0, 1);
		} else if (name.equals("BackView")) {
			eye = new Vector3d(0, 0, -1);
		} else if (name.equals("LeftView")) {
			eye = new Vector3d(-1, 0, 0);
		} else if (name.equals("RightView")) {
			eye = new Vector3d(1, 0, 0);
		} else if (name.equals("TopView")) {
			eye = new Vector3d(0, 1, 0);
		} else if (name.equals("BottomView")) {
			eye = new Vector3d(0, -1, 0);
		} else if (name.equals("IsometricView")) {
			eye = new Vector3d(1, 1, 1);
		} else {
			throw new IllegalArgumentException("Unknown view " + name);
		}
		lookAt(eye);
	}

	/** Looks at the center of the model from the given direction, the whole model in sight */
	void lookAt(Vector3d eyeDirection) {
		Point3d center = center(modelBounds);
		eyeDirection.normalize();
		// the sphere around the model touches the sides of the view cone: the field of view is across, less up a wide canvas
		double across = Math.tan(FIELD_OF_VIEW / 2.0);
		// Java3D's field of view spans the width, so on a wide canvas the height sees less. That
		// is scaled by height over width.
		if (canvas != null && canvas.getHeight() > 0 && canvas.getHeight() < canvas.getWidth()) {
			across *= (double)canvas.getHeight() / canvas.getWidth();
		}
		// The distance at which a sphere of radius r just touches a cone of half-angle a is r /
		// sin(a). For r = 1 and a = π/8, that is about 2.61.
		viewDistance = getModelRadius() / Math.sin(Math.atan(across));
		Point3d eye = new Point3d(eyeDirection);
		eye.scaleAdd(viewDistance, center);
		// the up direction is y, except when looking along y
		Vector3d up = Math.abs(eyeDirection.y) > 0.99 ? new Vector3d(0, 0, -eyeDirection.y) : new Vector3d(0, 1, 0);
		Transform3D t = new Transform3D();
		t.lookAt(eye, center, up);
		// Transform3D.lookAt gives the world-to-eye transform, and the inverse is the camera
		// placement that viewTransform holds.
		t.invert();
		viewTransform = t;
		applyViewTransform();
	}

	/** Moves the model on the screen by the given pixels (a canvas of 500 pixels if none is shown) */
	void translateView(Point pixels) {
		Transform3D move = new Transform3D();
		// The camera moves opposite to the pixels so the model follows the drag. Premultiplying
		// applies the move in model coordinates.
		move.setTranslation(getScreenVector(new Point(-pixels.x, -pixels.y), null));
		viewTransform.mul(move, viewTransform);
		applyViewTransform();
	}

	/** Turns the camera around the point it looks at: a hundredth of a radian per pixel */
	void rotateView(Point pixels) {
		// Moves to the target, turns, and moves back, all in the camera's own frame. For example,
		// 100 pixels turn the camera about 1 radian.
		Transform3D toTarget = new Transform3D();
		toTarget.setTranslation(new Vector3d(0.0, 0.0, -viewDistance));
		Transform3D yaw = new Transform3D();
		yaw.rotY(-pixels.x * 0.01);
		Transform3D pitch = new Transform3D();
		pitch.rotX(-pixels.y * 0.01);
		Transform3D back = new Transform3D();
		back.setTranslation(new Vector3d(0.0, 0.0, viewDistance));
		viewTransform.mul(toTarget);
		viewTransform.mul(yaw);
		viewTransform.mul(pitch);
		viewTransform.mul(back);
		applyViewTransform();
	}

	/** The move in model coordinates that shows as the given pixels on the screen, at the given point (null: the point looked at) */
	public Vector3d getScreenVector(Point pixels, Point3d at) {
		double depth = viewDistance;
		// In perspective, a point further than the target moves more per pixel, by the ratio depth
		// / viewDistance. In parallel projection, or with no point, the ratio is 1.
		if (at != null && isOn(View3DProperty.PERSPECTIVE_PROJECTION)) {
			Point3d seen = new Point3d(at);
			Transform3D toView = new Transform3D(viewTransform);
			toView.invert();
			toView.transform(seen);
			// The camera looks along -z, so the depth in front of it is -z.
			depth = -seen.z;
		}
		double unit = depth / viewDistance / getScale();
		// Screen y grows downwards while view y grows upwards, hence the minus.
		Vector3d move = new Vector3d(pixels.x * unit, -pixels.y * unit, 0.0);
		viewTransform.transform(move);
		return move;
	}

	/** Moves the camera towards (factor below 1) or away from the point it looks at */
	void zoomView(double factor) {
		Transform3D move = new Transform3D();
		// Moves along the camera's z. For example, a factor of 0.5 at distance 10 moves by -5, and
		// the distance becomes 5. The factor must be above 0, since getScale divides by the
		// distance.
		move.setTranslation(new Vector3d(0.0, 0.0, viewDistance * (factor - 1.0)));
		viewDistance *= factor;
		viewTransform.mul(move);
		applyViewTransform();
	}

	void applyViewTransform() {
		if (universe != null) {
			// a parallel view shows across what the perspective view shows at the point it looks at (the canvas
			// spans the screen's physical width over the screen scale), from further back so that no part is clipped
			View view = universe.getViewer().getView();
			Transform3D t = new Transform3D(viewTransform);
			if (view.getProjectionPolicy() == View.PARALLEL_PROJECTION) {
				view.setScreenScalePolicy(View.SCALE_EXPLICIT);
				// The screen scale makes the parallel view show the target at the same size as the
				// perspective view.
				view.setScreenScale(canvas.getScreen3D().getPhysicalScreenWidth() / (2.0 * viewDistance * Math.tan(FIELD_OF_VIEW / 2.0)));
				Transform3D back = new Transform3D();
				// Backing off by twice the radius keeps the whole model in front of the camera.
				back.setTranslation(new Vector3d(0.0, 0.0, 2.0 * getModelRadius()));
				t.mul(back);
			} else {
				view.setScreenScalePolicy(View.SCALE_SCREEN_SIZE);
			}
			universe.getViewingPlatform().getViewPlatformTransform().setTransform(t);
		}
	}

	/** Where a point of the model shows on the canvas; null while no canvas shows it */
	public Point2D project(Point3d point) {
		// Null until getModelModeCanvas has made the canvas.
		if (canvas == null) {
			return null;
		}
		Transform3D toImagePlate = new Transform3D();
		canvas.getVworldToImagePlate(toImagePlate);
		Point3d onPlate = new Point3d(point);
		toImagePlate.transform(onPlate);
		if (isOn(View3DProperty.PERSPECTIVE_PROJECTION)) {
			// along the line from the eye to the point, onto the plate (z = 0)
			Point3d eye = new Point3d();
			canvas.getCenterEyeInImagePlate(eye);
			// s is chosen so the point lands on z = 0: eye.z + (p.z - eye.z)·s = 0.
			double s = eye.z / (eye.z - onPlate.z);
			onPlate.set(eye.x + (onPlate.x - eye.x) * s, eye.y + (onPlate.y - eye.y) * s, 0.0);
		}
		Point2d pixel = new Point2d();
		canvas.getPixelLocationFromImagePlate(onPlate, pixel);
		return new Point2D.Double(pixel.x, pixel.y);
	}

	/** Drops the canvas and the scene */
	public synchronized void dispose() {
		if (universe != null) {
			// The loaded scene stays. A later getModelModeCanvas makes a new canvas and universe
			// and adds root again.
			universe.removeAllLocales();
			universe = null;
		}
		canvas = null;
		pickCanvas = null;
	}
}
