/*
 * Keeps a process-wide table of named conference sessions and routes each parsed request to a
 * handler chosen by the prefix of its message type. processPost parses the XML, picks the handler
 * and returns that handler's reply string. Most handlers look the session up through getSession,
 * hand the work to the Conference object, and answer by re-serialising the request message after
 * setting its event, extra or message field. The shared Hashtable is created lazily and locked for
 * lookup, creation, removal and iteration. checkSessions and writeSessions walk it under the same
 * lock, and leaveMeeting drops a session once its participant count reaches zero.
 */
package com.alvozo.conferenceservlet;

import com.alvozo.utilities.ConferenceMessage;
import com.alvozo.utilities.LCSLog;
import com.alvozo.utilities.XMLReader;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;

public class ConferenceManager {
  /**
   * Maps session name to Conference. It stays null until initiateMeeting or getSession creates it,
   * so getListOfSessions, checkSessions and writeSessions check for null first.
   */
  private static Hashtable sessions = null;

  /**
   * Matching uses startsWith, so a type with extra text after a known prefix still routes. The
   * first matching branch wins, in the order listed. An unmatched type is echoed back after the
   * "Unrecognized: " prefix, and pingTime is only used when a meeting is started.
   */
  protected static String processPost(String xmlMessage, int pingTime, boolean debug) {
    XMLReader r = new XMLReader(xmlMessage);
    ConferenceMessage message = r.getConferenceMessage();
    if (debug) LCSLog.log("message = " + message);
    if (message.getType().startsWith("InitiateMeeting")) {
      return initiateMeeting(message, pingTime);
    } else if (message.getType().startsWith("JoinMeeting")) {
      return joinMeeting(message);
    } else if (message.getType().startsWith("LeaveMeeting")) {
      return leaveMeeting(message);
    } else if (message.getType().startsWith("SendMsg")) {
      return sendMsg(message);
    } else if (message.getType().startsWith("SendChatMsg")) {
      return sendMsg(message);
    } else if (message.getType().startsWith("SendViewState")) {
      return sendMsg(message);
    } else if (message.getType().startsWith("SendMarkupState")) {
      return sendMsg(message);
    } else if (message.getType().startsWith("GetMsg")) {
      return getMsg(message);
    } else if (message.getType().startsWith("GetListOfSessions")) {
      return getListOfSessions(message);
    } else if (message.getType().startsWith("GetListOfParticipants")) {
      return getListOfParticipants(message);
    } else if (message.getType().startsWith("GetHost")) {
      return getHost(message);
    } else if (message.getType().startsWith("GetPresenter")) {
      return getPresenter(message);
    } else if (message.getType().startsWith("RequestPresenterStatus")) {
      return requestPresenterStatus(message);
    } else if (message.getType().startsWith("AssignPresenterStatus")) {
      return assignPresenterStatus(message);
    } else if (message.getType().startsWith("SetPassword")) {
      return setSessionPassword(message);
    } else if (message.getType().startsWith("GetPassword")) {
      return getSessionPassword(message);
    } else if (message.getType().startsWith("Pong")) {
      return pong(message);
    } else {
      return "Unrecognized: " + xmlMessage;
    }
  }

  /**
   * The sender becomes both host and presenter, and the session is keyed by the requested session
   * name. A duplicate name leaves the running session untouched and returns a plain-text refusal
   * instead of XML.
   */
  protected static String initiateMeeting(ConferenceMessage message, int pingTime) {
    if (sessions == null) {
      sessions = new Hashtable();
    }
    // The check and the insert happen under one lock, so two concurrent starts with the same name
    // can't both create a session.
    synchronized (sessions) {
      if (sessions.containsKey(message.getSession())) {
        return "Session already running";
      }
      Conference session = new Conference(message, pingTime); 
      session.setHost(message.getSender());
      session.setPresenter(message.getSender());
      session.setName(message.getSession());
      sessions.put(session.getName(), session);
    }
    return message.getXMLMessage();
  }

  /**
   * The participant list is read before the joiner is added, so the reply's event lists only the
   * people already present. A missing session returns null.
   */
  protected static String joinMeeting(ConferenceMessage message) {
    Conference session = getSession(message.getSession());
    String answer = null;
    if (session != null) {
      String listOfPeople = session.listParticipants(message);
      session.addParticipant(message);
      message.setEvent(listOfPeople);
      message.setExtra("true");
      answer = message.getXMLMessage();
    } 
    return answer;
  }

  /**
   * Host and presenter roles pass to whoever getFirstParticipant returns after the leaver is
   * removed. The new presenter travels in extra and the new host in the message body, so the leave
   * message built by the session carries them.
   */
  protected static String leaveMeeting(ConferenceMessage message) {
    Conference session = getSession(message.getSession());
    if (session != null) {
      int numberOfParticipants = session.removeParticipant(message);
      if (message.getSender().equals(session.getPresenter())) {
        session.setPresenter(session.getFirstParticipant());
        message.setExtra(session.getPresenter());
      }
      if (message.getSender().equals(session.getHost())) {
        session.setHost(session.getFirstParticipant());
        message.setMessage(session.getHost());
      }
      String ans = session.leaveMeeting(message);
      // When removeParticipant reports zero left, the session is taken out of the table before
      // endSession, so later lookups no longer find it.
      if (numberOfParticipants == 0) {
        synchronized (sessions) {
          sessions.remove(message.getSession());
        }
        session.endSession();
        session = null;
        System.out.println("session ended");
      }
      return ans;
    } else {
      return "Error leaving meeting";
    }
  } 


