/*
 * Runs the viewer end to end through its real window, mouse and keyboard. A one-time setup starts
 * an RMI registry holding a licence manager that grants, writes sample PNG, JPEG, three-page TIFF
 * and DS2 drawing files to a temporary folder, calls ViewCafe.main and finds the ViewCafe
 * component among the open frames. Each test opens a file with open, fires menu and tool bar
 * commands with act, and drives the shared Robot with drag, click, type and clickOn. It then reads
 * results back from the active ViewPanel's transform, page and markup sessions, or from Swing
 * components found by find and collect. The fields dir, cafe and robot are shared by every test,
 * and tests run in name order, so a test that opens nothing (print setup) works on whatever
 * document the previous one left open.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.banner.Banner;
import com.alvozo.banner.ColumnIndex;
import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.StyleKey;
import com.alvozo.cache2.ViewOption;
import com.alvozo.coreserver.CoreServerImpl;
import com.alvozo.license.GrantingLicenseManager;
import com.alvozo.markup.CallbackEvent;
import com.alvozo.markup.CallbackListener;
import com.alvozo.markup.HyperlinkMarkup;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.SymbolElement;
import com.alvozo.serverapi.StandardServerAPI;
import com.alvozo.ui.ViewPanel;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The viewer's jobs as a user runs them: the viewer started by its main, its App Server and core server
 * (built-in document handler, Doc2DBridge) in this process behind a licence manager of the test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ViewerUserJobsTest
{
	/**
	 * Temporary folder holding every sample file; saved markup sessions appear here too, named
	 * like c.tif.test.xms.
	 */
	static File dir;
	/**
	 * The viewer component taken from its JFrame after main runs; a non-null value makes the setup
	 * return at once.
	 */
	static ViewCafe cafe;
	/**
	 * Shared robot for all real mouse and key events, with 40 ms between events.
	 */
	static Robot robot;

	/**
	 * Binding to port 0 lets the system pick an unused port; the socket is closed at once so the
	 * viewer or registry can bind that number.
	 */
	static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** A DS2 stream (see DrawingReaderTest) of a page with the visible CAD layers Walls and Doors, a line on each, gap apart. */
	static void writeDs2(File file, int gap) throws Exception
	{
		// Header bytes go to bytes through out; each record's payload is built in body through b
		// and then written by tag after the header.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("|>$$'j");
		out.write(new byte[] { 75, 0 });
		out.write(new byte[81]);
		out.writeShort(0);
		out.writeInt(1200000);
		out.writeInt(1200000);
		out.writeByte(1);
		byte[][] tags = new byte[5][];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		b.write(name("Drawing"));
		b.writeInt(0);
		b.writeInt(1200000);
		b.writeByte(1);
		b.write(new byte[3]);
		b.writeInt(1200000);
		// First record: the drawing's name and sizes, code 0x07D0 with aux 0xFFFF.
		tag(out, 0x07D0, 0xFFFF, body);
		// l = 0 writes the Walls layer and its line, l = 1 writes Doors; both records of a layer
		// carry aux 7 + l, so 7 for Walls and 8 for Doors.
		for (int l = 0; l < 2; l++)
		{
			b.writeByte(1);
			b.write(name(l == 0 ? "Walls" : "Doors"));
			b.write(new byte[8]);
			tag(out, 0x03EB, 7 + l, body);
			// Horizontal line from x 100 to 1100 at y 200 + gap * l: with gap 300, Walls sits at y
			// 200 and Doors at y 500; with gap 1100 Doors sits at y 1300.
			int[] line = { 100, 200 + gap * l, 1100, 200 + gap * l };
			// Each coordinate is written times 4096, so 1100 becomes 4505600.
			for (int i = 0; i < 4; i++)
				b.writeInt(line[i] * 4096);
			b.write(new byte[12]);
			tag(out, 0x03F2, 7 + l, body);
		}
		// Last record, written with an empty payload because the previous tag call reset body.
		tag(out, 0x7FFF, 0, body);
		FileOutputStream f = new FileOutputStream(file);
		f.write(bytes.toByteArray());
		f.close();
	}

	/**
	 * Writes one record as code (short), aux (short), payload length (int) and payload, then
	 * empties body so the caller can build the next record in the same buffer; without the reset
	 * each record would repeat the ones before it.
	 */
	static void tag(DataOutputStream out, int code, int aux, ByteArrayOutputStream body) throws Exception
	{
		out.writeShort(code);
		out.writeShort(aux);
		out.writeInt(body.size());
		body.writeTo(out);
		body.reset();
	}

	/**
	 * Returns a zero-padded 81-byte name field; the name must fit in 81 bytes, or arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	static byte[] name(String s)
	{
		byte[] field = new byte[81];
		System.arraycopy(s.getBytes(), 0, field, 0, s.length());
		return field;
	}

	@BeforeClass
	public static void startViewerBehindTheLicenceCheck() throws Exception
	{
		if (cafe != null)
			return; // started by another test class of this JVM
		// The registry and the licence manager it binds live on one free port; the system
		// properties below point the viewer at both by RMI names under //localhost:port/, with a
		// second free port for Port.
		int port = freePort();
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind("LicenseManager", new GrantingLicenseManager());
		String base = "//localhost:" + port + "/";
		System.setProperty("LicenseManager.Name", base + "LicenseManager");
		System.setProperty("AppServer.Name", base + "eMatrixServer");
		System.setProperty("Name", base + "eMatrixServer");
		System.setProperty("RMIPort", "" + port);
		System.setProperty("Port", "" + freePort());
		System.setProperty("StartAppServer", "true");

		// createTempFile reserves a unique name; deleting that file and making a directory of the
		// same name gives a fresh folder.
		dir = File.createTempFile("jobs", "");
		dir.delete();
		dir.mkdirs();
		// A 200 by 100 white image crossed by a blue diagonal is the content of every raster
		// sample; e.png is opened only by the rotate test, so the session saved for it holds only
		// that test's markups.
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.blue);
		g.drawLine(0, 0, 200, 100);
		g.dispose();
		ImageIO.write(image, "png", new File(dir, "a.png"));
		ImageIO.write(image, "jpeg", new File(dir, "b.jpg"));
		ImageIO.write(image, "png", new File(dir, "e.png"));
		// Writing the image three times into one sequence makes c.tif a three-page file, which
		// job1 checks; this needs a TIFF writer registered with ImageIO, or next() throws
		// NoSuchElementException.
		ImageWriter tiff = (ImageWriter)ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream stream = ImageIO.createImageOutputStream(new File(dir, "c.tif"));
		tiff.setOutput(stream);
		tiff.prepareWriteSequence(null);
		for (int i = 0; i < 3; i++)
			tiff.writeToSequence(new IIOImage(image, null, null), null);
		tiff.endWriteSequence();
		stream.close();
		writeDs2(new File(dir, "d.ds2"), 300);
		// the document handler's symbol library: two drawings
		File symbols = new File(dir, "symbols");
		symbols.mkdir();
		writeDs2(new File(symbols, "door.ds2"), 300);
		writeDs2(new File(symbols, "wall.ds2"), 300);
		// The symbol folder is set in StandardServerAPI's static handlerProperties by reflection,
		// before the viewer starts; job4 expects exactly the two drawings written above.
		Field settings = StandardServerAPI.class.getDeclaredField("handlerProperties");
		settings.setAccessible(true);
		((Properties)settings.get(null)).setProperty("SymbolDir", symbols.getPath());

		// The core server writes a log named after its getName(); it is marked for deletion when
		// the JVM exits.
		new File(new CoreServerImpl().getName() + ".log").deleteOnExit();
		// main opens a.png; the loop then keeps the ViewCafe that is the first component of a
		// JFrame's content pane, and cafe stays null if none is found.
		ViewCafe.main(new String[] { new File(dir, "a.png").getPath() });
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && ((JFrame)f).getContentPane().getComponent(0) instanceof ViewCafe)
				cafe = (ViewCafe)((JFrame)f).getContentPane().getComponent(0);
		// The two-second sleep gives the window time to show before any test reads screen
		// positions.
		robot = new Robot();
		robot.setAutoDelay(40);
		Thread.sleep(2000);
	}

	static ViewPanel view()
	{
		// Every helper reads this view, so results always follow the document opened last.
		return cafe.getViewPanelManager().getActiveView();
	}

	static boolean open(String file, String format) throws Exception
	{
		// OriginalFiles names the file and MarkupFileFormat chooses xms or svg for saved sessions;
		// openDocument then reads them from the API's properties, returning false for a file that
		// is missing, as job1 checks.
		cafe.openParameter("OriginalFiles", new File(dir, file).getPath());
		cafe.openParameter("MarkupFileFormat", format);
		boolean opened = cafe.openDocument(cafe.getApi().getProperties(), false, null);
		Thread.sleep(1500);
		return opened;
	}

	/** Fires a command of the menus and tool bars on the event thread, as a click does. */
	static void act(final String command) throws Exception
	{
		// invokeAndWait runs the command on the event thread and blocks until it returns; the 300
		// ms after it leave room for work the command queues.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				cafe.getApi().fireAction(cafe, command);
			}
		});
		Thread.sleep(300);
	}

	static void drag(int x0, int y0, int x1, int y1) throws Exception
	{
		// Coordinates are relative to the view component's top-left corner on screen; the move
		// through the midpoint gives the tool a drag between press and release, and equal end
		// points make a click.
		Point p = view().getView().getComponent().getLocationOnScreen();
		robot.mouseMove(p.x + x0, p.y + y0);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(p.x + (x0 + x1) / 2, p.y + (y0 + y1) / 2);
		robot.mouseMove(p.x + x1, p.y + y1);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(400);
	}

	static void click(int x, int y) throws Exception
	{
		drag(x, y, x, y);
	}

	static void type(int key)
	{
		// Sends one key to whatever has the keyboard focus.
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	static Component find(Container c, Class type)
	{
		return find(c, type, null);
	}

	static Component find(Container c, Class type, String text)
	{
		// Depth-first search returning the first match; when text is given, a component of the
		// type must be an AbstractButton with exactly that text, or the cast throws
		// ClassCastException.
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]) && (text == null || text.equals(((AbstractButton)children[i]).getText())))
				return children[i];
			// A match found inside a child is searched for a second time to return it.
			if (children[i] instanceof Container && find((Container)children[i], type, text) != null)
				return find((Container)children[i], type, text);
		}
		return null;
	}

	static AffineTransform transform()
	{
		// Tests read scale, shear, translation and determinant from this transform to check zoom,
		// rotation, mirroring and panning.
		return (AffineTransform)view().getView().getProperty(ViewOption.TRANSFORM);
	}

	static int page()
	{
		// The current page number, counting from 1: from page 1, Next gives 2 and Last on c.tif
		// gives 3.
		return ((Attributed)view().getView()).getSize();
	}

	/** Where the markups of the view's session are, in order. */
	static List markups()
	{
		// Each entry is the unscaled bounds of one child of one markup root, in root order and
		// then child order; the list's size is the number of markups in the view's session.
		List types = new ArrayList();
		MarkupRoot[] roots = view().getServer().getMarkups().getSessionFor(view()).getMarkups();
		for (int i = 0; i < roots.length; i++)
		{
			MarkupObject[] children = roots[i].getChildren();
			for (int j = 0; j < children.length; j++)
				types.add(children[j].getUnscaledBounds());
		}
		return types;
	}

	@Test
	public void job1OpensRasterAndVectorFilesPagesThroughThemWithThumbnails() throws Exception
	{
		// c.tif was written with three pages.
		assertTrue(open("c.tif", "xms"));
		assertEquals(3, view().getPageCount());
		act("SelectPage.Next");
		assertEquals(2, page());
		act("SelectPage.Last");
		assertEquals(3, page());
		act("View.ThumbnailsOn");
		assertNotNull(find(cafe, ThumbnailView.class));
		assertTrue(open("b.jpg", "xms"));
		assertEquals(1, view().getPageCount());
		assertTrue(open("d.ds2", "xms"));
		assertEquals(1, view().getPageCount());
		// a drawing a little taller than wide shows whole in its thumbnail, short of the right edge
		writeDs2(new File(dir, "e.ds2"), 1100);
		assertTrue(open("e.ds2", "xms"));
		List labels = new ArrayList();
		// Polls up to 150 times at 100 ms (15 seconds) until the thumbnail view holds at least one
		// label.
		for (int i = 0; i < 150 && labels.isEmpty(); i++)
		{
			Thread.sleep(100);
			collect((Container)find(cafe, ThumbnailView.class), JLabel.class, labels);
		}
		BufferedImage thumbnail = (BufferedImage)((ImageIcon)((JLabel)labels.get(0)).getIcon()).getImage();
		// The blue channel (the low byte of getRGB) above 230 in every pixel of the rightmost
		// column means that column is blank, so the drawing stops before the right edge.
		for (int y = 0; y < thumbnail.getHeight(); y++)
			assertTrue((thumbnail.getRGB(thumbnail.getWidth() - 1, y) & 0xff) > 230);
		// a file that is not there is refused, and the viewer goes on
		assertFalse(open("missing.png", "xms"));
		// the user reads the errors and presses OK
		int errors = 0;
		// Four rounds, 500 ms apart, press OK on each showing ErrorDialog; the sleep sits in the
		// loop's update, so it runs after every round.
		for (int tries = 0; tries < 4; tries++, Thread.sleep(500))
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof com.alvozo.ui.ErrorDialog && windows[i].isShowing())
				{
					final JButton ok = (JButton)find(windows[i], JButton.class, "OK");
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run()
						{
							ok.doClick();
						}
					});
					errors++;
				}
		}
		assertTrue(errors > 0);
		assertTrue(open("a.png", "xms"));
	}

	@Test
	public void job2ZoomsPansRotatesMirrorsAndHidesALayer() throws Exception
	{
		assertTrue(open("d.ds2", "xms"));
		// no Edition given: the drawing's type, Technical, opens View > Layers and Measurement
		assertTrue(cafe.guiBuilder.getAction("View.ToggleLayers").isEnabled());
		assertTrue(cafe.guiBuilder.getAction("View.ToggleMeasurement").isEnabled());
		// Magnify must double the fit scale and Reduce must bring it back, within 1e-9.
		act("View.ZoomFit");
		double fit = transform().getScaleX();
		act("View.ZoomMagnify");
		assertEquals(2 * fit, transform().getScaleX(), 1e-9);
		act("View.ZoomReduce");
		assertEquals(fit, transform().getScaleX(), 1e-9);
		act("View.ZoomWidth");
		double width = transform().getScaleX();
		act("View.ZoomHeight");
		// the page fits by its width or by its height, and the other is larger
		assertEquals(fit, Math.min(width, transform().getScaleX()), 1e-9);
		assertTrue(Math.max(width, transform().getScaleX()) > fit);
		// 100 %: an inch of 1200 units is 72 pixels
		act("View.ZoomActualSize");
		assertEquals(0.06, transform().getScaleX(), 1e-9);
		// A quarter turn moves the scale into the shear terms, so |shearX| equals 0.06 and
		// Rotate90Left turns it back.
		act("View.Rotate90Right");
		assertEquals(0.06, Math.abs(transform().getShearX()), 1e-6);
		act("View.Rotate90Left");
		// A mirror gives a negative determinant; the second MirrorVertical undoes it.
		act("View.MirrorVertical");
		assertTrue(transform().getDeterminant() < 0);
		act("View.MirrorVertical");
		act("View.ZoomFit");
		// Panning from (200, 200) to (100, 150) must shift translateX by exactly -100.
		double x = transform().getTranslateX();
		act("SelectTool.Pan");
		drag(200, 200, 100, 150);
		assertEquals(x - 100, transform().getTranslateX(), 1e-6);
		act("SelectTool.ZoomArea");
		// The zoom area tool keeps the box of its last drag in lastBox, read through the action
		// that selected it.
		drag(100, 100, 150, 120);
		assertNotNull(((ZoomAreaTool)((com.alvozo.ui.ToolSelectionAction)cafe.guiBuilder.getAction("SelectTool.ZoomArea")).getTool()).lastBox);
		// the one page has no next one
		act("SelectPage.Next");
		assertEquals(1, page());

		act("View.LayersOn");
		JTree tree = ((LayersDialogHost)find(cafe, LayersDialogHost.class)).tree;
		// Row 4 of the layers tree must be the Doors layer; the row is selected, then the mouse
		// presses twice 5 pixels inside the row's bounds.
		assertEquals("Doors", tree.getPathForRow(4).getLastPathComponent().toString());
		tree.setSelectionRow(4);
		Rectangle row = tree.getRowBounds(4);
		Point p = tree.getLocationOnScreen();
		robot.mouseMove(p.x + row.x + 5, p.y + row.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(500);
		// The check reads the Visible style of the row's LayerInfo from its document and expects
		// FALSE.
		LayerInfo doors = (LayerInfo)((DefaultMutableTreeNode)tree.getPathForRow(4).getLastPathComponent()).getUserObject();
		assertEquals(Boolean.FALSE, doors.document.getProperty(new StyleKey(doors.description, doors.style, "Visible")));
	}

	@Test
	public void job3DrawsEachMarkupEditsThemAndGetsThemBackFromXmsAndSvg() throws Exception
	{
		// Thirteen tools, each drawn once, in a grid of 4 columns of 80 pixel cells.
		String[] tools = { "Rectangle", "Circle", "Triangle", "Diamond", "Crossout", "Highlight", "Sketch", "Cloud", "Line", "Annotation", "AnnotationCallout", "Text", "TextCallout" };
		String[] files = { "a.png", "b.jpg" };
		for (int f = 0; f < 2; f++)
		{
			assertTrue(open(files[f], f == 0 ? "xms" : "svg"));
			act("NewMarkupSession");
			for (int i = 0; i < tools.length; i++)
			{
				act("SelectTool." + tools[i]);
				// Tool i starts at (30 + (i % 4) * 80, 30 + (i / 4) * 80) and is dragged 50 by 40;
				// for example i = 9, Annotation, runs from (110, 190) to (160, 230).
				int x = 30 + (i % 4) * 80, y = 30 + (i / 4) * 80;
				drag(x, y, x + 50, y + 40);
				if (tools[i].equals("Line"))
				{
					// points end with a double click
					click(x + 50, y + 60);
					// The extra click at (x + 50, y + 60), then two more presses without moving,
					// give Line a third point and its closing double click.
					for (int c = 0; c < 2; c++)
					{
						robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
						robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					}
				}
				if (tools[i].startsWith("Text"))
				{
					// Text tools need the view focused to receive the typed "ab"; the click at
					// (200, 450) ends the edit.
					view().getView().getComponent().requestFocus();
					Thread.sleep(300);
					type(KeyEvent.VK_A);
					type(KeyEvent.VK_B);
					click(200, 450);
				}
			}
			Thread.sleep(500);
			// One markup per tool, so 13.
			assertEquals(tools.length, markups().size());
			// the profile's names, Text and Line drawn by their own classes
			MarkupObject rectangle = view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[0];
			act("SelectTool.Select");
			Rectangle before = view().getView().getTransform().createTransformedShape(rectangle.getUnscaledBounds()).getBounds();
			// The rectangle spans (30, 30) to (80, 70); dragging from inside it at (30, 50) by
			// (20, 20) moves its screen x by 20, within 1 pixel.
			drag(30, 50, 50, 70);
			Rectangle moved = view().getView().getTransform().createTransformedShape(rectangle.getUnscaledBounds()).getBounds();
			assertEquals(before.x + 20, moved.x, 1);
			// After the move it spans (50, 50) to (100, 90), so the drag starts at its
			// bottom-right corner and widens it by 20.
			drag(100, 90, 120, 110);
			Rectangle resized = view().getView().getTransform().createTransformedShape(rectangle.getUnscaledBounds()).getBounds();
			assertEquals(moved.width + 20, resized.width, 1);
			// Copy and Paste add a 14th markup; Delete then removes the pasted copy, back to 13.
			act("Edit.Copy");
			act("Edit.Paste");
			assertEquals(tools.length + 1, markups().size());
			act("Edit.Delete");
			// nothing selected: nothing to cut
			act("Edit.Cut");
			assertEquals(tools.length, markups().size());
			// (50, 80) lies on the moved rectangle's left edge; Cut takes one markup away and
			// Paste brings it back, so 13 are saved.
			click(50, 80);
			act("Edit.Cut");
			assertEquals(tools.length - 1, markups().size());
			act("Edit.Paste");
			List made = markups();
			act("SaveMarkupSessions");
			// Saving writes the session next to the image as name.test.xms or name.test.svg.
			assertTrue(new File(dir, files[f] + ".test." + (f == 0 ? "xms" : "svg")).isFile());
			// After reopening, the first saved session is set on the view, and each markup must
			// return in the same order with centre and width within 2 units.
			assertTrue(open(files[f], f == 0 ? "xms" : "svg"));
			MarkupSession[] sessions = view().getServer().getMarkups().getSessions();
			view().getServer().getMarkups().setSessionFor(view(), sessions[0]);
			List back = markups();
			assertEquals(made.size(), back.size());
			for (int i = 0; i < made.size(); i++)
			{
				Rectangle2D a = (Rectangle2D)made.get(i), b = (Rectangle2D)back.get(i);
				assertEquals(a.getCenterX(), b.getCenterX(), 2);
				assertEquals(a.getCenterY(), b.getCenterY(), 2);
				assertEquals(a.getWidth(), b.getWidth(), 2);
			}
		}
	}

	@Test
	public void job3RotatesAMarkupAndEditsATextThatComeBackFromXms() throws Exception
	{
		assertTrue(open("e.png", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		// The rectangle is 100 by 60 at (100, 100) to (200, 160); the text is drawn below it and
		// holds "a".
		drag(100, 100, 200, 160);
		act("SelectTool.Text");
		drag(100, 300, 150, 340);
		view().getView().getComponent().requestFocus();
		type(KeyEvent.VK_A);
		click(300, 450);
		// a click on its edge selects it, its corner turned a quarter about its centre
		act("SelectTool.Rotate");
		click(150, 100);
		drag(200, 160, 120, 180);
		click(300, 450);
		// a click selects the text, a click in it places the caret, a click away ends the edit
		act("SelectTool.Select");
		// a property bridge made as the viewer makes it, with a page open and the select tool on
		new com.alvozo.markup.SelectionPropertyBridge(cafe.getViewPanelManager(), cafe.markupActions, new com.alvozo.markup.MarkupIndex());
		// The first click selects the text and the second places the caret before the "a", so
		// typing B gives "ba".
		click(101, 303);
		click(101, 305);
		type(KeyEvent.VK_B);
		click(300, 450);
		act("SaveMarkupSessions");
		assertTrue(open("e.png", "xms"));
		view().getServer().getMarkups().setSessionFor(view(), view().getServer().getMarkups().getSessions()[0]);
		Rectangle2D turned = (Rectangle2D)markups().get(0); // drawn 100 by 60
		// Turned a quarter, the 100 by 60 box has width over height 60 / 100 = 0.6, within 0.05.
		assertEquals(0.6, turned.getWidth() / turned.getHeight(), 0.05);
		MarkupObject text = view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[1];
		assertEquals("ba", ((com.alvozo.markup.Describable)text).getDescription());
	}

	@Test
	public void job4PlacesASymbolOfTheLibraryAndSavesIt() throws Exception
	{
		assertTrue(open("c.tif", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Symbol");
		drag(100, 100, 200, 200); // no symbol picked yet: nothing placed
		// The drag without a picked symbol leaves the session with no markup roots.
		assertEquals(0, view().getServer().getMarkups().getSessionFor(view()).getMarkups().length);
		// The one-second wait lets the symbols tab fill with its panels.
		act("View.SymbolsOn");
		Thread.sleep(1000);
		SymbolsView library = (SymbolsView)find(cafe, SymbolsView.class);
		Component door = find(library, SymbolPanel.class);
		// The first SymbolPanel's parent holds two panels, one for each drawing in the symbol
		// folder.
		assertEquals(2, door.getParent().getComponentCount());
		// A click on the first panel's text area picks that symbol, and the next drag places it as
		// door.ds2.
		clickOn(find((Container)door, JTextArea.class), 5, 5);
		drag(100, 100, 200, 200);
		MarkupObject symbol = view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[0];
		assertEquals("door.ds2", ((SymbolElement)symbol).getSymbolFile());
		robot.mouseMove(0, 0); // off the new symbol's handles
		cafe.execute("SelectTool.Symbol.wall.ds2"); // the scripting API's pick
		act("SelectTool.Symbol");
		drag(300, 100, 400, 200);
		// The second placed symbol is the second child of the same root.
		symbol = view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[1];
		assertEquals("wall.ds2", ((SymbolElement)symbol).getSymbolFile());
		act("SaveMarkupSessions");
		BufferedReader xms = new BufferedReader(new FileReader(new File(dir, "c.tif.test.xms")));
		String line;
		// Reads lines until one holds a SymbolMO element keyed by door.ds2; line is null only when
		// the end of the file came first.
		while ((line = xms.readLine()) != null && line.indexOf("<SymbolMO key=\"door.ds2:") < 0)
			;
		xms.close();
		assertNotNull(line);
	}

	static void collect(Container c, Class type, List found)
	{
		// Depth-first, including matches nested inside matches; measured and ruler depend on this
		// order.
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				collect((Container)children[i], type, found);
		}
	}

	/** The measurement tab's length, perimeter, area, angle and count. */
	static double measured(int field)
	{
		List fields = new ArrayList();
		collect((Container)find(cafe, com.alvozo.ui.MeasurementPanel.class), JTextField.class, fields);
		// parseDouble throws NumberFormatException if the field holds no number.
		return Double.parseDouble(((JTextField)fields.get(field)).getText());
	}

	static void press(Container c, String text) throws Exception
	{
		// The first button with exactly this text is clicked on the event thread, then the test
		// waits 300 ms; a missing button gives a NullPointerException.
		final AbstractButton button = (AbstractButton)find(c, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				button.doClick();
			}
		});
		Thread.sleep(300);
	}

	/** Clicks the points, the last one twice when the figure ends with a double click. */
	static void points(int[] xy, boolean end) throws Exception
	{
		// xy holds x, y pairs; one click is made for each pair.
		for (int i = 0; i < xy.length; i += 2)
			click(xy[i], xy[i + 1]);
		if (end)
		{
			// A second press and release right after the last click turn it into a double click.
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Thread.sleep(400);
		}
	}

	@Test
	public void job5CalibratesAndMeasuresLengthAreaPerimeterAngleAndCount() throws Exception
	{
		assertTrue(open("d.ds2", "xms"));
		act("View.MeasurementOn");
		act("View.Measure");
		Container panel = (Container)find(cafe, com.alvozo.ui.MeasurementPanel.class);
		press(panel, "Line");
		// The points make a right angle at (200, 100), so the angle field reads 90.
		points(new int[] { 100, 100, 200, 100, 200, 200 }, true);
		assertEquals(90, measured(3), 0.01);
		// length is the total of the two 100 pixel legs, so one leg is length / 2.
		double length = measured(0);
		press(panel, "Polygon");
		points(new int[] { 100, 100, 200, 100, 200, 200 }, true);
		// a right triangle of sides 100: half a square of side length / 2
		assertEquals(length * length / 8, measured(2), 0.01);
		// A right triangle with legs L = length / 2 has perimeter L(2 + √2), that is length * (2 +
		// √2) / 2; if length is 2, the perimeter is 3.414 and the area is 4 / 8 = 0.5.
		assertEquals(length * (2 + Math.sqrt(2)) / 2, measured(1), 0.01);
		press(panel, "Count");
		// Count places a marker at each point without a double click, three in all.
		points(new int[] { 100, 100, 200, 100, 200, 200 }, false);
		assertEquals(3, measured(4), 0);
		// a click on a marker takes it away
		click(200, 200);
		// The click at (200, 200) lands on a marker and removes it, leaving 2.
		assertEquals(2, measured(4), 0);

		// calibrate: a line of 100 pixels is 5 inches; a value that is no number is refused
		press(panel, "Line");
		press(panel, "Calibrate");
		drag(100, 300, 200, 300);
		Window dialog = null;
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof com.alvozo.ui.CalibrationDialog && windows[i].isShowing())
				dialog = windows[i];
		// The first text field of the calibration dialog takes the value.
		JTextField value = (JTextField)find(dialog, JTextField.class);
		value.setText("five");
		press(dialog, "OK");
		assertTrue(dialog.isShowing());
		value.setText("5");
		press(dialog, "OK");
		assertFalse(dialog.isShowing());
		points(new int[] { 100, 100, 300, 100 }, true);
		assertEquals(10, measured(0), 0.01);
		// zoomed in twice as far, the same line is half as long, and so is the length the ruler stands for
		double ruler = ruler(panel);
		act("View.ZoomMagnify");
		points(new int[] { 100, 100, 300, 100 }, true);
		assertEquals(5, measured(0), 0.01);
		assertEquals(ruler / 2, ruler(panel), 0.01);
		// a calibration on a line of no length, and one closed by the window's close, keep the one made
		press(panel, "Calibrate");
		click(100, 300);
		dialog = showing(com.alvozo.ui.CalibrationDialog.class);
		((JTextField)find(dialog, JTextField.class)).setText("5");
		press(dialog, "OK");
		points(new int[] { 100, 100, 300, 100 }, true);
		assertEquals(5, measured(0), 0.01);
		press(panel, "Calibrate");
		drag(100, 300, 200, 300);
		dialog = showing(com.alvozo.ui.CalibrationDialog.class);
		// WINDOW_CLOSING is posted to the event queue as the window's close button would send it;
		// the line still reads 5 afterwards.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
		points(new int[] { 100, 100, 300, 100 }, true);
		assertEquals(5, measured(0), 0.01);
	}

	/** The length the measurement tab's scale ruler stands for */
	static double ruler(Container panel)
	{
		List labels = new ArrayList();
		collect(panel, JLabel.class, labels);
		// The text of the last label in the panel, cut at its first space and parsed, so a text
		// such as "2.5 in" gives 2.5.
		return Double.parseDouble(((JLabel)labels.get(labels.size() - 1)).getText().split(" ")[0]);
	}

	@Test
	public void job3bAttachesAHotlinkFollowsItAndGetsItBackFromXms() throws Exception
	{
		assertTrue(open("a.png", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		// The rectangle spans (100, 100) to (200, 180); (100, 140) is the middle of its left edge,
		// where the hotlink tool is clicked.
		drag(100, 100, 200, 180);
		HyperlinkMarkup rectangle = (HyperlinkMarkup)view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[0];
		act("SelectTool.Hotlink");
		// The hotlink dialog's buttons and field are searched for in the main frame.
		Window dialog = com.alvozo.ui.SharedState.mainFrame;
		click(100, 140);
		press(dialog, "Cancel"); // a hotlink left empty is taken away
		// After Cancel the rectangle has no hyperlink object.
		assertNull(rectangle.getHyperlinkObj());
		click(100, 140);
		((JTextField)find(dialog, JTextField.class)).setText("javascript:shown('x')");
		press(dialog, "OK");
		final List calls = new ArrayList();
		// The listener records the event name followed by its first argument, so following the
		// link with name shown and argument x gives "shownx".
		rectangle.getHyperlinkObj().addListener(new CallbackListener() {
			public void handleCallbackEvent(CallbackEvent e)
			{
				calls.add(e.getName() + e.getArgs()[0]);
			}
		});
		// a double click follows it
		act("SelectTool.Select");
		// A click then two quick presses at the same point make the double click that follows the
		// link.
		click(100, 140);
		for (int c = 0; c < 2; c++)
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		Thread.sleep(400);
		assertEquals("[shownx]", calls.toString());
		act("SaveMarkupSessions");
		// After saving and reopening, the first saved session's rectangle must have the same link
		// text and cafe as a listener.
		assertTrue(open("a.png", "xms"));
		rectangle = (HyperlinkMarkup)view().getServer().getMarkups().getSessions()[0].getMarkups()[0].getChildren()[0];
		assertEquals("javascript:shown('x')", rectangle.getHyperlinkObj().getHyperlinkText());
		assertTrue(rectangle.getHyperlinkObj().hasListener(cafe));
	}

	static void clickRow(JTree tree, int row) throws Exception
	{
		// Clicks 5 pixels inside the row's bounds.
		Rectangle r = tree.getRowBounds(row);
		clickOn(tree, r.x + 5, r.y + 5);
	}

	@Test
	public void job3cTheMarkupsTabListsSelectsHidesShowsAndDeletesMarkups() throws Exception
	{
		assertTrue(open("d.ds2", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		drag(100, 100, 200, 180);
		act("SelectTool.Circle");
		drag(250, 100, 350, 180);
		act("View.MarkupsOn");
		JTree tree = cafe.getMarkupExplorer().getTree();
		// Expanding rows 0 and 1 shows the session, its page and both markups.
		tree.expandRow(0);
		tree.expandRow(1);
		// the session, its page and its two markups
		assertEquals(4, tree.getRowCount());
		MarkupObject[] drawn = view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren();
		// The click on row 3 replaces the selection made on row 2, so the index holds only the
		// circle, drawn[1].
		clickRow(tree, 2);
		clickRow(tree, 3);
		assertEquals(java.util.Arrays.asList(new Object[] { drawn[1] }), cafe.getApi().markupIndex.getMarkups(view().getDocument()));
		act("MarkupExplorer.HideAll");
		// Hidden, the circle fails hitTest on the view; ShowAll makes it pass again.
		assertFalse(drawn[1].hitTest(view().getView()));
		clickRow(tree, 3);
		act("MarkupExplorer.ShowAll");
		assertTrue(drawn[1].hitTest(view().getView()));
		clickRow(tree, 3);
		// With row 3 selected, DeleteAll leaves 3 rows in the tree and one markup in the session.
		act("MarkupExplorer.DeleteAll");
		assertEquals(3, tree.getRowCount());
		assertEquals(1, markups().size());
	}

	static Window showing(Class type) throws Exception
	{
		// Polls up to 100 times at 100 ms (10 seconds) for a showing window of the type, returning
		// null if none appears.
		for (int t = 0; t < 100; t++)
		{
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (type.isInstance(windows[i]) && windows[i].isShowing())
					return windows[i];
		}
		return null;
	}

	static void clickOn(Component c, int x, int y) throws Exception
	{
		// Waits up to 5 seconds for the component to show; waitForIdle then lets queued events
		// finish before its screen position is read.
		for (int t = 0; t < 50 && !c.isShowing(); t++) // a busy machine may not yet show it
			Thread.sleep(100);
		robot.waitForIdle();
		Point p = c.getLocationOnScreen();
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(400);
	}

	static void clickOn(Component c) throws Exception
	{
		// Clicks the component's centre.
		clickOn(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	@Test
	public void job6PrintSetupAndACustomPaperSizeReachThePageFormat() throws Exception
	{
		// invokeLater returns at once, so the test thread can wait in showing and drive the dialog
		// even while showing it holds the event call.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				cafe.getApi().fireAction(cafe, "LaunchDialog.PrintSetup");
			}
		});
		final PrintSetupDialog setup = (PrintSetupDialog)showing(PrintSetupDialog.class);
		clickOn(setup.landscapeRadio);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				// Letter in landscape is shown as 11.0 by 8.5 inches; margins switch to cm, and
				// the left margin and scale fields are cleared first.
				setup.sizeCombo.setSelectedItem("Letter");
				setup.unitCombo.setSelectedIndex(1); // margins in cm
				setup.leftField.setText("");
				setup.zoomCombo.getEditor().setItem("");
			}
		});
		assertEquals("11.0 x 8.5 in.", setup.customSizeInfoLabel.getText());
		clickOn(setup.leftField);
		// The digit 1 is kept and the A is dropped, so the left margin is 1 cm, which is 72 / 2.54
		// ≈ 28.35 points of imageable x.
		type(KeyEvent.VK_1);
		type(KeyEvent.VK_A); // no digit: dropped
		clickOn(find(setup, JButton.class, "Custom Size..."));
		CustomPaperSizeDialog paper = (CustomPaperSizeDialog)showing(CustomPaperSizeDialog.class);
		clickOn(paper.widthField);
		// The width field holds -5, so the click on the height field leaves the focus in width;
		// two backspaces clear it before 5 is typed.
		type(KeyEvent.VK_MINUS);
		type(KeyEvent.VK_5);
		clickOn(paper.heightField); // a size below zero keeps the focus
		assertTrue(paper.widthField.hasFocus());
		type(KeyEvent.VK_BACK_SPACE);
		type(KeyEvent.VK_BACK_SPACE);
		type(KeyEvent.VK_5);
		// 5 by 7 in inches, turned to landscape, gives a page 7 * 72 = 504 points wide and 5 * 72
		// = 360 high.
		clickOn(paper.heightField);
		type(KeyEvent.VK_7);
		paper.unitCombo.setSelectedIndex(1); // inches
		clickOn(paper.okButton);
		// a scale typed on Print how that is none of the list's is kept
		SwingUtilities.invokeAndWait(new Runnable() {
			// Tab 2 holds the scale combo; 300 is typed into its editor.
			public void run()
			{
				setup.tabbedPane.setSelectedIndex(2);
			}
		});
		clickOn(setup.zoomCombo.getEditor().getEditorComponent());
		for (int key : new int[] { KeyEvent.VK_3, KeyEvent.VK_0, KeyEvent.VK_0 })
			type(key);
		clickOn(setup.okButton);
		// A new PrintSettings reads the kept scale of 300.
		assertEquals(300, new PrintSettings().getScale(), 0);
		java.awt.print.PageFormat format = new DocumentPrinter(view(), setup).getPageFormat(0);
		assertEquals(java.awt.print.PageFormat.LANDSCAPE, format.getOrientation());
		assertEquals(504, format.getWidth(), 0.01);
		assertEquals(360, format.getHeight(), 0.01);
		assertEquals(72 / 2.54, format.getImageableX(), 0.01);
	}

	/** Opens the banner setup (modal) as its menu item does and clicks the text of its first row, the last time with the button given. */
	static Container bannerText(int button) throws Exception
	{
		// invokeLater returns at once, because the banner setup is modal and would block
		// invokeAndWait until closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				cafe.getApi().fireAction(cafe, "LaunchDialog.BannerSetup");
			}
		});
		JTable table = (JTable)find(showing(com.alvozo.banner.BannerSetupDialog.class), JTable.class);
		Thread.sleep(500);
		// The mouse goes 10 pixels into column 2 of row 0, 5 pixels below the table's top.
		robot.mouseMove(table.getLocationOnScreen().x + table.getCellRect(0, 2, true).x + 10, table.getLocationOnScreen().y + 5);
		// Two left clicks, then one click with the given button; BUTTON3 opens the text's popup
		// menu.
		for (int b : new int[] { InputEvent.BUTTON1_DOWN_MASK, InputEvent.BUTTON1_DOWN_MASK, button })
		{
			robot.mousePress(b);
			robot.mouseRelease(b);
			Thread.sleep(300);
		}
		return table.getTopLevelAncestor();
	}

	@Test
	public void job6SetsUpABannerShowsAndHidesBannersAndClearsIt() throws Exception
	{
		assertTrue(open("c.tif", "xms"));
		// D is typed into the first row's text, then the variable Page is chosen, which adds
		// [$Page].
		Container dialog = bannerText(InputEvent.BUTTON1_DOWN_MASK);
		type(KeyEvent.VK_D);
		final JComboBox variables = (JComboBox)find(dialog, JComboBox.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				variables.setSelectedItem("Page");
			}
		});
		press(dialog, "OK");
		Banner banner = (Banner)view().getView().getProperty(new ColumnIndex(Banner.TOP_LEFT));
		assertEquals("d[$Page]", banner.getText());
		// A non-empty getBounds2 means the banner has been painted; resetBounds empties it so the
		// next paint shows whether banners are drawn.
		assertFalse(banner.getBounds2().isEmpty()); // painted
		Banner.resetBounds(view().getView());
		act("View.BannersOff");
		// With banners off, the bounds stay empty; banners on paint them again.
		assertTrue(banner.getBounds2().isEmpty());
		act("View.BannersOn");
		assertFalse(banner.getBounds2().isEmpty());
		// Clear of the text's popup menu: an empty text sets no banner
		dialog = bannerText(InputEvent.BUTTON3_DOWN_MASK);
		for (Window w : Window.getWindows())
			if (w.isShowing() && find(w, AbstractButton.class, "Clear") != null)
				press(w, "Clear");
		press(dialog, "OK");
		assertNull(view().getView().getProperty(new ColumnIndex(Banner.TOP_LEFT)));
	}
}
