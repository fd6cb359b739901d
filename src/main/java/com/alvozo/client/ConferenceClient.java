/*
 * Connects a document viewer to a conference servlet over HTTP. It relays local viewer events to
 * the other participants and runs a polling thread that pulls their messages and replays them
 * locally as viewer commands. Every request goes through postMessage, which posts one XML message
 * and parses the servlet's reply. Joining a meeting asks the host for its view state and its
 * markup state. Until both have been applied, outgoing events are suppressed and incoming commands
 * are queued in pendingActions, to be run later by flushPendingActions. The volatile flags
 * loadingDoc, closingDoc and closingAllDocs are shared by the listener thread and the polling
 * thread: they stop the client echoing events that its own opens and closes produce, and polling
 * waits while any of them is set.
 */
package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.ViewOption;
import com.alvozo.conference.ConferenceController;
import com.alvozo.coreserver.MarkupStateTracker;
import com.alvozo.coreserver.RemoteSessionApi;
import com.alvozo.markup.MarkupManager;
import com.alvozo.markup.MarkupObject;
import com.alvozo.markup.MarkupRoot;
import com.alvozo.markup.MarkupSession;
import com.alvozo.markup.SymbolElement;
import com.alvozo.ui.MarkupChangeFlag;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;
import com.alvozo.utilities.ConferenceMessage;
import com.alvozo.utilities.XMLReader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class is the client-end for the conference servlet.
 * The conference client connects to the conference servlet.
 */

public class ConferenceClient implements ViewCafeEventListener {
  /**
   * Set by startPolling before the thread starts and cleared by leaveMeeting; pollMessages checks
   * it at the top of each loop and again before processing a reply.
   */
  public volatile boolean running = false; // control variable for the thread
	
	private ConferenceController session;
	private String servletUrl;
	private ViewCafe viewCafe;
	private int messageCounter = 1;
	/**
	 * Counts polled replies; it is read only by log lines in pollMessages and processMessage.
	 */
	private int messageCount = 0;
	/**
	 * Servlet timestamp carried from reply to request: it starts as "0", is replaced by the
	 * JoinMeeting reply's timestamp and then by each poll reply's, and is sent with every GetMsg.
	 */
	private String timeStamp = "0";
	private String pendingText = "";

	/**
	 * Number of DocumentClosed events still expected while closingAllDocs is set; shouldIgnore
	 * counts it down and clears closingAllDocs at zero.
	 */
	private volatile int openDocCount = 0;
	/**
	 * Each of these three flags makes shouldIgnore drop local events and makes waitForLoading hold
	 * the polling thread, until the matching Loaded or Closed event clears it.
	 */
	private volatile boolean closingAllDocs = false;
	private volatile boolean closingDoc = false;
	private volatile boolean loadingDoc = false;
	/**
	 * Timestamp of the reply to the GetMarkupState request; while it is zero, queueMarkupAction
	 * discards actions instead of queueing them.
	 */
	private long markupTimeStamp;
	/**
	 * markupReady and viewReady are both cleared on join and set again as each host state is
	 * applied; isReady requires both.
	 */
	private volatile boolean markupReady = false;
	private long viewTimeStamp;
	private volatile boolean viewReady = false;
	/**
	 * Created lazily by the queue methods. It holds plain commands plus entries prefixed
	 * "assign|", "closingDoc|" and "openDoc|", which flushPendingActions decodes.
	 */
	private Vector pendingActions;
	
	/**
	 * Comma-separated lists read from the conference settings; each is null when its setting is
	 * empty, which is why the loops in shouldIgnore test for null.
	 */
	private String ignoredEvents[];
	private String ignoredExtras[];
	
	// Panel to select once the markups are applied in MDI mode
	private int activePanelIndex;
  
	/**
	 * How long the EndConference status stays shown before the session is torn down.
	 */
	private int messageDisplayMillis = 500;

	public ConferenceClient(ViewCafe spv, ConferenceController sessn) {
		session = sessn;
		viewCafe = spv;
		servletUrl = spv.getParameter("ConferenceServlet", "");

		String ignoredEventsStr = spv.getGuiBuilder().getStringOrDefault("Conference.DontNotify.Event", "");
		String ignoredExtrasStr = spv.getGuiBuilder().getStringOrDefault("Conference.DontNotify.Extra", "");
		String displayMillis = spv.getGuiBuilder().getStringOrDefault("Conference.MessageDisplay.Seconds", "");
    
    try {
			// An empty or non-numeric setting throws NumberFormatException and keeps the 500 ms
			// default; a setting of "3" gives 3000 ms.
			messageDisplayMillis = Integer.parseInt(displayMillis) * 1000;
	  } catch (NumberFormatException nfe) {
      // leave on default
    }

		// splitList returns null for the empty default, so with no setting nothing extra is
		// ignored.
		ignoredEvents = splitList(ignoredEventsStr, ",");
		ignoredExtras = splitList(ignoredExtrasStr, ",");
		activePanelIndex = -1;
	}

	//implementation of the ViewCafeEventListener interface
	public synchronized void EventNotification(String event, String extra) {
		Status.log(3, "Client event = " + event + " extra = " + extra);

		// The method is synchronized, so events from different sources are filtered and posted one
		// at a time.
		if (shouldIgnore(event, extra)) {
			return;
		}

		// A loaded document is announced with the panel's settings string in place of the original
		// extra; the receiving client's loadDocument parses that string back into open parameters.
		if (event.equals("DocumentLoaded")) {
			ViewPanel vp = viewCafe.viewPanelManager.getActiveView();

			if (vp == null) {
				return;
			}

			if (viewCafe.mdi) {
				executeCommand("SelectDocument.Last");
			}

			// Properties.toString gives the "{key=value, key=value}" form that loadDocument's
			// tokenizer expects.
			extra = vp.getSettings().toString();
			addAuthorMarkup(session.getConferenceName(), viewCafe.viewPanelManager.getActiveView());
		}
    
    
		// Every event that passes the filter goes to all participants, because sendEvent addresses
		// it to "*".
		sendEvent(event, extra);
	}

	/**
	 * Every check runs and none returns early, so a flag is still cleared by its matching event
	 * even when an earlier check has already decided to ignore that event.
	 */
	private boolean shouldIgnore(String event, String extra) {
		boolean ignore = false;
		// Example: after a remote DocumentClosed, closingDoc is true; the local DocumentClosed
		// that follows clears the flag and is not re-broadcast.
		if (closingDoc) {
			ignore = true;
			if (event.equals("DocumentClosed")) {
				closingDoc = false;
			}
		}

		// Completing a load that this client started selects the newest panel in MDI mode and adds
		// the author markup session, without echoing the load back.
		if (loadingDoc) {
			ignore = true;

			if (event.equals("DocumentLoaded")) {
        if ( viewCafe.mdi ) {
				  executeCommand("SelectDocument.Last");
        }
				addAuthorMarkup(session.getConferenceName(), viewCafe.viewPanelManager.getActiveView());
				loadingDoc = false;
			}
		}

		// Example: with openDocCount 3, three DocumentClosed events are swallowed and the third
		// one clears closingAllDocs.
		if (closingAllDocs) {
			ignore = true;
			if (event.equals("DocumentClosed")) {
				openDocCount--;

				if (openDocCount == 0) {
					closingAllDocs = false;
				}
			}
		}

    // If markupReady and/or viewReady are false, then we are in the
    // middle of getting the View and Markups organized so we do not
    // want to let events pass unless we put them on a queue

		if (!isReady()) {
			// Before both host states are applied, local events are dropped rather than queued.
			ignore = true;
		}

		//Commands that shouldn't be sent.
		String ignoreExtras [] = {"ToggleLayers", "ToggleMarkups", "ToggleThumbnails",
		                          "ToggleSymbols", "ToggleMeasurement","ToggleToolPanel"};

		// These local display toggles never go to other participants.
		for (int i = 0; i < ignoreExtras.length; i++) {
			if (extra.equals(ignoreExtras[i])) {
				ignore = true;
			}
		}

    // Events and extras listed in the conference settings are not sent out.

		for (int i = 0; ignoredEvents != null && i < ignoredEvents.length; i++) {
			if (event.equals(ignoredEvents[i])) {
				ignore = true;
			}
		}

		// The configured lists are checked in addition to the built-in toggle list; a match in
		// either one suppresses the event.
		for (int i = 0; ignoredExtras != null && i < ignoredExtras.length; i++) {
			if (extra.equals(ignoredExtras[i])) {
				ignore = true;
			}
		}

		return ignore;
	}