  protected static String sendMsg(ConferenceMessage message) {
    Conference session = getSession(message.getSession());
    if (session != null) {
      return session.sendMessage(message);
    } 
    return "No Session";
  }

  protected static String pong(ConferenceMessage message) {
    Conference session = getSession(message.getSession());
    if (session != null) {
      session.pong(message);
      return message.getXMLMessage();
    } 
    return "No Session";
  }

  protected static String getMsg(ConferenceMessage message) {
    Conference session = getSession(message.getSession());
    if (session != null) {
      return session.getMessage(message);
    } 
    return "No session";
  }

  /**
   * Builds a pipe-terminated list of names in Hashtable order; for example, sessions "a" and "b"
   * give "a|b|". An absent or empty table gives an empty event.
   */
  protected static String getListOfSessions(ConferenceMessage message) {
    
    String text = "";
    if (sessions != null) {
      synchronized (sessions) {
        Iterator i = sessions.keySet().iterator();
        while (i.hasNext()) {
          Object key = i.next();
          text += key +"|";
        }
      }
    }
    message.setEvent(text);
    return message.getXMLMessage();
  }

  /**
   * A missing session gives an empty event rather than an error text; getHost and getPresenter
   * behave the same way.
   */
  protected static String getListOfParticipants(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      String text = "";
      if (session != null) {
        text = session.listParticipants(message);
      }
      message.setEvent(text);
      return message.getXMLMessage();
  }

  protected static String getHost(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      String text = "";
      if (session != null) {
        text = session.getHost();
      }
      message.setEvent(text);
      return message.getXMLMessage();
  }

  protected static String getPresenter(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      String text = "";
      if (session != null) {
        text = session.getPresenter();
      }
      message.setEvent(text);
      return message.getXMLMessage();
  }

  /**
   * The presenter is set to the name carried in the message body, and the change is passed on
   * through sendMessage with event "true".
   */
  protected static String assignPresenterStatus(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      if (session != null) {
        session.setPresenter(message.getMessage());
        message.setEvent("true");
        return session.sendMessage(message);
      }
      return "No Session";
  }
  protected static String setSessionPassword(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      // Only the current host may set the password. Any other sender gets the same "No Session"
      // reply as a missing session.
      if (session != null && message.getSender().equals(session.getHost())) {
        session.setPassword(message.getMessage());
        message.setEvent("true");
        return session.sendMessage(message);
      }
      return "No Session";
  }
  protected static String getSessionPassword(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      if (session != null) {
        // The stored password is placed in the message body before the message is sent on through
        // the session.
        message.setMessage(session.getPassword());
        return session.sendMessage(message);
      }
      return "No Session";
  }

  protected static String requestPresenterStatus(ConferenceMessage message) {
      Conference session = getSession(message.getSession());
      String text = "";
      if (session != null) {
        // The request is addressed to the current presenter before it is sent.
        message.setReceiver(session.getPresenter());
        return session.sendMessage(message);
      }
      return "No Session";
  }

  /**
   * Creates the table on first use, so callers never find it null. A name with no entry, or with a
   * non-Conference value, gives null.
   */
  private static Conference getSession(String name) {
    Conference session = null;
    if (sessions == null) {
      sessions = new Hashtable();
    }
    synchronized (sessions) {
      Object obj = sessions.get(name);
      if (obj != null) {
        if (obj instanceof Conference) {
          session = (Conference) obj;
        }
      }
    }
    return session;
  }

  /**
   * Lets each session drop participants through checkParticipants, then ends and removes any
   * session left empty, all under the table lock.
   */
  protected static void checkSessions() {
    if (sessions != null) {
      synchronized (sessions) {
        Iterator i = sessions.keySet().iterator();
        while (i.hasNext()) {
          Object key = i.next();
          Conference session = (Conference) sessions.get(key);
          session.checkParticipants();
          if (session.participants.isEmpty()) {
            // removed through the iterator so the loop can go on
            i.remove();
            session.endSession();
            session = null;
          }
        }
      } 
    }
    return;
  }

  /**
   * Writes an HTML list of session names, each followed by that session's own participant output,
   * with names passed through escapeHtml. An empty table prints "No Sessions" and still writes the
   * empty list tags.
   */
  protected static void writeSessions(PrintWriter pw) {
    if (sessions != null) {
      synchronized (sessions) {
        if (sessions.keySet().isEmpty()) {
          pw.println("No Sessions");
        }
        Iterator i = sessions.keySet().iterator();
        pw.println("<ul>");
        while (i.hasNext()) {
          Object key = i.next();
          Conference session = (Conference) sessions.get(key);
          pw.println("<li>" + escapeHtml(key) + "</li>"); 
          session.writeParticipants(pw);
        } 
        pw.println("</ul>");
      } 
    } else {
      pw.println("No Sessions");
    }
  } 

  // Escapes text written into the HTML status page
  static String escapeHtml(Object value) {
    // String.valueOf turns null into the text "null". Each of the five special characters becomes
    // its entity; for example, a<b&c gives a&lt;b&amp;c.
    String s = String.valueOf(value);
    StringBuffer sb = new StringBuffer();
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
