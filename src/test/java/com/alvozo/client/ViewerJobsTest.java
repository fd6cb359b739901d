/*
 * Runs ViewCafe viewers end to end against live servers. startServers creates an RMI registry on a
 * free port, binds a GrantingLicenseManager, makes an App Server and a core server, starts the
 * conference web app in Jetty, publishes all their addresses as system properties and writes a
 * two-page TIFF. Each test builds viewers in frames the way a page starts the applet, then drives
 * them through the scripting calls execute, assign and getProperty, through Swing actions or
 * through Robot mouse events. Most waits are polls of up to about ten seconds on a property. The
 * tests cover scripting, commands queued by a page, printing, banners and conferences.
 */
package com.alvozo.client;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.alvozo.appserver.AppServerImpl;
import com.alvozo.banner.Banner;
import com.alvozo.banner.ColumnIndex;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.conference.ChatListener;
import com.alvozo.conference.ConferenceEvent;
import com.alvozo.conference.MemberTable;
import com.alvozo.conference.MemberTableModel;
import com.alvozo.conference.ParticipantPopupMenu;
import com.alvozo.coreserver.CoreServerImpl;
import com.alvozo.license.GrantingLicenseManager;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.print.PrintServiceLookup;
import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Viewers started as a browser starts the applet, on the servers of the settings behind the test's licence manager. */
public class ViewerJobsTest
{
	/**
	 * Every system property startServers sets, cleared after the class so later test classes do
	 * not see them.
	 */
	static final String[] KEYS = { "RMIPort", "Name", "Port", "AppServer.Name", "LicenseManager.Name", "ConferenceServlet" };
	static File pages;

	@BeforeClass
	public static void startServers() throws Exception
	{
		int port = ViewerSessionTest.freePort();
		String rmi = "//localhost:" + port + "/";
		System.setProperty("RMIPort", "" + port);
		System.setProperty("Name", rmi + "eMatrixServer");
		System.setProperty("AppServer.Name", rmi + "eMatrixServer");
		System.setProperty("LicenseManager.Name", rmi + "LicenseManager");
		System.setProperty("Port", "" + ViewerSessionTest.freePort());
		// The registry must exist before the rebind below, which otherwise fails to connect.
		LocateRegistry.createRegistry(port);
		Naming.rebind(rmi + "LicenseManager", new GrantingLicenseManager());
		new AppServerImpl();
		new CoreServerImpl();
		// The core server's log file, named after it, is removed when the JVM exits.
		new File(CoreServerImpl.getInstance().getName() + ".log").deleteOnExit();
		// the conference servlet; it stays up for the viewers of the conference, which poll it until the run ends
		Server jetty = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// The web app's classes are looked up in the test's class path first.
		context.setParentLoaderPriority(true);
		jetty.setHandler(context);
		jetty.start();
		System.setProperty("ConferenceServlet", "http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + "/ConferenceServlet");
		// a two-page TIFF of the test's own
		pages = File.createTempFile("pages", ".tif");
		pages.deleteOnExit();
		// A new TYPE_INT_RGB image is black and its graphics draw in white, so page one is a white
		// oval on black and page two, 300 by 400, is all black.
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		page.getGraphics().fillOval(50, 50, 300, 200);
		// next() throws when no TIFF writer is available.
		ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("tiff").next();
		writer.setOutput(ImageIO.createImageOutputStream(pages));
		// Writing a sequence puts both images in one file as two pages.
		writer.prepareWriteSequence(null);
		writer.writeToSequence(new IIOImage(page, null, null), null);
		writer.writeToSequence(new IIOImage(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), null, null), null);
		writer.endWriteSequence();
	}

	@AfterClass
	public static void clearSettings()
	{
		for (int i = 0; i < KEYS.length; i++)
			System.clearProperty(KEYS[i]);
	}

	/** A viewer with the file open, as a page holding the applet starts it. */
	static ViewCafe viewer(File file) throws Exception
	{
		// init, sizing, start, then showing, in the order a browser starts an applet.
		ViewCafe cafe = new ViewCafe();
		JFrame frame = new JFrame();
		frame.getContentPane().add(cafe);
		cafe.init();
		frame.setSize(800, 600);
		cafe.start();
		frame.setVisible(true);
		if (file != null)
		{
			cafe.openParameter("OriginalFiles", file.getPath());
			cafe.open();
			// Waits up to 100 times 100 ms for Page.Count "2", the page count of the test TIFF,
			// and returns even if it never comes.
			for (int i = 0; i < 100 && !"2".equals(cafe.getProperty("Page.Count")); i++)
				Thread.sleep(100);
		}
		return cafe;
	}

