/*
 * Keeps one meeting's participants and a shared message list, and delivers each posted message to
 * everyone except its sender. sendMessage stamps an incoming message with the current time, puts
 * it at the head of the list and calls messageReady on every other participant. getMessage hands
 * the list and the caller's timestamp to that caller's Participant. When pingTime is positive, a
 * timer broadcasts numbered Ping messages; pong records the number a participant echoes, and
 * checkParticipants drops anyone more than two rounds behind. endSession nulls both lists and
 * cancels the timer, so it has to be the last call.
 */
package com.alvozo.conferenceservlet;

import com.alvozo.utilities.ConferenceMessage;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Conference {
  protected String sessionName;
  protected String sessionPassword;
  protected String host;
  protected String presenter;
  /**
   * Vector of Participant. Adds and removes lock on it, and most readers iterate a copy instead.
   */
  protected Vector participants = null;
  /**
   * New messages go in at index 0, so the head is always the newest.
   */
  protected LinkedList messages = null;
  protected Timer pingTimer;
  protected TimerTask pingParticipantsTask;
  /**
   * Counts ping rounds sent so far. It is compared with each participant's last echoed count.
   */
  protected int pingCnt; 

  public Conference(ConferenceMessage message, int pingTime) {
    sessionName = message.getSession();
    participants = new Vector();
    messages = new LinkedList();
    pingCnt = 0;
    pingTimer = null;
    if (pingTime > 0) {
      pingTimer = new Timer();
      pingParticipantsTask = new PingParticipantsTask(this);
      // pingTime is in seconds. With pingTime 10, the first ping fires after 5000 ms and then
      // every 10000 ms.
      pingTimer.scheduleAtFixedRate(pingParticipantsTask, pingTime*1000/2, pingTime*1000);
    }
  }

  public void endSession() {
    messages = null;
    participants = null;
    if (pingTimer != null)
      pingTimer.cancel();
    pingTimer = null;
  }

  public void addParticipant(ConferenceMessage message) {
    // Starting at the current round gives a newcomer grace: with pingCnt 4, it is kept until
    // pingCnt reaches 7 without a pong.
    Participant participant = new Participant(message.getSender(), pingCnt);
    synchronized (participants) { 
      participants.add(participant);
    } 
  } 

  /**
   * Joins ids with '|', for example "a|b|c". It returns null rather than "" when nobody is
   * present.
   */
  public String listParticipants(ConferenceMessage message) {
      String sender = message.getSender();
      String listOfParticipants = null;
      if (participants != null) { 
        // Iterating a copy avoids ConcurrentModificationException if another thread adds or
        // removes meanwhile.
        Iterator i = new Vector(participants).iterator();
        while (i.hasNext()) {
          Participant participant = (Participant) i.next();
          if (listOfParticipants == null) {
            listOfParticipants = participant.id;
          } else {
            listOfParticipants = listOfParticipants  + "|" + participant.id;
          }
        } 
      }
      return listOfParticipants;
  } 

  public boolean containsParticipant(String s) {
    Iterator i = new Vector(participants).iterator();
    while (i.hasNext()) {
      Participant parti = (Participant) i.next();
      if (parti.id.equals(s))
        return true;
    }
    return false;
  }

  public int removeParticipant(ConferenceMessage message) {
    String sender = message.getSender();
    Iterator i = new Vector(participants).iterator();
    Participant removeParticipant = null;
    while (i.hasNext()) {
      Participant participant = (Participant) i.next();
      // The scan keeps the last match, so only one entry is removed if an id appears twice.
      if (participant.id.equals(sender)) {
        removeParticipant = participant;
      }
    }
    if (removeParticipant != null) {
      synchronized (participants) { 
        participants.remove(removeParticipant);
      } 
    }
    // The remaining count lets the caller end the session once it reaches zero.
    return participants.size();
  } 

  public String leaveMeeting(ConferenceMessage message) {
    // Rebuilt as a broadcast to "*" with event LeaveMeeting and type SendMsg. The timestamp is
    // left empty because sendMessage sets it.
    message = new ConferenceMessage(message.getSession(),message.getSender(),"*",message.getMessage(),"LeaveMeeting",message.getExtra(),"SendMsg","");
    return sendMessage(message);
  } 


  public String sendMessage(ConferenceMessage message) {
    String s = null;
    Calendar cal = Calendar.getInstance();
    Date date = cal.getTime();
    // The timestamp is epoch milliseconds as a decimal string, replacing any timestamp the caller
    // sent.
    s = "" + date.getTime();
    message = new ConferenceMessage(message.getSession(),message.getSender(),message.getReceiver(),message.getMessage(),
      message.getEvent(),message.getExtra(),message.getType(),s);

    synchronized (messages) {
      messages.add(0, message);
    }
    // Holding the lock while notifying keeps joins and leaves from changing the list mid-delivery.
    synchronized (participants) {
      Iterator i = participants.iterator();
      while (i.hasNext()) {
        Participant participant = (Participant) i.next();
        if (!participant.id.equals(message.getSender())) {
          participant.messageReady(messages);
        }
      }
    }
    return message.getXMLMessage();
  }

  public String getMessage(ConferenceMessage message) {
    // "ERROR" is returned when the sender is not a participant.
    String answer = "ERROR";
    String id = message.getSender();
    String timeStamp = message.getTimeStamp();
    Iterator i = new Vector(participants).iterator();
    while (i.hasNext()) {
      Participant parti = (Participant) i.next();
      if (parti.id.equals(id)) {
        answer = parti.getMessage(messages, timeStamp);
        break;
      }
    }
    return answer;
  }
  public void pong(ConferenceMessage message) {
    String id = message.getSender();
    Iterator i = new Vector(participants).iterator();
    while (i.hasNext()) {
      Participant participant = (Participant) i.next();
      if (participant.id.equals(id)) {
        // Extra carries the echoed ping number. A non-numeric value throws NumberFormatException.
        participant.ping(Integer.parseInt(message.getExtra()));
      }
    }
  }

  public void checkParticipants() {
    Participant removeParticipant = null;
    // Each pass removes at most one stale participant and then rescans; the loop stops when a pass
    // finds none. With pingCnt 5, a last ping of 2 is dropped (4 < 5), while 3 is kept.
    while (true) {
      Iterator i = null;
      removeParticipant = null;
      if (participants != null) { 
        i = new Vector(participants).iterator();
        while (i.hasNext()) {
          Participant participant = (Participant) i.next();
          if (participant.getPing() + 2 < pingCnt) {
            removeParticipant = participant;
          }
        } 
      }
      if (removeParticipant != null) {
        String msgstr = "";
        // The LeaveMeeting is broadcast before removal under the dropped id, so the others are
        // told and the dropped one is skipped as sender.
        sendMessage(new ConferenceMessage(sessionName,removeParticipant.id,"*",msgstr,"LeaveMeeting","","",""));
        participants.remove(removeParticipant);
      } else {
       break;
      }
    }
    return;
  } 

  public String getFirstParticipant() {
    // An empty string here becomes the new host or presenter when the last member leaves.
    if (participants.isEmpty())
      return "";
    Participant participant = (Participant) participants.firstElement();
    return participant.id;
  } 

  protected String getName() {
    return sessionName;
  }

  protected void setName(String name) {
    sessionName = name;
  }

  protected String getPassword() {
    return sessionPassword;
  }

  protected void setPassword(String password) {
    sessionPassword = password;
  }

  protected String getHost() {
    return host;
  }

  protected void setHost(String h) {
    host = h;
  }

  protected String getPresenter() {
    return presenter;
  }

  protected void setPresenter(String h) {
    presenter = h;
  }

  protected void writeParticipants(PrintWriter pw) {
    if (!participants.isEmpty()) {
      pw.println("<ul>");
      Iterator i = new Vector(participants).iterator();
      while (i.hasNext()) {
        Participant p = (Participant) i.next();
        // Ping age is the number of rounds since that participant's last recorded pong.
        pw.println("<li>" + ConferenceManager.escapeHtml(p.id) + ", Ping Age: " + (pingCnt - p.getPing()) + 
          "</li>"); 
      } 
      pw.println("</ul>");
    } else {
      pw.println("No participants!!<br>");
    }
  } 

  static class PingParticipantsTask extends TimerTask { 
    private final Conference conference;

    PingParticipantsTask(Conference c) {
      conference = c;
    }
    public void run() {
      // Extra holds the current round number, which the participant echoes back in a Pong.
      ConferenceMessage m = new ConferenceMessage(conference.sessionName,"Servlet","*","","","" + conference.pingCnt,"Ping","");
      conference.sendMessage(m);
      // The counter rises only after the broadcast, so the round just sent keeps the number it
      // carried.
      conference.pingCnt++;
    }
  } 
}
