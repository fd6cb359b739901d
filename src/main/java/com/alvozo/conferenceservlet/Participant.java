/*
 * Holds one participant's id and last ping value, and serves that participant's next message from
 * a shared list by long-polling. getMessage waits on the list's monitor for up to a minute, until
 * findMessage sees a message that is newer than the given time stamp, sent by someone else and not
 * addressed privately to another. messageReady wakes the waiters when something is added. Both
 * methods lock the list passed in, so the waiter and the notifier must use the same LinkedList
 * instance.
 */
package com.alvozo.conferenceservlet;

import com.alvozo.utilities.ConferenceMessage;

import java.util.Iterator;
import java.util.LinkedList;

public class Participant {
  String id;
  /**
   * Last ping value as given by the caller; ping and getPing only store and return it.
   */
  private int lastPing;

  public Participant(String pid, int lp) {
    id = pid;
    lastPing = lp;
  }
  public String getMessage(LinkedList messages, String timeStamp) {
    // a minute at most, past the servlet's pings: the client then asks again
    long end = System.currentTimeMillis() + 60000;
    synchronized (messages) {
      String msg = findMessage(messages, timeStamp);
      // The remaining time is recomputed after each wake, so unrelated notifications don't extend
      // the minute. An interrupt is swallowed and the loop goes on.
      for (long howLong = end - System.currentTimeMillis(); msg == null && howLong > 0; howLong = end - System.currentTimeMillis()) {
        try {
          messages.wait(howLong);
        } catch (InterruptedException e) {
        }
        msg = findMessage(messages, timeStamp);
      }
      // A timeout gives the literal "ERROR".
      return msg == null ? "ERROR" : msg;
    }
  }
  public void ping(int lp) {
    lastPing = lp;
  }
  public int getPing() {
    return lastPing;
  }
  /**
   * Scans the whole list and keeps the last match, so when several messages qualify only the
   * latest in list order is returned. getMessage calls this while holding the list's lock.
   */
  String findMessage(LinkedList messages, String timeStamp) {
      ConferenceMessage currentMessage = null;
      ConferenceMessage message = null;
      String msg = null;
      Iterator i = messages.iterator();
      while (i.hasNext()) {
        currentMessage = (ConferenceMessage) i.next();
        if (isNewMessage(currentMessage, timeStamp))  {
          if (isMessageForMe(currentMessage, timeStamp)) {
           message = currentMessage;
          }
        }
      }
      if (message != null) { 
        msg = message.getXMLMessage();
      }
      return msg;
  }
  private boolean isNewMessage(ConferenceMessage cm, String ts) {
      String myTimeStamp = cm.getTimeStamp();
      // Time stamps are compared lexicographically as strings, so "10" sorts before "9".
      if (myTimeStamp.compareTo(ts) > 0) {
        return true;
      }
      return false;
  }
  private boolean isMessageForMe(ConferenceMessage cm, String ts) {
      if (isMessageFromOthers(cm)) {
        if (!isPrivateMessage(cm)) {
          return true;
        }
      }
      return false;
  }
  private boolean isMessageFromOthers(ConferenceMessage cm) {

      String sender = cm.getSender();
      if (sender.equals(id)) 
        return false;
      return true;
  } 
  /**
   * A message is private to someone else when its receiver is non-null, not "*", not empty and not
   * this id. A receiver that is null, "*" or empty means everyone.
   */
  private boolean isPrivateMessage(ConferenceMessage cm) {
      String receiver = cm.getReceiver();
      boolean yes = false;
      if (receiver != null) {
        if (!receiver.equals("*") && !receiver.equals("") &&
            !receiver.equals(id)) 
        yes = true;
      }
      return yes;
  } 
    public void messageReady(LinkedList messages) {
      synchronized (messages) {
        messages.notifyAll();
      }
    }
  public String toString() {
    return "(I am " + id + ")";
  } 
}