  /**
   * Send a conference message to the servlet
   */

	protected ConferenceMessage postMessage(ConferenceMessage m) {
		// A new HttpURLConnection is opened for each call. The reply lines are joined and parsed
		// by XMLReader, and null is returned if any step throws, so every caller tests the result
		// for null.
		URL url = null;
		String result = "";
		int responseCode = 0;
		HttpURLConnection uc = null;
		ConferenceMessage responseMsg = null;
		//get the XML message for debugging
		String txMsg = m.getXMLMessage();
		Status.log(4, session.getUserName() + " called doPost: " + txMsg);

		try {
			url = new URL(servletUrl);
			uc = (HttpURLConnection)url.openConnection();
			// Enabling output lets the message be written as the request body.
			uc.setDoOutput(true);
		} catch (Exception ee) {
			System.out.println(ee);
			System.out.println(ee.toString());
		}

		try {
			// The request body is written and closed before getInputStream is called, since
			// HttpURLConnection sends the request when its response is first read.
			PrintWriter outputStream = new PrintWriter(uc.getOutputStream()); //writing to servlet
			outputStream.println(txMsg);
			outputStream.close();

			BufferedReader inp = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String inpStr = "";

			while ((inpStr = inp.readLine()) != null) {
				// Lines are joined with no separator, so the reply lines "<a>" and "</a>" become
				// "<a></a>" before parsing.
				result = result + inpStr;
			}
			inp.close();
			XMLReader reader = new XMLReader(result);
			responseMsg = reader.getConferenceMessage();
			Status.log(4, session.getUserName() + " doPost response: " + responseMsg.getXMLMessage());
			return responseMsg; // return the response
		} catch (Exception post) {
			System.out.println("doPost result=" + result + " ex=" + post);
		}

		// Reached only after an exception; responseMsg is then null unless the failure came after
		// parsing.
		return responseMsg;
	}

	/**
	 * The servlet puts the "|"-delimited list in the reply's event field. For example "s1|s2"
	 * gives {"s1","s2"}, while a missing or empty reply gives null.
	 */
	public String[] getListOfSessions() {
		Status.log(4, "CollaborationClient.getListOfSessions");
		ConferenceMessage getSessionsMsg = new ConferenceMessage("", session.getUserName(), "GetListOfSessions");
		ConferenceMessage result = postMessage(getSessionsMsg);
		// A null reply is turned into a null string here, so splitList returns null rather than
		// throwing.
		String str = result == null ? null : result.getEvent(); //"|" delimited list of sessions
		return splitList(str, "|");
	}

	public String [] getListOfParticipants(String confName) {
		Status.log(4, "CollaborationClient.getListOfParticipants for " + confName);
		ConferenceMessage getPartsMsg = new ConferenceMessage(confName, session.getUserName(), "GetListOfParticipants");
		ConferenceMessage result = postMessage(getPartsMsg);
		String str = result == null ? null : result.getEvent(); //"|" delimited list of participants
		Status.log(4,"CollaborationClient.getListOfParticipants result.getEvent = " + str);
		return splitList(str, "|");
	}

