/*
 * Drives the shared viewer through its user interface with the helpers and fields statically
 * imported from ViewerUserJobsTest. Each test opens an image with a markup format, starts a new
 * markup session and draws with the tools. It then checks colours of the drawn objects, a session
 * saved as SVG and read back, or the page size the File Properties dialog shows for a DS2 drawing.
 * Tests share one viewer, so each opens its own page first.
 */
package com.alvozo.client;

import static com.alvozo.client.ViewerUserJobsTest.*;
import static org.junit.Assert.*;

import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupSession;
import com.alvozo.ui.ColorChooserDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * By use, on the viewer that ViewerUserJobsTest starts behind its licence manager: the line
 * colour button, a new session saved as SVG beside an XMS one and read back, a drawing's page size.
 */
public class MarkupColourSvgAndDrawingSizeTest
{
	@BeforeClass
	public static void startViewer() throws Exception
	{
		// Starts the viewer once for the class, then writes two blank 200 by 100 PNG pages into
		// the shared directory.
		startViewerBehindTheLicenceCheck();
		// pages of this test's own, whose sessions no other test reads
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "k.png"));
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "s.png"));
	}

	static MarkupObject drawn(int i)
	{
		// Child i of the first markup in the session the current view shows; children follow
		// drawing order, so 0 is the first shape drawn.
		return view().getServer().getMarkups().getSessionFor(view()).getMarkups()[0].getChildren()[i];
	}

	/** Clicks the line colour button of the markup panel and the palette's colour at the index in its chooser. */
	static void pickLineColour(int index) throws Exception
	{
		// The first ColorButton found in the viewer is taken as the line colour button; index
		// counts all JButtons of the chooser dialog, and the test shows 18 giving blue and 4
		// giving (0,128,0).
		List buttons = new ArrayList();
		collect(cafe, ColorButton.class, buttons);
		clickOn((ColorButton)buttons.get(0));
		Window chooser = showing(ColorChooserDialog.class);
		buttons.clear();
		collect(chooser, JButton.class, buttons);
		clickOn((JButton)buttons.get(index));
		press(chooser, "OK");
	}

	@Test
	public void theLineColourButtonColoursTheSelectedMarkupAndTheToolsNextOne() throws Exception
	{
		assertTrue(open("k.png", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		drag(100, 100, 200, 160);
		act("SelectTool.Select"); // the rectangle stays selected
		// The chosen colour goes to the selected rectangle.
		pickLineColour(18);
		assertEquals(Color.blue, drawn(0).getPropertySet().getProperty("lineColor"));
		act("SelectTool.Rectangle");
		// With the rectangle tool active the colour becomes the tool's colour for the next shape,
		// and the first rectangle keeps blue.
		pickLineColour(4);
		drag(250, 100, 350, 160);
		assertEquals(new Color(0, 128, 0), drawn(1).getPropertySet().getProperty("lineColor"));
		assertEquals(Color.blue, drawn(0).getPropertySet().getProperty("lineColor"));
	}

	@Test
	public void theFontColourButtonShowsTheColourOfTheSelectedText() throws Exception
	{
		assertTrue(open("k.png", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Text"); // Document.properties: red SansSerif
		drag(100, 300, 150, 340);
		// Focus goes to the canvas so the typed key reaches the new text box; the click far away
		// ends the edit.
		view().getView().getComponent().requestFocus();
		type(KeyEvent.VK_A);
		click(300, 450);
		act("SelectTool.Select");
		// Just inside the text box's corner, which selects it.
		click(101, 303);
		List buttons = new ArrayList();
		collect(cafe, ColorButton.class, buttons);
		ColorButton fontColour = null;
		// Several ColorButtons exist, so the font colour one is found by its action command.
		for (int i = 0; i < buttons.size(); i++)
			if (((ColorButton)buttons.get(i)).getActionCommand().equals("FontColor"))
				fontColour = (ColorButton)buttons.get(i);
		assertEquals(Color.red, fontColour.getColor());
	}

	@Test
	public void aNewSessionBesideAnXmsOneIsSavedAsSvgAndReadBack() throws Exception
	{
		// An XMS session is saved for this page first, so the SVG session is saved beside it.
		assertTrue(open("s.png", "xms"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		drag(100, 100, 200, 160);
		act("SaveMarkupSessions");
		assertTrue(open("s.png", "svg"));
		act("NewMarkupSession");
		act("SelectTool.Rectangle");
		drag(100, 200, 200, 260);
		act("SelectTool.Circle");
		drag(250, 200, 350, 300);
		// Bounds of the two shapes before saving, compared with those read back.
		List made = markups();
		act("SaveMarkupSessions");
		// The saved file is named after the image and the session "test-1".
		assertTrue(new File(dir, "s.png.test-1.svg").isFile());
		assertTrue(open("s.png", "svg"));
		// Both the XMS and the SVG sessions are loaded after reopening, so the view is switched to
		// the one named test-1.
		MarkupSession[] sessions = view().getServer().getMarkups().getSessions();
		for (int i = 0; i < sessions.length; i++)
			if (sessions[i].getName().equals("test-1"))
				view().getServer().getMarkups().setSessionFor(view(), sessions[i]);
		List back = markups();
		assertEquals(2, back.size());
		for (int i = 0; i < 2; i++)
		{
			Rectangle2D a = (Rectangle2D)made.get(i), b = (Rectangle2D)back.get(i);
			// Centre and height may differ by up to 2 units after the round trip.
			assertEquals(a.getCenterX(), b.getCenterX(), 2);
			assertEquals(a.getHeight(), b.getHeight(), 2);
		}
		// The circle, drawn second, keeps its line colour through the SVG round trip.
		assertEquals(Color.red, drawn(1).getPropertySet().getProperty("lineColor"));
	}

	@Test
	public void aDrawingsPageIsItsOwnSizeInFileProperties() throws Exception
	{
		// lines from (100, 200) to (1100, 1300) in units of 1/1200 inch
		writeDs2(new File(dir, "g.ds2"), 1100);
		assertTrue(open("g.ds2", "xms"));
		// Queued on the event thread so this thread stays free to wait for the dialog to show.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				cafe.getApi().fireAction(cafe, "LaunchDialog.FileProperties");
			}
		});
		FilePropertiesDialog dialog = (FilePropertiesDialog)showing(FilePropertiesDialog.class);
		// in pixels of 1/1200 inch (a letter page is 10,200 by 13,200)
		assertEquals(1000, Integer.parseInt(dialog.widthField.getText().replaceAll("\\D", "")), 5);
		assertEquals(1100, Integer.parseInt(dialog.heightField.getText().replaceAll("\\D", "")), 5);
		List labels = new ArrayList();
		collect(dialog, JLabel.class, labels);
		// The fourth label of the dialog shows the file's format.
		assertEquals("DS2", ((JLabel)labels.get(3)).getText());
		press(dialog, "OK");
	}
}
