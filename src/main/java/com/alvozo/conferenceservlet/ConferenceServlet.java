/*
 * An HTTP front end for conference sessions held by ConferenceManager. init reads PingFreq, Debug
 * and RefreshFreq into static fields shared by every instance, and starts a timer that
 * periodically calls ConferenceManager.checkSessions. A GET returns a status page, which lists the
 * sessions when debugging. A POST reads one line of the request body, hands it with the ping
 * interval and debug flag to ConferenceManager.processPost, and writes back the answer.
 */
package com.alvozo.conferenceservlet;

import com.alvozo.utilities.LCSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConferenceServlet extends HttpServlet {
  protected Timer pingTimer;
  protected TimerTask pingSessionsTask; 
  protected static int pingTime = -1;
  protected static boolean debug = false; 
  protected static int refreshTime = 15;

  static class PingSessionsTask extends TimerTask { 
    private final ConferenceServlet servlet;
    PingSessionsTask(ConferenceServlet servlet) {
      this.servlet = servlet;
    } 
    public void run() {
      ConferenceManager.checkSessions();
    }
  }

  public void init(ServletConfig config) throws ServletException {
    try {
      String d = config.getInitParameter("PingFreq");
      if (d != null) {
        pingTime = (new Integer(d)).intValue();
      } else {
        pingTime = 30;
      }
    } catch (Exception e) {
      pingTime = 30;
    }

    pingTimer = null;
    // A PingFreq of zero or below starts no timer; for example, PingFreq 30 runs the first check
    // after 30000 ms and then every 30000 ms. A missing or non-numeric value falls back to 30.
    if (pingTime > 0) {
      pingTimer = new Timer();
      pingSessionsTask = new PingSessionsTask(this);
      pingTimer.scheduleAtFixedRate(pingSessionsTask, pingTime*1000, pingTime*1000);
    }
    
    // Only the exact string true turns debugging on; nothing here sets it back to false.
    String dbegug = config.getInitParameter("Debug");
    if (dbegug != null && dbegug.equals("true")) {
      debug = true;
    }
    try {
      String d = config.getInitParameter("RefreshFreq");
      if (d != null) {
        refreshTime = (new Integer(d)).intValue();
      } else {
        refreshTime = 15;
      }
    } catch (Exception e) {
      refreshTime = 15;
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) 
                                    throws IOException { 
    if (debug) LCSLog.log("doGet: " + pingTime);
    PrintWriter pw = response.getWriter();
    if (debug) {
      // In debug mode the page reloads itself every refreshTime seconds.
      pw.println("<HTML><HEAD><META HTTP-EQUIV='refresh' CONTENT='" + refreshTime + "'></HEAD><BODY><H1>The Conference Servlet is running.</H1>");
      ConferenceManager.writeSessions(pw);

    } else {
      pw.println("<HTML><BODY><H1>The Conference Servlet is running.</H1>");
    }
    pw.close();
    return;
  } 

  public void doPost(HttpServletRequest request, HttpServletResponse response) 
                                    throws IOException { 
    BufferedReader br = request.getReader();
    String input = br.readLine();
    String answer = null;
    // A body with no first line gets no response text.
    if (input != null) {
      answer = ConferenceManager.processPost(input, pingTime, debug);
      if (debug) LCSLog.log("result = " + answer);
      PrintWriter pw = response.getWriter();
      pw.println(answer);
      pw.close();
    } else {
      return;
    }
  } 

}
