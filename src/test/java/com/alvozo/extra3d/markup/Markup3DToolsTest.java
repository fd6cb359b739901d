/*
 * Exercises the 3D markups: callouts and dimensions placed by their anchor-point tools, written to
 * markup XML and read back, hit-tested on screen, and left intact by printing. The view helper
 * loads a one-triangle model and swaps in a projection with known numbers, so screen points can be
 * worked out by hand. The print test instead creates a view panel without its constructor and sets
 * three of its fields by reflection.
 */
package com.alvozo.extra3d.markup;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import com.alvozo.cache2.DocumentView;
import com.alvozo.client.DocumentPrinter;
import com.alvozo.client.PrintSetupDialog;
import com.alvozo.coreserver.AbstractMarkupSession;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.coreserver.markupio.MarkupDocumentReader;
import com.alvozo.coreserver.markupio.MarkupWriter;
import com.alvozo.coreserver.markupio.ReaderFactory;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.Doc3DViewModelMode;
import com.alvozo.extra3d.doc3d.layer.Layer3D;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.MarkupTool2;
import com.alvozo.serverapi.DocumentFile;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Point3D;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.vecmath.Point3d;

import org.junit.Test;

public class Markup3DToolsTest {

	static final String MODEL = "v 0 0 0\nv 1 0 0\nv 0 1 0\ng wheel\nf 1 2 3\n";

	/** The model view of a loaded model, with no canvas: a point shows 100 pixels a unit from (100, 100) */
	static Doc3DViewModelMode view() throws Exception {
		// Maps a model point to x = 100 + 100·x and y = 100 − 100·y, so (1, 1, 0) lands at (200,
		// 0); screen y grows downward, hence the minus.
		final Layer3D layer = new Layer3D(MODEL.getBytes()) {
			public Point2D project(Point3d p) {
				return new Point2D.Double(100 + 100 * p.x, 100 - 100 * p.y);
			}
		};
		layer.load();
		// getLayer3D is overridden so the markups work against the layer with the fixed
		// projection.
		return new Doc3DViewModelMode(new Doc3D(MODEL.getBytes(), new Hashtable()), new Doc3D.ViewMode("model")) {
			public Layer3D getLayer3D() {
				return layer;
			}
		};
	}