	@Test
	public void scriptingApiReadsAssignsAndRunsCommands() throws Exception
	{
		ViewCafe cafe = viewer(pages);
		assertEquals("2", cafe.getProperty("Page.Count"));
		assertEquals(pages.getName(), cafe.getProperty("Document.Name"));
		// Moves from page 1 to page 2.
		cafe.execute("SelectPage.Next");
		assertEquals("2", cafe.getProperty("Page.Current"));
		cafe.execute("Bogus.Command"); // logged as a format error, nothing changes
		assertEquals("2", cafe.getProperty("Page.Current"));
		cafe.execute("CreateMarkupSession.notes");
		assertEquals("notes", cafe.getProperty("MarkupSession.Name"));
		// Components are red,green,blue; 0,0,255 comes back in getMarkups as Blue.
		cafe.assign("Line.Color", "0,0,255");
		cafe.execute("CreateObject.Diamond");
		assertTrue(cafe.getMarkups(), cafe.getMarkups().contains("Object.Type=Diamond;"));
		assertTrue(cafe.getMarkups(), cafe.getMarkups().contains("Line.Color=Blue"));
	}

	@Test
	public void aPageQueuesOpenCommandsAndTheViewerSaysTheDocumentLoaded() throws Exception
	{
		// Set only while this viewer is made and cleared at once, so later viewers do not poll.
		System.setProperty("PollParameters", "true");
		System.setProperty("NAME", "viewer");
		ViewCafe cafe = viewer(null);
		System.clearProperty("PollParameters");
		System.clearProperty("NAME");
		ViewCafeNotifyTest.Recorder events = new ViewCafeNotifyTest.Recorder();
		cafe.addViewCafeEventListener(events);
		// the page's part: it queues commands for the viewer named "viewer"
		JSObject window = JSObject.getWindow(cafe);
		// Commands carry the viewer's NAME as prefix; alvozo_index is set to 2, the last slot of
		// the array.
		window.setMember("alvozo_commands", new String[] { null, "viewer:openParameter|OriginalFiles|" + pages.getPath(), "viewer:open|" });
		window.setMember("alvozo_index", new Integer(2));
		// The expected start of the DocumentLoaded event text, with the file as OriginalFiles.
		String loaded = "DocumentLoaded:true,{OriginalFiles=" + pages.getPath();
		for (int i = 0; i < 100 && !events.events.toString().contains(loaded); i++)
			Thread.sleep(100);
		assertTrue(events.events.toString(), events.events.toString().contains(loaded));
	}

