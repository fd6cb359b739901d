/*
 * Starts the web application in src/main/webapp in an embedded Jetty server, then sends conference
 * messages to /ConferenceServlet as one-line XML and checks the decoded replies. The server and
 * its URL are static and shared. They are set up once before the first test and stopped after the
 * last, so every test talks to the same servlet state. For that reason each test uses its own
 * meeting id (m1, m2, m3). Most requests go through post. The long-poll test opens its connection
 * by hand so that another thread can wait for the reply while the meeting is ended.
 */
package com.alvozo.conferenceservlet;

import static org.junit.Assert.*;

import com.alvozo.utilities.ConferenceMessage;
import com.alvozo.utilities.XMLReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the servlet, deployed by its web.xml in Jetty, the way client/ConferenceClient does. */
public class ConferenceServletTest {
	/**
	 * Set in start and used by every test and by post, so all tests share the one running servlet.
	 */
	static Server server;
	static String url;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 asks for any free port. The port actually bound is read back from the first
		// connector after start.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Classes are looked up in the test's own class loader before the web application's, so
		// the servlet runs against the classes on the test classpath.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		// The local port is only known once the server has started, which is why the URL is built
		// here and not before start.
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ConferenceServlet";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	// as ConferenceClient.postMessage: one XML line out, the reply read back with XMLReader
	static ConferenceMessage post(ConferenceMessage m) throws Exception {
		// A new connection per call. setDoOutput turns the request into a POST, and the 15 second
		// read timeout bounds any reply the servlet holds back.
		HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
		uc.setDoOutput(true);
		uc.setReadTimeout(15000);
		PrintWriter out = new PrintWriter(uc.getOutputStream());
		out.println(m.getXMLMessage());
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		String result = "";
		// Reply lines are joined without separators before parsing. The assertNull tests expect
		// getConferenceMessage to yield null for a reply that is no message, such as the
		// outsider's "ERROR".
		for (String line; (line = in.readLine()) != null;)
			result += line;
		in.close();
		return new XMLReader(result).getConferenceMessage();
	}

	@Test
	public void meetingRelaysMessagesBetweenParticipants() throws Exception {
		post(new ConferenceMessage("m1", "ann", "InitiateMeeting"));
		post(new ConferenceMessage("m1", "ann", "JoinMeeting"));
		// The reply to bob's join carries ann, who joined before him, in event and "true" in
		// extra.
		ConferenceMessage joined = post(new ConferenceMessage("m1", "bob", "JoinMeeting"));
		assertEquals("ann", joined.getEvent());
		assertEquals("true", joined.getExtra());
		// bob's own SendMsg returns a timestamp. A GetMsg from that time should only return
		// messages posted after it.
		String bobTime = post(new ConferenceMessage("m1", "bob", "*", "", "JoinMeeting", "bob", "SendMsg", "")).getTimeStamp();
		// Leaves a gap between bobTime and the timestamps of the chat messages posted next.
		Thread.sleep(5);
		// A chat addressed to carl alone. bob's GetMsg below must pass over it and return the
		// public "hello" that follows it.
		post(new ConferenceMessage("m1", "ann", "carl", "psst", null, "carl|", "SendChatMsg", null));
		ConferenceMessage chat = new ConferenceMessage("m1", "ann", "SendChatMsg");
		chat.setMessage("hello");
		post(chat);
		ConferenceMessage get = new ConferenceMessage("m1", "bob", "GetMsg");
		get.setTimeStamp(bobTime);
		ConferenceMessage got = post(get);
		assertEquals("SendChatMsg", got.getType());
		assertEquals("hello", got.getMessage()); // the private one to carl is skipped

		ConferenceMessage take = new ConferenceMessage("m1", "bob", "AssignPresenterStatus"); // ConferenceClient.takePresenterStatus
		take.setMessage("bob");
		take.setReceiver("*");
		assertEquals("bob", post(take).getMessage());
		assertEquals("bob", post(new ConferenceMessage("m1", "ann", "GetPresenter")).getEvent());

		// bob was presenter. His leave reply names ann in extra, and the participant list then
		// holds ann only.
		ConferenceMessage left = post(new ConferenceMessage("m1", "bob", "LeaveMeeting"));
		assertEquals("LeaveMeeting", left.getEvent());
		assertEquals("ann", left.getExtra()); // the presenter status falls back to ann
		assertEquals("ann", post(new ConferenceMessage("m1", "ann", "GetListOfParticipants")).getEvent());
	}