	@Test
	public void aCalloutAndADimensionPlacedByTheToolsAreSavedToXmsAndReadBack() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless()); // markups load their tools' cursors
		Doc3DViewModelMode view = view();
		AnchorPointTool callout = (AnchorPointTool)new AnchorPointFactory(
				new CalloutMO3D(Color.red, Color.black, Color.yellow, null, "Lid")).createTool(view, null);
		// One placed point finishes a callout; the dimension below needs two, so its first place
		// returns CONSTRUCTING.
		assertEquals(MarkupTool2.FINISHED, callout.place(new Point3D(0.5, 0.25, 0), null));
		AnchorPointTool dimension = (AnchorPointTool)new AnchorPointFactory(
				new DimensionMO3D(null, Color.blue, Color.black, Color.white, null)).createTool(view, null);
		assertEquals(MarkupTool2.CONSTRUCTING, dimension.place(new Point3D(1, 0, 0), null));
		assertEquals(MarkupTool2.FINISHED, dimension.place(new Point3D(0, 1, 0), null));

		// The session reader starts from an empty list of files, so the review session added here
		// is the first and only one read back below.
		AbstractMarkupSession xms = new ReaderFactory(new MarkupDocumentReader(), new MarkupWriter()).create(null);
		MarkupSession review = new MarkupSession("Model review", "author");
		xms.parseFiles(new DocumentFile[0]).addSession(review);
		MarkupRoot set = review.getOrCreateMarkup(view.findLayer("3D"));
		set.addChild(callout.getMarkup());
		set.addChild(dimension.getMarkup());
		byte[] saved = xms.getMarkupsXml();
		// The failure message is the saved XML itself, showing where "units" appears.
		assertFalse(new String(saved, "UTF-8"), new String(saved, "UTF-8").contains("units"));

		MarkupManager back = xms.importMarkupsXml(saved, true);
		MarkupObject[] read = back.getSessions()[0].getMarkups()[0].getChildren();
		CalloutMO3D lid = (CalloutMO3D)read[0];
		assertEquals("Lid", lid.getText());
		assertEquals(new Point3D(0.5, 0.25, 0), lid.getPoint3DArray()[0]);
		DimensionMO3D span = (DimensionMO3D)read[1];
		assertNull(span.units);
		// The dimension spans (1,0,0) to (0,1,0), a distance of √2 ≈ 1.41421, shown to three
		// decimals with no unit.
		assertEquals("1.414", span.getDisplayText());
	}

	@Test
	public void aClickOnTheLeaderOrTheTextBoxHitsA3DMarkup() throws Exception {
		CalloutMO3D callout = new CalloutMO3D(Color.red, Color.black, Color.yellow,
				new Point3D[] { new Point3D(0, 0, 0), new Point3D(1, 1, 0) }, "Lid");
		Shape outline = callout.getShape(view()); // the leader from (100, 100) to the box at (200, 0)
		// (150, 51) lies a pixel from the leader's midpoint (150, 50) and (210, −5) falls in the
		// text box at (200, 0); (150, 80) is 30 pixels off the leader, so only the first two hit.
		assertTrue(outline.contains(150, 51));
		assertTrue(outline.contains(210, -5));
		assertFalse(outline.contains(150, 80));
	}

	static void set(Object panel, String field, Object value) throws Exception {
		// getDeclaredField looks only at ViewPanel itself, so each named field must be declared
		// there and not in a superclass; setAccessible lets a private one be written.
		Field f = ViewPanel.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(panel, value);
	}

	@Test
	public void printingTheModelLeavesItsMarkupsDrawnAndItsZoom() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless()); // the print options are a dialog's
		final Canvas canvas = new Canvas();
		canvas.setSize(400, 300);
		// the model's canvas needs Java3D's native library, its image a screen
		Doc3DViewModelMode view = new Doc3DViewModelMode(new Doc3D(MODEL.getBytes(), new Hashtable()), new Doc3D.ViewMode("model")) {
			public Component getComponent() {
				return canvas;
			}
			public void paint(Graphics g) {
			}
		};
		// A one-element array lets the anonymous MarkupManager below count its paint calls in a
		// variable the test can read.
		final int[] drawn = new int[1];
		final MarkupManager markups = new MarkupManager() {
			public void paint(Graphics2D g, DocumentView owner) {
				drawn[0]++;
			}
		};
		markups.addComponent(view);
		// allocateInstance creates the ViewPanel without running any constructor or field
		// initialiser, so only the three fields set below hold values.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		ViewPanel panel = (ViewPanel)unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), ViewPanel.class);
		set(panel, "document", view.getDocument());
		set(panel, "view", view);
		set(panel, "coreServer", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RemoteSessionApi.class },
				new InvocationHandler() {
					// Every call on the core-server proxy, whatever the method, answers with the
					// counting markup manager.
					public Object invoke(Object proxy, Method method, Object[] args) {
						return markups;
					}
				}));
		// The properties are copied into a new map, so the snapshot stays as it was even if
		// getProperties returns the live map.
		Map before = new HashMap(view.getProperties());

		DocumentPrinter printer = new DocumentPrinter(panel, new PrintSetupDialog(new GuiBuilder("ClientGui")));
		Graphics page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).getGraphics();
		// Page 0 is printed onto an 800 by 600 image's graphics in the printer's own format for
		// that page, then the view is painted once more.
		printer.print(page, printer.getPageFormat(0), 0);
		view.paintTo(page, false);
		// After both, every view property, the zoom among them, equals its value before printing,
		// and the markups were painted exactly once.
		assertEquals(before, view.getProperties());
		assertEquals(1, drawn[0]);
	}
}
