/*
 * Checks the 3D layer's camera on a cube from -1 to 1: the initial isometric view frames every
 * corner, the scale factors follow a zoom, and a screen move maps to a longer model distance
 * farther away in perspective but not in parallel projection. Each test builds its own Doc3D from
 * the OBJ text and loads its model view.
 */
package com.alvozo.extra3d.doc3d.layer;

import static org.junit.Assert.*;

import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.extra3d.doc3d.View3DAction;
import com.alvozo.extra3d.doc3d.View3DProperty;

import java.awt.Point;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

import org.junit.Test;

public class Layer3DTest {

	/** A cube from -1 to 1 */
	static final String CUBE = "v -1 -1 -1\nv 1 -1 -1\nv -1 1 -1\nv 1 1 -1\nv -1 -1 1\nv 1 -1 1\nv -1 1 1\nv 1 1 1\n"
			+ "g cube\nf 1 3 4 2\nf 5 6 8 7\nf 1 2 6 5\nf 3 7 8 4\nf 1 5 7 3\nf 2 4 8 6\n";

	static Doc3DViewModelMode view(Doc3D doc) throws Exception {
		return (Doc3DViewModelMode)doc.loadMarkupObject(doc.findMarkupByName(Doc3D.MODEL), true);
	}

	@Test
	public void theIsometricViewHasEveryCornerOfTheModelInTheFieldOfView() throws Exception {
		Layer3D layer = view(new Doc3D(CUBE.getBytes(), new HashMap())).getLayer3D();
		Transform3D toCamera = new Transform3D(layer.viewTransform);
		toCamera.invert();
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick -1 or 1 for x, y and z: i = 6 gives (-1, 1, 1), so the
			// loop visits all eight corners.
			Point3d corner = new Point3d((i & 1) * 2 - 1, (i & 2) - 1, (i & 4) / 2 - 1);
			toCamera.transform(corner);
			// The camera looks down negative z, so a corner's angle off the axis is atan of its
			// distance from the axis over -z.
			double offAxis = Math.atan(Math.sqrt(corner.x * corner.x + corner.y * corner.y) / -corner.z);
			assertTrue("corner " + i + " at " + Math.toDegrees(offAxis) + " degrees", offAxis <= Layer3D.FIELD_OF_VIEW / 2);
		}
	}

	@Test
	public void theScriptingApiReadsTheScaleOfTheModelView() throws Exception {
		Doc3D doc = new Doc3D(CUBE.getBytes(), new HashMap());
		Doc3DViewModelMode view = view(doc);
		double[] fit = doc.getScaleFactors(1);
		view.setPropertyChecked(View3DAction.ZOOM_VIEW, new Double(2.0));
		double[] zoomedOut = doc.getScaleFactors(1);
		// ZOOM_VIEW 2.0 halves the scale factor relative to the fitted view, and x and y stay
		// scaled alike.
		assertEquals(fit[0] / 2, zoomedOut[0], 1e-9);
		assertEquals(zoomedOut[0], zoomedOut[1], 0.0);
	}

	@Test
	public void aMoveOnTheScreenIsLongerFartherAwayInPerspectiveOnly() throws Exception {
		Doc3DViewModelMode view = view(new Doc3D(CUBE.getBytes(), new HashMap()));
		Layer3D layer = view.getLayer3D();
		// the camera looks at the cube's centre, the origin: a point twice as far from the camera
		Point3d behind = new Point3d(0.0, 0.0, -2.0 * layer.viewDistance);
		layer.viewTransform.transform(behind);
		Point move = new Point(10, 0);
		// At the origin a 10-pixel move spans 10 / scale model units; at twice the camera distance
		// it spans 20 / scale in perspective, and back to 10 / scale once PERSPECTIVE_PROJECTION
		// is off.
		assertEquals(10 / layer.getScale(), layer.getScreenVector(move, new Point3d()).length(), 1e-9);
		assertEquals(20 / layer.getScale(), layer.getScreenVector(move, behind).length(), 1e-9);
		view.setPropertyChecked(View3DProperty.PERSPECTIVE_PROJECTION, Boolean.FALSE);
		assertEquals(10 / layer.getScale(), layer.getScreenVector(move, behind).length(), 1e-9);
	}
}