	@Test(timeout = 30000)
	public void aPrintStartsAndEndsWhileTheUserTurnsPagesAndZooms() throws Exception
	{
		final ViewCafe cafe = viewer(pages);
		cafe.enableNotifies(true); // as once the document has loaded
		// Both threads run for three seconds.
		final long end = System.currentTimeMillis() + 3000;
		// notify and Status.update run at once off and on the event thread; the 30 second timeout
		// fails the test if they deadlock.
		Thread printing = new Thread() {
			public void run() {
				while (System.currentTimeMillis() < end)
				{
					cafe.notify("PrintInitiated", "job"); // as the print thread does when its job starts
					Status.update("Client", 1, ""); // and when it ends
				}
			}
		};
		printing.start();
		while (System.currentTimeMillis() < end)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					cafe.notify("SelectPage", "2"); // a page turn
					Status.update("Client", 1, "ZoomFactor"); // a zoom
				}
			});
		printing.join();
	}

	@Test
	public void aZoomOnTheConferenceThreadLeavesTheScrollBarsToTheEventThread() throws Exception
	{
		final ViewCafe cafe = viewer(pages);
		final DocumentView view = cafe.getViewPanelManager().getActiveView().getView();
		final AffineTransform zoomed = view.getTransform();
		zoomed.scale(2, 2);
		// painting tells that the event thread holds the tree lock; painted lets it go.
		final CountDownLatch painting = new CountDownLatch(1), painted = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { // as Swing paints the viewer: the event thread holds the tree lock
				synchronized (cafe.getTreeLock())
				{
					painting.countDown();
					// Holds the tree lock for at most ten seconds.
					try { painted.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) {}
				}
			}
		});
		// The zoom starts only once the tree lock is held.
		painting.await();
		Thread zoom = new Thread() {
			public void run() { // as the presenter's zoom reaches the view on the conference thread (FitZoomAction)
				view.putProperty(ViewOption.TRANSFORM, zoomed);
			}
		};
		zoom.start();
		// A zoom thread still alive after five seconds is blocked on the tree lock.
		zoom.join(5000);
		// laid out here, under the scroll bar's lock, the bars waited for the tree lock: a paint reaching them deadlocked
		boolean waited = zoom.isAlive();
		// The lock is let go before the assert so the zoom thread can end.
		painted.countDown();
		zoom.join();
		assertFalse(waited);
		assertEquals(zoomed, view.getTransform());
	}

	@Test
	public void bannersOfTheScriptingApiAreDrawnOnTheView() throws Exception
	{
		ViewCafe cafe = viewer(pages);
		// Banners names the banners; Banner.top.* set the text and place of the one called top.
		cafe.assign("Banners", "top");
		cafe.assign("Banner.top.Text", "DRAFT page [$Page]");
		cafe.assign("Banner.top.Location", "top-left");
		cafe.execute("CreateBanners");
		DocumentView view = cafe.getViewPanelManager().getActiveView().getView();
		// The banner is kept in the view's properties under the column index of its location,
		// top-left here.
		Banner banner = (Banner)view.getProperty(new ColumnIndex(Banner.TOP_LEFT));
		for (int i = 0; i < 50 && banner.getBounds2().isEmpty(); i++)
			Thread.sleep(100);
		assertFalse(banner.getBounds2().isEmpty()); // the bounds are recorded where it is painted
		// The centre of the painted banner lies inside the page's bounds.
		assertTrue(view.getBounds().contains(banner.getBounds2().getCenterX(), banner.getBounds2().getCenterY()));
	}

	@Test
	public void printOnCustomPaperReachesThePdfPrinter() throws Exception
	{
		// the printer is CUPS's cups-pdf queue (PDF), which .ci/run installs; it writes to ~/PDF
		assumeTrue(PrintServiceLookup.lookupDefaultPrintService() != null);
		File out = new File(System.getProperty("user.home"), "PDF");
		// Counts the files already there, so a new PDF can be told apart.
		int before = out.exists() ? out.list().length : 0;
		ViewCafe cafe = viewer(pages);
		cafe.assign("PrintProperty.LeftMargin", "wide"); // not a number: the margin stays
		// 5 by 7 at 72 points each gives 360 by 504 points, the MediaBox checked below.
		cafe.assign("PrintProperty.PageSize", "Card,5,7,1");
		cafe.execute("PrintCurrentPage");
		// Waits up to 300 times 100 ms for a new file.
		for (int i = 0; i < 300 && (!out.exists() || out.list().length == before); i++)
			Thread.sleep(100);
		File[] pdfs = out.listFiles();
		File pdf = pdfs[0];
		for (int i = 1; i < pdfs.length; i++)
			if (pdfs[i].lastModified() > pdf.lastModified())
				pdf = pdfs[i];
		// Gives the printer a further second so the newest file is fully written before it is
		// read.
		Thread.sleep(1000);
		// ISO-8859-1 maps each byte to one char, so the PDF's ASCII text can be searched.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/MediaBox [0 0 360 504]"));
	}

	/** The share of white among the pixels of the image that are not red */
	static double white(BufferedImage image)
	{
		int white = 0, all = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
			{
				// The mask drops the alpha byte.
				int rgb = image.getRGB(x, y) & 0xffffff;
				if (rgb != 0xff0000)
				{
					all++;
					white += (rgb & 0xff) > 128 ? 1 : 0;
				}
			}
		return (double)white / all;
	}

	@Test
	public void aVisibleAreaPrintOfAZoomedScrolledPageLeavesTheViewAndPrintsWhatItShows() throws Exception
	{
		ViewCafe cafe = viewer(pages);
		// The print options of the PrintCurrentPage action.
		PrintSetupDialog setup = ((PrintAction)cafe.guiBuilder.getAction("PrintCurrentPage")).getPrintOptions();
		DocumentView view = cafe.getViewPanelManager().getActiveView().getView();
		// Lets the document load and lay out first.
		Thread.sleep(1000);
		// three times the fit, scrolled to the left edge of the oval: black on the left, white on the right
		Rectangle2D page = view.getBounds();
		AffineTransform shown = new AffineTransform();
		// Built right to left: a point a quarter of the page width from its left edge, at its
		// vertical centre, is scaled three times and moved to the canvas centre.
		shown.translate(view.getComponent().getWidth() / 2, view.getComponent().getHeight() / 2);
		shown.scale(3 * view.getTransform().getScaleX(), 3 * view.getTransform().getScaleX());
		shown.translate(-page.getX() - page.getWidth() / 4, -page.getCenterY());
		// Zoom to fit is turned off so the view keeps the transform set next.
		view.putProperty(ViewOption.ZOOM_TO_FIT, Boolean.FALSE);
		view.putProperty(ViewOption.TRANSFORM, shown);
		view.getComponent().repaint();
		SwingUtilities.getWindowAncestor(cafe).toFront();
		// Gives the repaint time to reach the screen.
		Thread.sleep(1500);
		Rectangle canvas = new Rectangle(view.getComponent().getLocationOnScreen(), view.getComponent().getSize());
		double onScreen = white(new Robot().createScreenCapture(canvas));
		new PrintSettings().setRegion(1); // Print Setup > Print what > Region: Visible area
		try
		{
			DocumentPrinter printer = new DocumentPrinter(cafe.getViewPanelManager().getActiveView(), setup);
			printer.setSinglePage(true);
			PageFormat format = printer.getPageFormat(0);
			// Paper the size of the page format, filled red so white() counts only what is
			// printed.
			BufferedImage paper = new BufferedImage((int)format.getWidth(), (int)format.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = paper.createGraphics();
			g.setColor(Color.red);
			g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
			printer.print(g, format, 0);
			// Printing leaves the view's transform as it was.
			assertEquals(shown, view.getTransform());
			// The screen shows both black and white, so the comparison below is meaningful.
			assertTrue(onScreen > 0.5 && onScreen < 0.95);
			assertEquals(onScreen, white(paper), 0.1);
		}
		finally
		{
			// Put back in finally, so later tests print with region 0 even when this one fails.
			new PrintSettings().setRegion(0);
		}
	}

	@Test
	public void aVisibleAreaPrintOfAllPagesLeavesTheCanvasOfAPageNotShownUnsized() throws Exception
	{
		ViewCafe cafe = viewer(pages);
		ViewPanel panel = cafe.getViewPanelManager().getActiveView();
		// The size of page 2's canvas before printing.
		Dimension second = panel.getPage(2).getComponent().getSize();
		new PrintSettings().setRegion(1); // Print Setup > Print what > Region: Visible area
		try
		{
			DocumentPrinter printer = new DocumentPrinter(panel, ((PrintAction)cafe.guiBuilder.getAction("PrintCurrentPage")).getPrintOptions());
			// Prints each page into a small image that is thrown away.
			for (int p = 0; p < printer.getNumberOfPages(); p++)
				printer.print(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), printer.getPageFormat(p), p);
			assertEquals(2, printer.getNumberOfPages());
			// Printing the visible area leaves page 2's canvas at its size from before.
			assertEquals(second, panel.getPage(2).getComponent().getSize());
		}
		finally
		{
			new PrintSettings().setRegion(0);
		}
	}

	@Test
	public void viewersStartedWithCreateAndJoinConferenceBecomeHostAndMemberOfIt() throws Exception
	{
		ViewCafe[] started = new ViewCafe[2];
		String[] parameters = { "CreateConference", "JoinConference" };
		for (int v = 0; v < 2; v++)
		{
			// Read when main starts the viewer and cleared in finally, so only this viewer sees
			// it.
			System.setProperty(parameters[v], "started|secret|" + (v == 0 ? "ann" : "bob"));
			try
			{
				// Frames from before the start are left out; the new JFrame holds the viewer as
				// its first component.
				List before = Arrays.asList(Frame.getFrames());
				ViewCafe.main(new String[] { pages.getPath() }); // as the README starts a viewer
				for (Frame f : Frame.getFrames())
					if (!before.contains(f) && f instanceof JFrame)
						started[v] = (ViewCafe)((JFrame)f).getContentPane().getComponent(0);
				// Waits up to ten seconds for the conference to be active.
				for (int i = 0; i < 100 && !started[v].conference.isConferenceActive(); i++)
					Thread.sleep(100);
			}
			finally
			{
				System.clearProperty(parameters[v]);
			}
		}
		// Polls up to ten seconds for the member list, host first.
		for (int i = 0; i < 100 && !"ann|bob".equals(started[1].getProperty("GetParticipantNames.started")); i++)
			Thread.sleep(100); // a member is active from the start of its join
		assertTrue(started[0].conference.isOwner());
		assertEquals("ann|bob", started[1].getProperty("GetParticipantNames.started"));
	}

	@Test
	public void aMemberWhoJoinsSeesAtOnceTheMarkupTheHostDrewBefore() throws Exception
	{
		ViewCafe ann = viewer(pages);
		ann.execute("CreateMarkupSession.notes");
		// ann draws a red rectangle before the conference exists.
		ann.assign("Line.Color", "255,0,0");
		ann.execute("CreateObject.Rectangle");
		ann.execute("CreateConference.drawn|ann|ann");
		// bob opens a copy under another name, so the name checked below shows he took up ann's
		// document.
		File own = File.createTempFile("own", ".tif");
		own.deleteOnExit();
		Files.copy(pages.toPath(), own.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ViewCafe bob = viewer(own);
		bob.execute("JoinConference.drawn|ann|bob");
		for (int i = 0; i < 100 && !pages.getName().equals(bob.getProperty("Document.Name")); i++)
			Thread.sleep(100);
		int red = 0; // the red rectangle's pixels on bob's screen
		// Up to 50 captures, 200 ms apart.
		for (int i = 0; i < 50 && red == 0; i++)
		{
			Thread.sleep(200);
			Component canvas = bob.getViewPanelManager().getActiveView().getView().getComponent();
			BufferedImage shown = new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
			for (int y = 0; y < shown.getHeight(); y++)
				for (int x = 0; x < shown.getWidth(); x++)
					red += new Color(shown.getRGB(x, y)).getRed() > 200 && new Color(shown.getRGB(x, y)).getBlue() < 50 ? 1 : 0;
		}
		assertTrue(red > 0);
	}

	@Test
	public void aMemberAndThenTheHostAloneQuitTheConferenceWithNoError() throws Exception
	{
		final ViewCafe ann = viewer(pages);
		ann.execute("CreateConference.quits|ann|ann");
		final ViewCafe bob = viewer(pages);
		bob.execute("JoinConference.quits|ann|bob");
		Thread.sleep(3000); // bob takes up ann's view
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Console output of both viewers is caught to check for errors below.
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(console, true));
		try
		{
			// bob quits first, then ann alone.
			for (final ViewCafe quits : new ViewCafe[] { bob, ann })
			{
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() { // Conference > Quit Conference, OK
						quits.conference.stopConference();
						quits.conference.endConference();
					}
				});
				// After bob quits, waits until ann's list holds only ann.
				for (int i = 0; i < 100 && quits == bob && !"ann".equals(ann.getProperty("GetParticipantNames.quits")); i++)
					Thread.sleep(100);
				// Leaves time for late errors to reach the console.
				Thread.sleep(3000);
			}
		}
		finally
		{
			// Put back in finally so later output reaches the console.
			System.setOut(out);
			System.setErr(err);
		}
		assertFalse(console.toString(), console.toString().contains("Exception") || console.toString().contains("API Error"));
	}

	@Test
	public void theHostQuitsAConferenceWhoseServletHasGone() throws Exception
	{
		final ViewCafe ann = viewer(pages);
		ann.execute("CreateConference.gone|ann|ann");
		// Reflection reaches the conference session and its servlet address, which have no
		// setters.
		java.lang.reflect.Field session = com.alvozo.conference.ConferenceController.class.getDeclaredField("session");
		session.setAccessible(true);
		java.lang.reflect.Field url = ConferenceClient.class.getDeclaredField("servletUrl");
		url.setAccessible(true);
		url.set(session.get(ann.conference), "http://localhost:1/ConferenceServlet"); // nothing answers there
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { // Conference > Quit Conference, OK
				ann.conference.stopConference();
				ann.conference.endConference();
			}
		});
		// Quitting ends the conference even though the servlet cannot be reached.
		assertFalse(ann.conference.isConferenceActive());
	}

	@Test
	public void aParticipantFollowsThePageTurnsOfADocumentOpenedAndClosedBefore() throws Exception
	{
		// A fresh copy so this document has not been opened by other tests.
		File file = File.createTempFile("again", ".tif");
		file.deleteOnExit();
		Files.copy(pages.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ViewCafe before = viewer(file); // its pages now lie in the core server's cache
		before.execute("SelectPage.Next");
		Thread.sleep(1000);
		before.execute("CloseDocument");
		ViewCafe ann = viewer(file);
		ann.execute("CreateConference.again|ann|ann");
		ViewCafe bob = viewer(file);
		bob.execute("JoinConference.again|ann|bob");
		String[] turns = { "Next", "Previous", "Next" };
		for (int t = 0; t < turns.length; t++)
		{
			ann.execute("SelectPage." + turns[t]);
			// The page ann now shows, which bob must follow.
			String page = ann.getProperty("Page.Current");
			for (int i = 0; i < 100 && !page.equals(bob.getProperty("Page.Current")); i++)
				Thread.sleep(100);
			assertEquals(turns[t], page, bob.getProperty("Page.Current"));
		}
	}

	@Test
	public void conferenceBringsThePresentersPageMarkupsAndChatToTheOther() throws Exception
	{
		final ViewCafe ann = viewer(pages);
		ann.execute("CreateConference.review|ann|ann");
		ann.execute("SelectPage.Next");
		ann.execute("CreateObject.Rectangle");
		// bob has no document; he takes up the presenter's on joining.
		ViewCafe bob = viewer(null);
		final Vector chat = new Vector();
		// Records rename-type events as "name: second name".
		bob.conference.addChatListener(new ChatListener() {
			public void handleEvent(ConferenceEvent event) {
				if (event.getEventType() == ConferenceEvent.TYPE_RENAME)
					chat.add(event.getName() + ": " + event.getSecondName());
			}
		});
		bob.execute("JoinConference.elsewhere|ann|bob"); // no such conference: not joined
		bob.execute("JoinConference.review|nobody|bob"); // not the conference's owner: not joined
		assertFalse(bob.conference.isConferenceActive());
		bob.execute("JoinConference.review|ann|bob");
		// The member list is known as soon as the join returns.
		assertEquals("ann|bob", bob.getProperty("GetParticipantNames.review"));
		for (int i = 0; i < 100 && !"2".equals(bob.getProperty("Page.Current")); i++)
			Thread.sleep(100);
		// A further second for the markups to arrive.
		Thread.sleep(1000);
		assertEquals(pages.getName(), bob.getProperty("Document.Name"));
		assertEquals("2", bob.getProperty("Page.Current"));
		assertTrue(bob.getMarkups().contains("Object.Type=Rectangle;"));
		assertEquals(ann.getMarkups(), bob.getMarkups());
		ann.conference.removeParticipant("hello bob"); // as the chat panel sends to all
		for (int i = 0; i < 100 && chat.isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("[ann: hello bob]", chat.toString());
		// then ann turns the page and draws with the mouse, as a user does
		SwingUtilities.getWindowAncestor(ann).toFront();
		// The actions run on the event thread, as when the user picks them.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (String command : new String[] { "SelectPage.Previous", "NewMarkupSession", "SelectTool.Circle" })
					ann.getApi().fireAction(ann, command);
			}
		});
		for (int i = 0; i < 100 && !"1".equals(bob.getProperty("Page.Current")); i++)
			Thread.sleep(100);
		Point at = ann.getViewPanelManager().getActiveView().getView().getComponent().getLocationOnScreen();
		Robot robot = new Robot();
		// A drag from 100,100 to 200,160 on ann's canvas draws the circle.
		robot.mouseMove(at.x + 100, at.y + 100);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(at.x + 200, at.y + 160);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 100 && !bob.getMarkups().contains("Circle"); i++)
			Thread.sleep(100);
		assertEquals("1", bob.getProperty("Page.Current"));
		assertTrue(ann.getMarkups().contains("Object.Type=Circle;"));
		assertEquals(ann.getMarkups(), bob.getMarkups());
		// ann right-clicks bob in the member list: the member menu opens on the press (Linux), bob's chat is left as it was
		MemberTable members = (MemberTable)ViewerUserJobsTest.find(ann, MemberTable.class);
		// The listening state of bob's row before the right-click.
		boolean listening = ((MemberTableModel)members.getModel()).isListening(1);
		// The rectangle of the cell in row 1, column 1.
		Rectangle row = members.getCellRect(1, 1, true);
		Point list = members.getLocationOnScreen();
		robot.mouseMove(list.x + row.x + 10, list.y + row.y + row.height / 2);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		Thread.sleep(500);
		assertTrue(MenuSelectionManager.defaultManager().getSelectedPath()[0] instanceof ParticipantPopupMenu);
		assertEquals(listening, ((MemberTableModel)members.getModel()).isListening(1));
		// Closes the menu so it does not stay open for later tests.
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}
}