	/**
	 * Returns the reply's event field, or null without a reply; fetchViewState and
	 * fetchMarkupState address their requests to this name.
	 */
	public String getHost() {
		ConferenceMessage getHostMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "GetHost");
		ConferenceMessage response = postMessage(getHostMsg);
		String str = response == null ? null : response.getEvent();
		Status.log(4, "CollaborationClient.getHost = " + str);
		return str;
	}

	public String getPresenter() {
		ConferenceMessage getPrespMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "GetPresenter");
		ConferenceMessage response = postMessage(getPrespMsg);
		String str = response == null ? null : response.getEvent();
		Status.log(4, "CollaborationClient.getPresenter = " + str);
		return str;
	}

	/**
	 * Broadcast to "*" with the new presenter as the message; succeeds only when the reply's event
	 * is exactly "true", so a missing reply yields false.
	 */
	public boolean assignPresenterStatus(String newPres) {
		ConferenceMessage assignPresenterMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "AssignPresenterStatus");
		assignPresenterMsg.setMessage(newPres);
		assignPresenterMsg.setReceiver("*");
		ConferenceMessage response = postMessage(assignPresenterMsg);
		Status.log(4, "CollaborationClient.assignPresenterStatusTo = " + newPres);
		String str = response == null ? null : response.getEvent();
    
    return "true".equals(str);
	}

	public void requestPresenterStatus() {
		ConferenceMessage requestMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "RequestPresenterStatus");
		postMessage(requestMsg);
		Status.log(4, "CollaborationClient.requestPresenterStatus = " + session.getUserName());
	}

	/**
	 * Uses the same message type as assignPresenterStatus with this user's own name, then applies
	 * the presenter named in the reply's message.
	 */
	public void takePresenterStatus() {
		ConferenceMessage takeMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "AssignPresenterStatus");
		takeMsg.setMessage(session.getUserName());
		takeMsg.setReceiver("*");
		ConferenceMessage response = postMessage(takeMsg);
		if (response == null)
			return;
		session.updatePresenterState(response.getMessage());
		Status.log(4, "CollaborationClient.takePresenterStatus = " + response.getMessage());
	}

	public void setSessionPassword(String name, String newPass) {
		ConferenceMessage spPostMsg = new ConferenceMessage(name, session.getUserName(), "SetPassword");
		spPostMsg.setMessage(newPass);
		Status.log(4, "CC.setSessionPassword session=" + name);
		postMessage(spPostMsg);
	}

	/**
	 * Returns "" when there is no reply, so callers never receive null.
	 */
	public String getPassword(String name) {
		ConferenceMessage getPassMsg = new ConferenceMessage(name, session.getUserName(), "GetPassword");
		ConferenceMessage response = postMessage(getPassMsg);

		if (response == null) {
			return "";
		}

		String password = response.getMessage();
		return password;
	}

	/**
	 * Starts the meeting, then joins without closing documents already open, and adds the author
	 * session to the active view.
	 */
	public void initiateMeeting(String name) {
		ConferenceMessage initPostMsg = new ConferenceMessage(name, session.getUserName(), "InitiateMeeting");
		postMessage(initPostMsg);
		// closeSession false keeps the initiator's open documents.
		joinMeetingSession(name, false);

		if (hasViewPanels()) {
			addAuthorMarkup(session.getConferenceName(), viewCafe.viewPanelManager.getActiveView());
		}
    
    // Both flags are forced true after the join, so the initiator does not wait for replies to its
    // own state requests before acting on events.
    markupReady = true;
    viewReady = true;
	}

	public boolean joinMeeting(String name) {
		return joinMeetingSession(name, true);
	}

	/**
	 * The caller's open documents are closed only when closeSession is true. The servlet is then
	 * told of the join, local state is reset, both host states are requested, and polling starts.
	 */
	public boolean joinMeetingSession(String name, boolean closeSession) {
		viewCafe.setConferenceActive(true);

    // take care of any docs we already have open

		if (viewCafe.mdi && closeSession) {
			// With notifications disabled, removing the panels raises no local events to
			// broadcast; the previous notification state is restored afterwards.
			DesktopViewManager vpm = (DesktopViewManager)viewCafe.getViewPanelManager();

			openDocCount = vpm.getViewCount();
			Integer openDocCnt = new Integer(openDocCount);
			boolean enableState = viewCafe.enableNotifies(false);

			// The bound is fixed before removal starts, so one removal is made for each panel that
			// was open even as the view count drops.
			for (int i = 0; i < openDocCnt.intValue(); i++) {
				vpm.removeActiveViewPanel();
			}
			viewCafe.enableNotifies(enableState);
		} else {
		  // Outside MDI mode, the view panel manager is reset only when a panel exists.
		  if (closeSession) {
		    if (hasViewPanels()) {
        		viewCafe.getViewPanelManager().reset();
			}
		  }
		}

		ConferenceMessage jpMsg = new ConferenceMessage(name, session.getUserName(), "JoinMeeting");
		ConferenceMessage response = postMessage(jpMsg);
		Status.log(3, "CollabClient.joinMeeting result = " + response);
		// The JoinMeeting event tells the other participants about this user, and its reply's
		// timestamp becomes this client's polling starting point.
		ConferenceMessage sendErm = sendEvent("JoinMeeting", session.getUserName()); //Pretend to send event for my own timeStamp...

		//Initialize values for message id's and re-initialize states.
		timeStamp = sendErm.getTimeStamp();
		// Zero timestamps make the queue methods discard actions until the fetch calls below store
		// real timestamps; the false flags make incoming commands queue until each host state is
		// applied.
		markupTimeStamp = 0;
		markupReady = false;
		viewTimeStamp = 0;
		viewReady = false;

		// The listener is registered only after the state reset, so local events are filtered
		// against the new flags.
		viewCafe.addViewCafeEventListener(this);

		// Fetch the host's ViewState
		fetchViewState();
		// Fetch the host's MarkupState
		fetchMarkupState();

		// Polling starts last; the host's SendViewState and SendMarkupState replies arrive through
		// it and are applied by processMessage.
		startPolling();
    
    return true;
	}

  /* call when user leaves the session */

	public void leaveMeeting() {

    // Cleared first so the polling loop stops and does not process a reply it is already waiting
    // on.
    running = false;
    
		viewCafe.removeViewCafeEventListener(this);
		ConferenceMessage leavePostMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "LeaveMeeting");
		ConferenceMessage response = postMessage(leavePostMsg);
		
		// A reply of "EndConference" ends the conference for everyone, any other reply only
		// reports this user quitting, and no reply sends neither message.
		String msg = response == null ? null : response.getMessage();
		
		if (msg != null) {
		  if (msg.equals("EndConference")) {
		    session.sendConferenceMessage("EndConference", session.getConferenceName(), "", "", "");
		  }
		  else {
		    session.sendConferenceMessage("QuitConference", session.getConferenceName(), "", session.getUserName(), "");
		  }
		}

		// In MDI mode every document is closed; otherwise the single document is closed through
		// the API.
		if (viewCafe.mdi) {
			//close the open documents, then tell the view panel to repaint itself
			closeAllDocuments();
			viewCafe.viewPanel.repaint();
		} else {
			viewCafe.api.executeCommand(viewCafe, "CloseDocument");
		}
		
		Status.log(3,"LeaveMeeting: " + response);
	}

	/**
	 * Wraps a local event as a SendMsg addressed to "*", carrying the event name and its extra.
	 */
	protected ConferenceMessage sendEvent(String event, String extra) {
		//received from view and markup listeners for local command
		ConferenceMessage cm = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "*", "", event, extra, "SendMsg", "");
		// messageCounter is incremented for each event and chat message that is sent.
		messageCounter++;
		ConferenceMessage result = postMessage(cm);
		Status.log(3,session.getUserName() + " Sending Message: " + (result == null ? null : result.getXMLMessage()));
		return result;
	}

  // send a plain text chat message that the user types into the text input line
  
	public void sendChatMessage(String text) {
		// With no receiver set on the message, it takes the conference-wide form of chat.
		ConferenceMessage cm = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "SendChatMsg");
		cm.setMessage(text);
		messageCounter++;

		ConferenceMessage result = postMessage(cm);
		Status.log(3,session.getUserName() + " Sending Chat Message: " + (result == null ? null : result.getXMLMessage()));
	}

	/**
	 * Posts one message per receiver, each carrying the full recipient list. For example
	 * {"ann","bob"} builds "ann|bob|" and makes two posts; the trailing "|" yields no empty name
	 * when processMessage splits it.
	 */
	public void sendChatMessages(String text,String[] receiver) {
    
    // Each message that we send will have a delimited list of all
    // of the intended recipients of this chat text.

		String rcvr = "";

		for (int i = 0; i < receiver.length; i++) {
			rcvr = rcvr + receiver[i] + "|";
		}

		ConferenceMessage cm;

		for (int i = 0; i < receiver.length; i++) {
			cm = new ConferenceMessage(session.getConferenceName(), session.getUserName(), receiver[i], text, null, rcvr, "SendChatMsg", null);
			messageCounter++;
			ConferenceMessage result = postMessage(cm);
			Status.log(3,session.getUserName() + " Sending Chat Message: " + (result == null ? null : result.getXMLMessage()));
		}
	}

  /**
   * Polls the servlet for messages while running; run by the thread
   * started in startPolling.
   */

	void pollMessages() {
    
		// Each pass waits for local loads and closes, posts GetMsg with the last timestamp, and
		// processes the reply; any exception, a null reply included, costs a one-second pause
		// before the next pass.
		while (running) {
			try {
        
        // Wait while a document is loading or closing.
        
				waitForLoading();

        //Poll the servlet
				ConferenceMessage getPostMsg = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "GetMsg");
				// The last stored timestamp is sent with each GetMsg, and the reply supplies the
				// one used for the next request.
				getPostMsg.setTimeStamp(timeStamp);

				ConferenceMessage response = postMessage(getPostMsg);
				// The stored timestamp advances before processMessage runs, so an exception while
				// processing does not change what the next poll sends.
				timeStamp = response.getTimeStamp();
				Status.log(3,session.getUserName() + " Got Message:" + response.getXMLMessage());
				Status.log(4,session.getUserName() + " Got message " + ++messageCount + ", type " + response.getType() + ", event " + response.getEvent() + " extra=" + response.getExtra());

        // leaveMeeting may clear running while the post is blocked, and the reply is then dropped.
        if (running) {
          processMessage(response);
        }
			} catch (Exception me) {
        // response == null or otherwise cannot process - continue in while loop, a second on
        viewCafe.getApi().pause(1000);
      }
		}
	}

  /**
   * Waits while a document is loading or closing, for at most ten seconds.
   */

	protected void waitForLoading() {
		// Checks every 500 ms and stops after more than 10000 ms even if a flag is still set;
		// shouldIgnore clears the flags when the local Loaded or Closed events arrive.
		long startTime = System.currentTimeMillis();

		while ((loadingDoc == true) || (closingDoc == true) || (closingAllDocs == true)) {

			Status.log(3,"waiting.." + Thread.currentThread() + "loadingDoc=" + loadingDoc + " closingDoc=" + closingDoc + " closingAllDocs=" + closingAllDocs);

			long elapsedTime = System.currentTimeMillis() - startTime;
			// Example: with both flags stuck, about twenty pauses pass before the elapsed time
			// exceeds 10000 and the loop breaks.
			if (elapsedTime > 10000) {
				System.out.println("broke ");
				break;
			}
			viewCafe.getApi().pause(500);
		}
	}

  /**
   * starts a thread in the CC to process messages, including user-typed chat
   * populating the users list etc.
   */

	void startPolling() {
		// Start a separate thread to process messages, including user-typed chat
		// populating the users list etc.
		Thread actionRunner = new ActionRunnerThread(this);
		// Set before start so the new thread's first loop check already sees true.
		running = true;
		actionRunner.start();
	}

	/**
	 * A null command is skipped; the others are dispatched under the viewer's UI profile.
	 */
	void executeCommand(String cmd) {
		if (cmd != null) {
			Status.log(4,session.getUserName() + " cmd " + cmd);
			viewCafe.getApi().dispatchCommand(viewCafe, cmd, viewCafe.getUIProfile());
		}
	}

  /* process these messages:
   * SendChatMsg
   * GetViewState, SendViewState
   * GetMarkupState, SendMarkupState
   * RequestPresenterStatus, AssignPresenterStatus
   * Ping
   * <other view and markup commands>
   */

	protected void processMessage(ConferenceMessage response) {
		// Type- and message-based requests are handled first and return, except Ping, which after
		// posting its Pong falls through to the event handling below.
		Status.log(3,session.getUserName() + "start processing " + messageCount + ", type " + response.getType() + ", event " + response.getEvent());
		//Process chat message
		if (response.getType().equals("SendChatMsg")) {
			// The chat's recipient list arrives in extra as a "|"-delimited string.
			session.fireParticipantsChanged(response.getSender(), response.getMessage(), splitList(response.getExtra(), "|"));
			return;
		} else if (response.getMessage().equals("GetViewState")) {
			// A host receives the request as a SendMsg whose message text is "GetViewState", and
			// answers the sender with one SendViewState per panel, or with a single one outside
			// MDI mode.
			sendViewState(response.getSender(), "SendViewState");
			return;
		} else if (response.getType().equals("SendViewState")) {
			applyViewState(response);
			return;
		} else if (response.getMessage().equals("GetMarkupState")) {
			// A markup state request is answered to the requesting sender only.
			sendMarkupState(response.getSender());
			return;
		} else if (response.getType().equals("SendMarkupState")) {
      Status.log(4,session.getUserName() + " process Message: " + response.getXMLMessage());
			applyMarkupState(response);
      Status.log(4,session.getUserName() + " done processing " + messageCount);
			return;
		} else if (response.getType().equals("RequestPresenterStatus")) {
			  // A presenter request is surfaced through the session's markup-selected
			  // notification, naming the requester.
			  session.fireMarkupSelected(response.getSender());
			return;
		} else if (response.getType().equals("AssignPresenterStatus")) {
			session.updatePresenterState(response.getMessage());
			return;
		} else if (response.getType().equals("Ping")) {
			ConferenceMessage pong  = new ConferenceMessage();
			pong.setSession(session.getConferenceName());
			pong.setSender(session.getUserName());
			pong.setReceiver("*");
			pong.setMessage("");
			pong.setEvent("");
			pong.setExtra(response.getExtra());
			pong.setType("Pong");
			postMessage(pong);
		}

    //Otherwise the event tells of a participant change or a view or markup command.

		String event = "";
		String extra = "";
		String cmd = null;

		// For the remaining messages, event and extra describe a participant change or a viewer
		// command to replay.
		event = response.getEvent();
		extra = response.getExtra();

		if (event.equals("JoinMeeting")) {
			//Add the new user to the group...
			String userId = response.getSender();
			// A newly joined user gets a markup entry (with no markup yet) and is announced to the
			// participant list.
			session.addMarkup(userId, null);
			session.fireParticipantAdded(userId);
		} else if (event.equals("LeaveMeeting")) {
			Status.log(3,"CollaborationClient.processMessage leaveMeeting");
			//Remove user from the group...
			session.fireParticipantRemoved(response.getSender());

			// EndConference shows a status message for messageDisplayMillis, then resets and ends
			// the session without running any command.
			if ((response.getMessage() != null) && (response.getMessage().equals("EndConference"))) {
				Status.update("Client", 1, "EndConference");
				viewCafe.api.pause(messageDisplayMillis);
				Status.update("Client", 1, "");
				session.resetSession();
				session.endConference();
				return;
			} else if ((response.getExtra() != null) && (!response.getExtra().equals(""))) {
				session.updatePresenterState(response.getExtra());
			}
		} else if ((!event.equals("View")) && (!event.equals("3D")) && (!event.equals("Select3DView")) && (!event.equals("DisplayStyle")) && (!event.equals("SelectPage"))) {
			// Each branch either sets a command now, when both host states are applied, or queues
			// the same text for flushPendingActions.
			if (event.equals("MarkupCreated")) {
        if ( isReady() ) {
				  // The markup is created inside the sender's markup session, then this user's own
				  // session is selected again.
				  executeCommand("SelectMarkupSession." + response.getSender());
				  executeCommand("Markups.Create." + extra);
				  executeCommand("SelectMarkupSession." + session.getUserName());
        }
        else {
				  // Queued in the same three-step order so the switch back still follows the
				  // creation.
				  queueMarkupAction("SelectMarkupSession." + response.getSender());
				  queueMarkupAction("Markups.Create." + extra);
				  queueMarkupAction("SelectMarkupSession." + session.getUserName());
        }
			} else if (event.equals("MarkupsSelected")) {
        if ( isReady() ) {
				  cmd = "Markups.Select." + extra;
        }
        else {
				  queueMarkupAction("Markups.Select." + extra);
        }
			} else if (event.equals("MarkupsChanged")) {
        if ( isReady() ) {
				  cmd = "Markups.Change." + extra;
        }
        else {
				  queueMarkupAction("Markups.Change." + extra);
        }
			} else if (event.equals("MarkupsDeleted")) {
        if ( isReady() ) {
				  cmd = "Markups.Delete." + extra;
        }
        else {
				  queueMarkupAction("Markups.Delete." + extra);
        }
			} else if (event.equals("MarkupsHidden")) {
        if ( isReady() ) {
				  cmd = "Markups.Hide." + extra;
        }
        else {
				  queueMarkupAction("Markups.Hide." + extra);
        }
			} else if (event.equals("MarkupsShown")) {
        if ( isReady() ) {
				  cmd = "Markups.Show." + extra;
        }
        else {
				  queueMarkupAction("Markups.Show." + extra);
        }
			} else if (event.equals("MarkupsAddChildLast")) {
        if ( isReady() ) {
				  cmd = "Markups.AddChildLast." + extra;
        }
        else {
				  queueMarkupAction("Markups.AddChildLast." + extra);
        }
			} else if (event.startsWith("MarkupsAddChildAt")) {
        if ( isReady() ) {
				  cmd = "Markups.AddChildAt." + extra;
        }
        else {
				  queueMarkupAction("Markups.AddChildAt." + extra);
        }
			}
      else if (event.equals("NewMarkupSession")) {
        // The Name property is assigned before CreateMarkupSession so the new session takes the
        // remote name.
        if ( isReady() ) {
				  // Use "assign" so that it will config markupItem correctly
				  viewCafe.getApi().assignProperty(viewCafe, "Name", extra);
				  cmd = "CreateMarkupSession";
        }
        else {
          // Queued as "assign|Name|<extra>", which flushPendingActions splits back into an
          // assignProperty call.
          queueMarkupAction( "assign" + "|" + "Name" + "|" + extra);
          queueMarkupAction( "CreateMarkupSession");
        }
			} else if (event.equals("ActivateMarkupSession")) {
        if ( isReady() ) {
        }
			} else if (event.equals("DeleteMarkupSessionNum")) {
        if ( isReady() ) {
          cmd = "DeleteMarkupSession." + extra;
        }
        else {
	
            String deleteCommand = "DeleteMarkupSession." + extra;
            queueMarkupAction( deleteCommand );
        }
			} else if (event.equals("SaveMarkupSessions")) {
        if ( isReady() ) {
        }
			} else if (event.equals("DocumentClosed")) {

				// closingDoc is set before the close so that the local DocumentClosed event is not
				// re-broadcast; in MDI mode the named document is selected first.
				if ( isReady() ) {
          
					closingDoc = true;

					if (viewCafe.mdi) {
						executeCommand("SelectDocument." + extra);
					}
			   
					cmd = "CloseDocument";
				} else {
          // The "closingDoc|" marker is queued ahead of the close commands so the flag is set just
          // before they run at flush time.
          queueViewAction("closingDoc|");

          if (viewCafe.mdi) {
            queueViewAction("SelectDocument." + extra);
          }

          queueViewAction("CloseDocument");
        }
			} else if (event.equals("DocumentLoaded")) {

				// Loads directly rather than through a command, because extra holds a settings
				// string that loadDocument parses.
				if ( isReady() ) {
          loadDocument(extra, null);
        }
        else {
          queueViewAction("openDoc|" + extra);
        }
			} else if (event.equals("DocumentSelected")) {
				if ( isReady() ) {
					cmd = "SelectDocument." + extra;
				}
        else {
          queueViewAction("SelectDocument." + extra);
        }
			} else if (event.equals("ThumbnailSelected")) {
				if ( isReady() ) {
					cmd = "SelectPage." + extra;
				}
        else {
          queueViewAction("SelectPage." + extra);
        }
			} else if (event.equals("SymbolSelected")) {
				if ( isReady() ) {
				}
			} else if (event.equals("2D3DMode")) {
				if ( isReady() ) {
				}
			} else if (event.equals("ViewCafeStarted")) {
				if ( isReady() ) {
				}
			}
		} else {
      if ( isReady() ) {
        // Example: event "SelectPage" with extra "3" becomes "SelectPage.3".
        cmd = event + "." + extra;
      }
      else {
        queueViewAction(event + "." + extra);
      }
		}

		// Branches that run their work directly, such as MarkupCreated and DocumentLoaded, leave
		// cmd null.
		if (cmd != null) { //Execute Commands in a safe way.
			  executeCommand(cmd);
		}
			Status.log(4,session.getUserName() + " done processing " + messageCount);
	}

	/**
	 * Asks the host for its view state. The reply's timestamp is stored, and a non-zero value lets
	 * queueViewAction start keeping actions.
	 */
	private void fetchViewState() {
		ConferenceMessage cm0 = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "SendMsg");
		cm0.setReceiver(getHost());
		cm0.setMessage("GetViewState");
		ConferenceMessage result = postMessage(cm0);
		// Long.parseLong throws on a missing or non-numeric timestamp.
		viewTimeStamp = Long.parseLong(result.getTimeStamp());
	}

	/**
	 * Builds one view state: the message holds the panel settings, the event holds the view's size
	 * and the extra holds a zoom command. A null panel sends an empty message with null event and
	 * extra.
	 */
	private void sendViewStateFor(String receiver, ViewPanel vp2,
	                              String mType, boolean activeView) {
		Properties p2 = null;
		String m = "";
		String cmd2 = null;
		String zoomCmd2 = null;
		DocumentView dv2 = null;
		Color bc2;

		if (vp2 != null) {
			dv2 = vp2.getView();
			p2 = new Properties();
			p2 = vp2.getSettings();

			// The receiving client's loadDocument reads ActiveDoc to decide which panel to select
			// after its markups are applied.
			p2.setProperty("ActiveDoc", "" + activeView);

			if (dv2 instanceof com.alvozo.doc.DocumentView) {
				bc2 = (Color)((com.alvozo.doc.DocumentView)dv2).getProperty(ViewOption.BACKGROUND_COLOR);
        
				if (bc2 != null) {        
          // Compared by reference, so only the Color.black and Color.white constants themselves
          // are sent; any other colour adds no property.
          if ( bc2 == Color.black ) {
            p2.setProperty("ViewProperty.BACKGROUND_COLOR", "Color.black");
          }
          else if ( bc2 == Color.white ) {
            p2.setProperty("ViewProperty.BACKGROUND_COLOR", "Color.white");
          }
        }
			}
	
			// Keys listed in the configured exclusion list never leave this client.
			removeUnsentParameters(p2);
	
			m = p2.toString();
			// The event field carries the view's size as text; applyViewState hands it to
			// selectPageIfChanged.
			cmd2 = String.valueOf(((Attributed)dv2).getSize());
			// The zoom command goes in the extra field and is replayed by applyZoomCommand on the
			// receiving side.
			zoomCmd2 = zoomCommandFor(dv2);
		}

		// The message is sent even when no panel was given.
		sendRawMessage(receiver, m, cmd2, zoomCmd2, mType);
	}

	/**
	 * Removes each key named in the comma-separated setting; an empty setting makes splitList
	 * return null and nothing is removed.
	 */
	private void removeUnsentParameters(Properties p2) {
		String doNotSend = viewCafe.getGuiBuilder().getStringOrDefault("Conference.DontSendViewParameters", "");
		String vpSent[] = splitList(doNotSend, ",");

		if (vpSent != null) {
			for (int i=0; i<vpSent.length; i++) {
				if (vpSent[i] != null) {
					p2.remove(vpSent[i]);
				}
			}
		}
	}

	/**
	 * A single-document viewer sends its active view; an MDI viewer sends every panel.
	 */
	private void sendViewState(String receiver, String mType) {
		if (viewCafe.mdi == false) {
			sendViewStateFor(receiver,
				viewCafe.viewPanelManager.getActiveView(), mType, true);
		} else {
			sendAllViewStates(receiver);
		}
	}

	/**
	 * The reply is discarded, and each call sleeps 500 ms, so sending the states of four panels
	 * takes at least two seconds.
	 */
	private void sendRawMessage(String receiver, String msgText,
	                            String event, String extra, String type) {
		ConferenceMessage sendVS  = new ConferenceMessage();
		sendVS.setSession(session.getConferenceName());
		sendVS.setSender(session.getUserName());
		sendVS.setReceiver(receiver);
		sendVS.setMessage(msgText);
		sendVS.setEvent(event);
		sendVS.setExtra(extra);
		sendVS.setType(type);
		ConferenceMessage viewStateCM = postMessage(sendVS);

    // The same pause follows every raw message, including each panel of an MDI state.
    viewCafe.getApi().sleepMillis(500);
	}

	/**
	 * Only the panel equal to the active view is marked ActiveDoc=true.
	 */
	private void sendAllViewStates(String receiver) {

    //processes all the view panels.

		DesktopViewManager vpMgr = (DesktopViewManager) viewCafe.getViewPanelManager();
		ViewPanel activePanel = vpMgr.getActiveView();
    
    // Notifications stay off while the panels are read, and the previous state is restored at the
    // end.
    boolean sn = viewCafe.enableNotifies( false );

    // Panels are sent in history order.
    LinkedList panels = vpMgr.getHistory();
    Iterator e = panels.iterator();

    boolean activeDoc = false;
    ViewPanel vp;

    while (e.hasNext()) {
      activeDoc = false;
      vp = (ViewPanel)e.next();

      if ( activePanel == vp ) {
        activeDoc = true;
      }

      sendViewStateFor(receiver, vp, "SendViewState", activeDoc);
    }

		// With no panels, one empty state is still sent; the receiver then reaches applyViewState,
		// whose empty-message path skips loading but still marks the view as ready.
		if ( panels.size() == 0 ) {
      sendViewStateFor(receiver, null, "SendViewState", false);
    }

    viewCafe.enableNotifies( sn );
	}

	private void ignoreMessage(ConferenceMessage cm) {
	}

	/**
	 * The message holds the document settings, the event the page and the extra the zoom command.
	 * They are applied in that order, and queued actions run only if the markup state is also
	 * ready.
	 */
	private void applyViewState(ConferenceMessage response) {
		// Clearing the flag makes incoming commands queue while the document loads.
		viewReady = false; // set true again once the view state is applied

		applyViewStateChange(response.getMessage());
		// Only pages that differ from the current one are selected.
		selectPageIfChanged(response.getEvent());
		applyZoomCommand(response.getExtra());

    // flushPendingActions returns at once unless markupReady is also true, so whichever state is
    // applied second runs the queue.
    viewReady = true;
    flushPendingActions();
	}

	/**
	 * Same request pattern as fetchViewState. A non-zero markupTimeStamp lets queueMarkupAction
	 * keep actions.
	 */
	private void fetchMarkupState() {
		ConferenceMessage cm = new ConferenceMessage(session.getConferenceName(), session.getUserName(), "SendMsg");
		cm.setReceiver(getHost());
		cm.setMessage("GetMarkupState");
		ConferenceMessage result = postMessage(cm);
		// Long.parseLong throws if the reply is missing or its timestamp is not numeric.
		markupTimeStamp = Long.parseLong(result.getTimeStamp());
	}

	/**
	 * Serializes each panel's markup XML as UTF-8 text inside a ViewPanel element whose position
	 * is the panel's index in history order, and sends it to the requester only.
	 */
	private void sendMarkupState(String receiver) {
		StringBuffer sb = new StringBuffer();
		byte [] b_view1 = null;
    String msgText = "";
		int i = 0;
		ViewPanel vp2;

		String extra = "";

    // Gather the markup from all panels
    LinkedList panels = 
      viewCafe.getViewPanelManager().getHistory();

    for ( Iterator e = panels.iterator(); e.hasNext(); ) {
			vp2 = (ViewPanel)e.next();

			String view1 = null;
			b_view1 = null;

			try {
				b_view1 = vp2.getServer().getMarkupsXml();
				view1 = new String(b_view1, "UTF-8");
			} catch (UnsupportedEncodingException use) {
				view1 = new String(b_view1);
			} catch (IOException ioe) {
			  System.out.println( "Error sending markups " + ioe );
      }

			// Example: two panels give <ViewPanel position="0">…</ViewPanel><ViewPanel
			// position="1">…</ViewPanel>.
			sb.append("<ViewPanel position=\"").append(i).append("\">");
			sb.append(view1);
			sb.append("</ViewPanel>");
			i++;
		}

    msgText = sb.toString();

		ConferenceMessage cm = new ConferenceMessage();
		cm.setSession(session.getConferenceName());
		cm.setSender(session.getUserName());
		cm.setReceiver(receiver);
		cm.setMessage(msgText);
		cm.setEvent("");
		cm.setExtra(extra);
		cm.setType("SendMarkupState");
		ConferenceMessage result = postMessage(cm);
	}

	/**
	 * Splits the host's message into per-position markup XML, replaces each local panel's markup
	 * manager with one imported from that XML, rewires listeners and sessions, then marks markup
	 * ready and flushes the queue.
	 */
	private void applyMarkupState(ConferenceMessage response) {
		Map positionToMarkupMap = new HashMap();
		MarkupManager mm;
		int pos;
    int start;

		// Incoming markup commands queue until the new managers are in place.
		markupReady = false; // will be set true after all the markups are set
		String msg = response.getMessage();
		ViewPanel vp = null;

		// Remove surrounding whitespace before parsing the panels
		msg = msg.trim();

    // load the markups of each panel position

    start = 0;
    
		// Each pass reads one ViewPanel element and moves start past its closing tag, so the loop
		// ends when no further element remains.
		while (msg.indexOf("<ViewPanel", start) >= 0) {
			start = msg.indexOf("<ViewPanel", start);
			pos = msg.indexOf("position=", start);
			// The offset 10 skips the text position=" (nine characters plus the quote). Example:
			// <ViewPanel position="1">X</ViewPanel> gives the position "1" and the content "X".
			String positionStr = msg.substring(pos + 10, msg.indexOf("\"", pos + 10));
			Integer position = new Integer(positionStr);
      
			int startBrace = msg.indexOf(">", pos) + 1;
			int endBrace = msg.indexOf("</ViewPanel>", startBrace);
      
			// The map is keyed by the position integer so the panels below can look up their own
			// entry.
			positionToMarkupMap.put(position, msg.substring(startBrace,endBrace).trim());
      
			// Advancing past the closing tag stops the next search from finding the same element
			// again.
			start = endBrace + "</ViewPanel>".length();
		}

    int index = 0;
		byte[] b = null;
    MarkupManager remoteManager;
    DocumentView docView;
    Document2 doc;

		// index follows the local history order, so the local panel at a given index takes the
		// host panel with that position.
		for (Iterator e = viewCafe.getViewPanelManager().getHistory().iterator(); e.hasNext(); index++) {
			vp = (ViewPanel)e.next();
      
			Integer ind2 = new Integer(index);
			msg = (String)positionToMarkupMap.get(ind2);

			// A panel with no matching position receives empty markup.
			if (msg == null) {
				msg = "";
			}
	
			RemoteSessionApi rsApi = vp.getServer();

			try {
				// UTF-8 matches the encoding used by sendMarkupState; the platform default is used
				// only if UTF-8 is reported unsupported.
				b = msg.getBytes("UTF-8");
			} catch (UnsupportedEncodingException use) {
				b = msg.getBytes();
			}

			// unload the old markup manager so we will get no more events
			doc = rsApi.getEventSink();
      // The current manager is detached from the view, and its listeners are cleared, before the
      // import replaces it.
      mm = doc.getMarkupSet();
      
      mm.removeComponent( vp.getView() );
      mm.clearMarkupListeners();

			// load new markup manager
			remoteManager = rsApi.importMarkupsXml(b, true);
      
      docView = vp.getView();
      
      if ( docView instanceof com.alvozo.doc.DocumentView ) {      
        ( (com.alvozo.doc.DocumentView) docView).setMarkupManager( remoteManager );
      }

			// The document, the view and the listeners all point at the same new manager.
			doc.setMarkupSet( remoteManager );

			remoteManager.addComponent( docView );
			// The viewer and a state tracker listen to the new manager; the panel gets a new
			// change flag.
			remoteManager.addMarkupListener( viewCafe );
			remoteManager.addMarkupListener( new MarkupStateTracker() );
	    vp.setMarkupListener( new MarkupChangeFlag() );
      
			MarkupSession[] vpMsA = remoteManager.getSessions();

			for (int i = 0; i < vpMsA.length; i++) {
				// Each imported session is given a fresh session id from this panel's server.
				vpMsA[i].setIndex( rsApi.newSessionId() );

        MarkupRoot[] mrA = vpMsA[i].getMarkups();

				for (int j = 0; j < mrA.length; j++) {
					MarkupObject[] moA = mrA[j].getChildren();
          
					for (int k = 0; k < moA.length; k++) {
						MarkupObject mo = moA[k];
						// Symbol elements directly under each markup root get this panel's
						// settings as their loader.
						if (mo instanceof SymbolElement) {
							SymbolElement se = (SymbolElement)mo;
							se.setLoader( rsApi.getSettings() );
						}
					}
				}
        
        // Each session is bound to the panel in turn, so the last session in the array is bound
        // last.
        remoteManager.setSessionFor(vp, vpMsA[i]);
			}

			// Re-applies the view's fit mode once the markup is in place.
			applyZoomFlag( vp.getView() );
		}

		// MDI mode passes the index recorded by applyViewStateChange, or -1 if none was recorded;
		// otherwise only the active view is repainted.
		if (viewCafe.mdi == true) {
			viewCafe.viewPanelManager.setMode(activePanelIndex);
		} else {
			vp = viewCafe.getViewPanelManager().getActiveView();
      if ( vp != null ) {
        vp.getView().getComponent().repaint();
      }
		}
      
		// If applyViewState has already run, this flush executes the queued actions.
		markupReady = true; // view has been set earlier, in applyViewState()
    flushPendingActions();
	}

	/**
	 * Checks fit, height and width in that order, passing a default of true, and re-puts only the
	 * first option reported true as Boolean.TRUE.
	 */
	private void applyZoomFlag(DocumentView view) {
    if ( ViewOption.getBooleanOption(view, ViewOption.ZOOM_TO_FIT, true) ) {
      view.putProperty( ViewOption.ZOOM_TO_FIT, Boolean.TRUE );
    }
    else if ( ViewOption.getBooleanOption(view, ViewOption.ZOOM_TO_HEIGHT, true) ) {
      view.putProperty( ViewOption.ZOOM_TO_HEIGHT, Boolean.TRUE );
    }
    else if ( ViewOption.getBooleanOption(view, ViewOption.ZOOM_TO_WIDTH, true) ) {
      view.putProperty( ViewOption.ZOOM_TO_WIDTH, Boolean.TRUE );
    }
  }

  /**
   * True only when both host states have been applied since the last join.
   */
  private boolean isReady() {
    if ( viewReady && markupReady ) {
      return true;
    }
    
    return false;
  }

  /**
   * Actions are discarded while no view state request has been answered, which is the case before
   * the first join and between the join reset and fetchViewState.
   */
  private void queueViewAction(String action) {
    if ( viewTimeStamp == 0 ) {
      return;
    }
    
    if ( pendingActions == null ) {
      pendingActions = new Vector();
    }
    
    pendingActions.add(action);
  }

  /**
   * Same rule as queueViewAction, gated on markupTimeStamp.
   */
  private void queueMarkupAction(String action) {
    if ( markupTimeStamp == 0 ) {
      return;
    }
    
    if ( pendingActions == null ) {
      pendingActions = new Vector();
    }
    
    pendingActions.add(action);
  }

  /**
   * Runs the queued actions in arrival order, and only once both states are ready; special
   * prefixes are decoded first, then the queue is cleared.
   */
  private void flushPendingActions() {
    String action;

    // Called after each state is applied; the first of the two calls returns here.
    if ( isReady() == false ) {
      return;
    }

    for ( Iterator e = pendingActions.iterator(); e.hasNext(); ) {
      action = (String) e.next();

      // Example: "assign|Name|Bob" gives i1 7 and i2 11, so name is "Name" and value is "Bob".
      if ( action.startsWith( "assign|" ) ) {
        int i1 = action.indexOf("|") + 1;
        int i2 = action.indexOf("|", i1);
        String name = action.substring(i1, i2);
        String value = action.substring(i2 + 1);
      	viewCafe.getApi().assignProperty(viewCafe, name, value);
      }
      else if ( action.startsWith( "closingDoc|" ) ) {
        // Set in queue order, so the CloseDocument queued after this marker runs with the flag
        // already raised.
        closingDoc = true;
      }
      else if ( action.startsWith( "openDoc|" ) ) {
        // Everything after the first "|" is the settings string for loadDocument.
        String docName = action.substring( action.indexOf("|") + 1);
        loadDocument( docName, null );
      }
      else {
        executeCommand(action);
      }
    }
    // The queue is cleared only after every action has run.
    pendingActions.clear();
  }

	/**
	 * Sets loadingDoc, turns the settings string into open properties plus a conference
	 * credential, opens the document and announces the load. It returns the ActiveDoc flag from
	 * the options, not whether the open succeeded.
	 */
	private boolean loadDocument(String options,String docName) {
		loadingDoc = true;

		Properties props = new Properties();
		// Credential is conference name, password and user name joined by "|".
		String user = session.getConferenceName() + "|" + session.getPassword(session.getConferenceName()) + "|" + session.getUserName();

    // A load made before the view state is applied is flagged as joining the conference; later
    // loads are flagged as opening a document within it.
    if (viewReady == false) {
      props.put("JoinConference", user);
    }
    else {
      props.put("OpenDocConference", user);
    }
    

		// Parses "{key=value, key=value}". For "{A=1, B=2}", the pairs are A=1 then B=2. A value
		// ends at "=", "," or "}", but spaces inside a value are kept.
		StringTokenizer st = 
      new StringTokenizer(options, ",{} ;=");
		while (st.hasMoreTokens()) {
			props.setProperty(st.nextToken(",=;{ "), st.nextToken("=,}"));
		}

    // ActiveDoc defaults to false when the options do not contain it.
    boolean activeDoc =
      new Boolean( (String) props.getProperty("ActiveDoc", "false") ).booleanValue();

    boolean results = viewCafe.openDocument(props, false, null);
    // The load is announced with its success flag and the parsed properties.
    viewCafe.fireDocumentLoaded(results, props, true);

    return activeDoc;
	}

	/**
	 * Empty tokens are skipped, so "a||b" gives {"a","b"}; a null or empty string gives null
	 * rather than an empty array.
	 */
	private String[] splitList(String str, String delim) {
		String retArray[] = null;

		if ((str != null) && (!str.equals(""))) {
			StringTokenizer st = new StringTokenizer(str, delim);
			retArray = new String[st.countTokens()];		

			for (int i = 0; i < retArray.length; i++) {
				retArray[i] = st.nextToken();
			}
		}

		return retArray;
	}

	/**
	 * Returns null when key1 is absent; otherwise returns the text after key1 up to key2, with the
	 * end falling back to one before the string's end when key2 is absent.
	 */
	private String extractBetween(String theStr, String key1, String key2) {
	  int start = theStr.indexOf(key1);
	  int end = -1;

	  if (start < 0) {
	    return null;
	  }

	  start = start + key1.length();

	  end = theStr.indexOf(key2, start);

	  if (end < 0) {
	    end = theStr.length() - 1;
	  }

	  return theStr.substring(start, end);
	}

	/**
	 * Adds a markup session named after the conference on the "author" layer, with a fresh id, and
	 * binds it to the panel. A read-only panel gets it disabled.
	 */
	private void addAuthorMarkup(String conferenceSession, ViewPanel vp) {
		MarkupManager mm = vp.getServer().getMarkups();
		String view = "author";         // name of the markup layer

		//Here we add the initial markup session.
		MarkupSession ms = new MarkupSession(conferenceSession, view);
		// Ids come from the panel's own server, as in applyMarkupState.
		ms.setIndex(vp.getServer().newSessionId());

		if (vp.isReadOnly()) {
			ms.setEnabled(false);
		}

		mm.addSession(ms);
		mm.setSessionFor(vp, ms);
	}

	/**
	 * An empty state, sent when the host has no panels, changes nothing here. Outside MDI mode the
	 * current document is closed first; then the host's document is loaded and the index of the
	 * active panel is recorded.
	 */
	private void applyViewStateChange(String parameters) {
		if (parameters.equals("")) {
			return;
		}
 
		boolean activeDoc;

		// outside MDI mode an open document is closed first
		if (viewCafe.mdi == false) {
			// closingDoc keeps the resulting local DocumentClosed from being broadcast, and
			// waitForLoading holds this thread until it is cleared or ten seconds pass.
			if (hasViewPanels()) {
				closingDoc = true;
				executeCommand("CloseDocument");
				waitForLoading();
			}
		}

		// waitForLoading then holds this thread until shouldIgnore sees the local DocumentLoaded
		// and clears loadingDoc.
		activeDoc = loadDocument(parameters, null);
		waitForLoading();

		// In MDI mode the most recently opened active doc is selected after
		// its markups have been applied.

		if ( viewCafe.mdi && activeDoc ) {
			// The newest panel is taken as the active one; with 3 panels the index is 2.
			activePanelIndex = viewCafe.viewPanelManager.getViewCount() - 1;
		}
	}

	/**
	 * A null page is ignored.
	 */
	private void selectPageIfChanged(String pageNo) {
		if (pageNo == null) {
			return;
		}

		// Compared as text with the viewer's current page property.
		if (isPageLoaded(pageNo) == false) {
			executeCommand("SelectPage." + pageNo);
		}
	}

	/**
	 * Named fit modes become View.ZoomFit, View.ZoomHeight or View.ZoomWidth; any other text is
	 * replayed as a region through View.ZoomRegion.
	 */
	private void applyZoomCommand(String zoomCommand) {
		if (zoomCommand == null) {
			return;
		}

		// Skipped when the viewer already reports exactly this region as viewed.
		if (isRegionViewed(zoomCommand) == false) {
	
			if (zoomCommand.equals("ZOOM_TO_FIT")) {
				executeCommand("View.ZoomFit");
			} else if (zoomCommand.equals("ZOOM_TO_HEIGHT")) {
				executeCommand("View.ZoomHeight");
			} else if (zoomCommand.equals("ZOOM_TO_WIDTH")) {
				executeCommand("View.ZoomWidth");
			} else {
				executeCommand("View.ZoomRegion." + zoomCommand);
			}
		}
	}

	/**
	 * True when at least one panel is open.
	 */
	private boolean hasViewPanels() {
		int docCount = viewCafe.getViewPanelManager().getViewCount();

		if (docCount > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Parses the settings string the same way as loadDocument, and matches the active view only
	 * when OriginalFiles and OriginalFilePath are both equal (missing values count as "").
	 */
	private boolean isSameDocument(String parameters) {
		Properties p = new Properties();
		Properties p2 = null;
		StringTokenizer st = new StringTokenizer(parameters, ",{} ;=");

		while (st.hasMoreTokens()) {
			p.setProperty(st.nextToken(",=;{ "), st.nextToken("=,}"));
		}

		// Any exception, including one from having no active view, yields false.
		try {
			ViewPanel vp = viewCafe.getViewPanelManager().getActiveView();
			p2 = vp.getSettings();

			Status.log(4,"p=" + p.getProperty("OriginalFiles", ""));
			Status.log(4,"p2=" + p2.getProperty("OriginalFiles", ""));
			if ((!p.getProperty("OriginalFiles", "").equals(p2.getProperty("OriginalFiles", ""))) || 
	(!p.getProperty("OriginalFilePath", "").equals(p2.getProperty("OriginalFilePath", "")))) {
			return false;
			}
	    
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares the requested page text with the viewer's Page.Current property.
	 */
	private boolean isPageLoaded(String nextPage) {
		String oldPage = null;

    oldPage = viewCafe.getApi().getProperty2(viewCafe, "Page.Current");
		Status.log(4,"loadedPage=" + oldPage + " requested=" + nextPage);

		if (oldPage.equals(nextPage)) {
			return true;
		}

		return false;
	}

	/**
	 * The zoom command is compared with the viewer's ViewedRegion property.
	 */
	private boolean isRegionViewed(String zoomRegion) {
		String oldRegion = null;

		oldRegion = viewCafe.getApi().getProperty2(viewCafe, "ViewedRegion");

		if (zoomRegion.equals(oldRegion)) {
			return true;
		}

		return false;
	}

	/**
	 * A region description mentioning rotate or mirror is sent as is, even when a fit flag is set.
	 * Otherwise the first of fit, height and width whose option is true is named, else the region
	 * description is sent.
	 */
	private String zoomCommandFor(DocumentView dv2) {
		String tempZC2 = viewCafe.getApi().describePageRegion(dv2);
		String tempZC = "";

		// The described region is re-read from the API when it is rotated or mirrored.
		if (isRotatedOrMirrored(tempZC2)) {
			tempZC = viewCafe.getApi().describePageRegion(dv2);
		} else if (ViewOption.getBooleanOption(dv2, ViewOption.ZOOM_TO_FIT, false)) {
			tempZC = "ZOOM_TO_FIT";
		} else if (ViewOption.getBooleanOption(dv2, ViewOption.ZOOM_TO_HEIGHT, false)) {
			tempZC = "ZOOM_TO_HEIGHT";
		} else if (ViewOption.getBooleanOption(dv2, ViewOption.ZOOM_TO_WIDTH, false)) {
			tempZC = "ZOOM_TO_WIDTH";
		} else {
			tempZC = viewCafe.getApi().describePageRegion(dv2);
		}

		return tempZC;
	}

	/**
	 * Case-insensitive: "Rotate90" and "MIRROR" both match.
	 */
	private boolean isRotatedOrMirrored(String zc2) {
		boolean yep = false;
		String tempZC;

		tempZC = zc2.toLowerCase();

		if (tempZC.indexOf("mirror") != -1) {
			yep = true;
		}

		if (tempZC.indexOf("rotate") != -1) {
			yep = true;
		}

		return yep;
	}

	/**
	 * The count and the flag are set before the reset so that shouldIgnore can absorb that many
	 * DocumentClosed events; the flag is not set when no document is open.
	 */
	private void closeAllDocuments() {
		DesktopViewManager vpm = (DesktopViewManager)viewCafe.getViewPanelManager();

		// The count is taken from the view manager before any panel is closed.
		openDocCount = vpm.getViewCount();

		if (openDocCount > 0) {
			closingAllDocs = true;
		}

		// Notifications are turned off for the reset and restored to their previous state
		// afterwards.
		boolean enableState = viewCafe.enableNotifies(false);
		vpm.reset(); //closes all editors            
		viewCafe.enableNotifies(enableState);
	}
}