	@Test
	public void joiningAMeetingThatDoesNotExistAnswersNoMessage() throws Exception {
		assertNull(post(new ConferenceMessage("nowhere", "bob", "JoinMeeting")));
	}

	@Test
	public void getMsgFromOutsiderAnswersAtOnce() throws Exception {
		post(new ConferenceMessage("m2", "ann", "InitiateMeeting"));
		post(new ConferenceMessage("m2", "ann", "JoinMeeting"));
		// eve never joined m2. The servlet has to refuse her at once instead of holding the
		// request open until messages arrive.
		ConferenceMessage get = new ConferenceMessage("m2", "eve", "GetMsg");
		get.setTimeStamp("0");
		assertNull(post(get)); // "ERROR", not a long poll
	}

	/**
	 * The timeout covers the whole test, including the poll thread's wait of up to 80 seconds.
	 */
	@Test(timeout = 120000)
	public void aPollLeftOverWhenItsMeetingEndsIsAnsweredAndOnlyTheHostSetsThePassword() throws Exception {
		post(new ConferenceMessage("m3", "ann", "InitiateMeeting"));
		post(new ConferenceMessage("m3", "ann", "JoinMeeting"));
		post(new ConferenceMessage("m3", "bob", "JoinMeeting"));
		// ann created m3, and her password is the one kept. bob's later SetPassword leaves it
		// unchanged, as carl's GetPassword shows.
		ConferenceMessage set = new ConferenceMessage("m3", "ann", "SetPassword");
		set.setMessage("pw");
		post(set);
		set = new ConferenceMessage("m3", "bob", "SetPassword");
		set.setMessage("bob's");
		post(set);
		assertEquals("pw", post(new ConferenceMessage("m3", "carl", "GetPassword")).getMessage());

		// bob's poll is still out when bob, then ann, leave: the meeting ends
		final ConferenceMessage get = new ConferenceMessage("m3", "bob", "GetMsg");
		// The timestamp of bob's latest message, so the GetMsg finds nothing newer and is held
		// open by the servlet.
		get.setTimeStamp(post(new ConferenceMessage("m3", "bob", "*", "", "JoinMeeting", "bob", "SendMsg", "")).getTimeStamp());
		// The request body is sent on this thread. getResponseCode on the poll thread then blocks
		// until the servlet answers.
		final HttpURLConnection uc = (HttpURLConnection) new URL(url).openConnection();
		uc.setDoOutput(true);
		uc.setReadTimeout(90000);
		PrintWriter out = new PrintWriter(uc.getOutputStream());
		out.println(get.getXMLMessage());
		out.close();
		// A one-element array lets the anonymous thread hand back the status. It stays 0 if the
		// call throws or has not returned.
		final int[] answer = new int[1];
		Thread poll = new Thread() {
			public void run() {
				try {
					answer[0] = uc.getResponseCode();
				} catch (Exception e) {
				}
			}
		};
		poll.start();
		// Gives the poll time to reach the servlet before the meeting is ended under it.
		Thread.sleep(500);
		post(new ConferenceMessage("m3", "bob", "LeaveMeeting"));
		post(new ConferenceMessage("m3", "ann", "LeaveMeeting"));
		// Waits at most 80 seconds. If no answer has come by then, answer[0] is still 0 and the
		// assertion fails.
		poll.join(80000);
		assertEquals(200, answer[0]); // answered, within a minute
	}

	@Test
	public void getShowsStatusPage() throws Exception {
		// A plain GET, unlike the POSTs above, which is expected to return the status text on its
		// first line.
		BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
		assertTrue(in.readLine().indexOf("The Conference Servlet is running.") >= 0);
		in.close();
	}
}
