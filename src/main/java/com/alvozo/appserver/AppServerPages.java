/*
 * Serves HTML status pages about the core servers held by a CoreServersManager, on a daemon thread
 * that listens on the config's Port. run accepts one connection at a time, parses it with
 * WebServer.readRequest, builds the page with page and writes it back with WebServer.reply before
 * closing the socket. page chooses by path between the core server table, a client list, a
 * filtered event log and closing a core server. Each page writer appends to one StringBuffer that
 * page opens and closes. The request method is dropped for non-loopback clients, so only a POST
 * from this machine reaches closeCoreServer.
 */
package com.alvozo.appserver;

import com.alvozo.coreserver.CoreServer;
import com.alvozo.util.Config;
import com.alvozo.util.Log;
import com.alvozo.util.LogEvent;
import com.alvozo.util.Status;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The HTTP status pages of the App Server, on the config's Port (9080):
 * <ul>
 * <li>/ the core servers with their load, clients and peak connections,</li>
 * <li>/clients?server=NAME the clients of a core server,</li>
 * <li>/log?server=NAME the event log of a core server, filtered by event kind
 * or searched for a text (see FilterSearchProperties),</li>
 * <li>/close?server=NAME, posted from this machine, closes a core server.</li>
 * </ul>
 */
public class AppServerPages extends Thread
{
  /**
   * Column order of the clients table: the header loop and the row loop in clientsPage both walk
   * this array. The error row there spans COLSPAN=5 to match these five keys.
   */
  static final String[] clientKeys = {
    CoreServer.USER_ID_KEY, CoreServer.LOGIN_DATE_KEY, CoreServer.PERMISSIONS_KEY,
    CoreServer.LICENSE_ID_KEY, CoreServer.HOST_KEY};
  /**
   * Checkbox names of the log filter form, paired by index with eventNames in logPage, so both
   * arrays must keep the same length and order.
   */
  static final String[] eventKeys = {Log.connectionMadeKey, Log.disconnectionKey, Log.licenseDeniedKey};

  CoreServersManager manager;
  Config config;

  /**
   * Constructor.
   *
   * @param manager the core servers of the App Server
   * @param config the App Server config
   */
  public AppServerPages(CoreServersManager manager, Config config)
  {
    super("AppServerPages");
    this.manager = manager;
    this.config = config;
    // A daemon thread does not keep the JVM running once the non-daemon threads end.
    setDaemon(true);
  }

  public void run()
  {
    // Falls back to 9080 when the config has no Port; the tests pass a free port here.
    int port = config.getInt("Port", 9080);
    ServerSocket serverSocket;
    try
    {
      // If the port cannot be bound, the thread ends and no pages are served; the rest of the App
      // Server goes on.
      serverSocket = new ServerSocket(port);
    }
    catch (IOException e)
    {
      System.err.println("App Server pages: cannot listen on port " + port + ": " + e.getMessage());
      return;
    }
    // Connections are handled one after another, so a slow client holds up every later one until
    // its read times out.
    while (true)
    {
      try
      {
        Socket socket = serverSocket.accept();
        try
        {
          // A client that connects and sends nothing makes readLine throw SocketTimeoutException
          // after 10 seconds; it is logged below and the loop accepts the next client.
          socket.setSoTimeout(10000);
          Properties query = new Properties();
          String path = WebServer.readRequest(socket.getInputStream(), query);
          // a core server is closed from this machine only, as ServiceStopper stops one
          if (!socket.getInetAddress().isLoopbackAddress())
            query.remove("method");
          // A null path means the request line was missing or had fewer than two tokens; nothing
          // is written and the socket is just closed.
          if (path != null)
            WebServer.reply(socket.getOutputStream(), "200 OK", "text/html; charset=UTF-8",
                            page(path, query).getBytes("UTF-8"));
        }
        finally
        {
          // Closed in finally so the socket is released even when reading or writing fails.
          socket.close();
        }
      }
      catch (IOException | IllegalArgumentException e)
      {
        // IllegalArgumentException comes from URLDecoder on a malformed % escape; catching it
        // keeps the accept loop alive.
        Status.log(2, "App Server pages: " + e.getMessage());
      }
    }
  }

  /**
   * Makes the page of a request.
   *
   * @param path the path of the page
   * @param query the query parameters
   * @return the page
   */
  String page(String path, Properties query)
  {
    String name = query.getProperty("server");
    StringBuffer html = new StringBuffer();
    html.append("<HTML><HEAD><TITLE>App Server ").append(escape(config.getString("Name", "")))
        .append("</TITLE></HEAD><BODY>\n");
    // A GET to /close, such as a followed link, fails the method test and falls through to the
    // core server table. The close runs before coreServersPage so the removed server is not
    // listed.
    if (path.equals("/close") && name != null && "POST".equals(query.getProperty("method")))
    {
      closeCoreServer(name, html);
      coreServersPage(html);
    }
    else if (path.equals("/clients") && manager.getCoreServer(name) != null)
      clientsPage(name, html);
    else if (path.equals("/log") && manager.getCoreServer(name) != null)
      logPage(name, query, html);
    else
      coreServersPage(html);
    html.append("</BODY></HTML>\n");
    return html.toString();
  }

  /**
   * Nine columns per row: Name, Host, then seven filled from the core server.
   */
  void coreServersPage(StringBuffer html)
  {
    html.append("<H2>Core Servers</H2>\n<TABLE BORDER=1>\n<TR><TH>Name</TH><TH>Host</TH><TH>Edition</TH>")
        .append("<TH>Load</TH><TH>Clients</TH><TH>Peak Connections</TH><TH>Total Memory</TH><TH>Free Memory</TH><TH></TH></TR>\n");
    String[] names = manager.getCoreServerNames();
    for (int i = 0; i < names.length; i++)
    {
      CoreServer server = manager.getCoreServer(names[i]);
      // A name whose server is gone by now is skipped.
      if (server == null)
        continue;
      html.append("<TR><TD>").append(escape(names[i])).append("</TD><TD>")
          .append(escape(String.valueOf(manager.getHost(names[i])))).append("</TD>");
      try
      {
        // All three remote calls run before any cell is appended, so a RemoteException leaves only
        // Name and Host written, and the COLSPAN=7 row completes the nine columns.
        String edition = server.getEdition();
        Map p = server.getServerProperties();
        int peak = server.getPeakConnections();
        // URLEncoder turns "cs 1" into "cs+1"; parseQuery decodes it back to "cs 1".
        String link = "?server=" + encode(names[i]);
        // Map values go through append(Object), so a key the core server does not report shows as
        // "null", and a Float load of 3 shows as "3.0".
        html.append("<TD>").append(escape(edition))
            .append("</TD><TD>").append(p.get(CoreServer.LOAD_KEY))
            .append("</TD><TD>").append(p.get(CoreServer.CLIENT_COUNT_KEY))
            .append("</TD><TD>").append(peak)
            .append("</TD><TD>").append(p.get(CoreServer.TOTAL_MEMORY_KEY))
            .append("</TD><TD>").append(p.get(CoreServer.FREE_MEMORY_KEY))
            .append("</TD><TD><A HREF=\"/clients").append(link).append("\">Clients</A> ")
            .append("<A HREF=\"/log").append(link).append("\">Log</A> ")
            .append("<FORM METHOD=POST ACTION=\"/close").append(link).append("\"><INPUT TYPE=SUBMIT VALUE=Close></FORM></TD></TR>\n");
      }
      catch (RemoteException e)
      {
        // A core server that fails to answer is dropped from the manager while the page is built.
        manager.removeCoreServer(names[i]);
        html.append("<TD COLSPAN=7>Not responding, dropped</TD></TR>\n");
      }
    }
    html.append("</TABLE>\n");
  }

  /**
   * page calls this only once manager.getCoreServer(name) is non-null.
   */
  void clientsPage(String name, StringBuffer html)
  {
    html.append("<H2>Clients of ").append(escape(name)).append("</H2>\n<TABLE BORDER=1>\n<TR>");
    for (int k = 0; k < clientKeys.length; k++)
      html.append("<TH>").append(escape(clientKeys[k])).append("</TH>");
    html.append("</TR>\n");
    try
    {
      Vector clients = manager.getCoreServer(name).getClientList();
      for (int i = 0; i < clients.size(); i++)
      {
        Map info = (Map) clients.get(i);
        html.append("<TR>");
        for (int k = 0; k < clientKeys.length; k++)
          html.append("<TD>").append(escape(String.valueOf(info.get(clientKeys[k])))).append("</TD>");
        html.append("</TR>\n");
      }
    }
    catch (RemoteException e)
    {
      html.append("<TR><TD COLSPAN=5>").append(escape(e.getMessage())).append("</TD></TR>\n");
    }
    html.append("</TABLE>\n<P><A HREF=\"/\">Core Servers</A>\n");
  }

  void logPage(String name, Properties query, StringBuffer html)
  {
    // The same filter sets the checked boxes and search text of the forms and is handed to the
    // core server to select events.
    FilterSearchProperties filter = new FilterSearchProperties(query);
    String[] eventNames = {Log.connectionMadeMessage, Log.disconnectedMessage, Log.licenseDeniedMessage};
    // Both forms carry the server name back, so a filter or search stays on the same core server.
    String server = "<INPUT TYPE=HIDDEN NAME=server VALUE=\"" + escape(name) + "\">";
    html.append("<H2>Event log of ").append(escape(name)).append("</H2>\n")
        .append("<FORM ACTION=\"/log\">").append(server)
        .append("<INPUT TYPE=HIDDEN NAME=action VALUE=filter>");
    for (int k = 0; k < eventKeys.length; k++)
      html.append("<INPUT TYPE=CHECKBOX NAME=").append(eventKeys[k]).append(" VALUE=true")
          .append(filter.getFilterValue(eventKeys[k]) ? " CHECKED>" : ">").append(escape(eventNames[k])).append(' ');
    html.append("<INPUT TYPE=SUBMIT VALUE=Filter></FORM>\n")
        .append("<FORM ACTION=\"/log\">").append(server)
        .append("<INPUT TYPE=HIDDEN NAME=action VALUE=search>")
        .append("<INPUT TYPE=TEXT NAME=search VALUE=\"").append(escape(filter.getSearchString())).append("\"> ")
        .append("<INPUT TYPE=CHECKBOX NAME=matchCase VALUE=true").append(filter.getSearchMatchCase() ? " CHECKED>" : ">")
        .append("Match case <INPUT TYPE=SUBMIT VALUE=Search></FORM>\n<TABLE BORDER=1>\n")
        .append("<TR><TH>Date</TH><TH>ID</TH><TH>Host</TH><TH>Event</TH></TR>\n");
    try
    {
      CoreServer coreServer = manager.getCoreServer(name);
      // readFromStartOfLogFile must come first; readNextEvent then returns events one by one until
      // null.
      if (coreServer.readFromStartOfLogFile(filter))
      {
        LogEvent event;
        while ((event = coreServer.readNextEvent()) != null)
          html.append(event.toHTML());
      }
      else
        html.append("<TR><TD COLSPAN=4>The log file cannot be read</TD></TR>\n");
    }
    catch (RemoteException e)
    {
      html.append("<TR><TD COLSPAN=4>").append(escape(e.getMessage())).append("</TD></TR>\n");
    }
    html.append("</TABLE>\n<P><A HREF=\"/\">Core Servers</A>\n");
  }

  /**
   * With no server of that name nothing is appended, and page shows the table.
   */
  void closeCoreServer(String name, StringBuffer html)
  {
    CoreServer server = manager.getCoreServer(name);
    if (server == null)
      return;
    try
    {
      server.closeCoreServer();
    }
    catch (RemoteException e)
    {
      // the core server exits during the call
    }
    // Removed whether or not the remote call threw.
    manager.removeCoreServer(name);
    html.append("<P>Core server ").append(escape(name)).append(" closed.\n");
  }

  static String encode(String text)
  {
    try
    {
      return URLEncoder.encode(text, "UTF-8");
    }
    catch (IOException e)
    {
      // URLEncoder's UnsupportedEncodingException is an IOException; every JVM supports UTF-8, so
      // the raw text is only a fallback.
      return text;
    }
  }

  /**
   * Escapes the four characters that matter in element text and in double-quoted attribute values,
   * e.g. a"b<c becomes a&quot;b&lt;c; null becomes an empty string, so missing values print as
   * blank.
   */
  static String escape(String text)
  {
    if (text == null)
      return "";
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '<')
        buf.append("&lt;");
      else if (c == '>')
        buf.append("&gt;");
      else if (c == '&')
        buf.append("&amp;");
      else if (c == '"')
        buf.append("&quot;");
      else
        buf.append(c);
    }
    return buf.toString();
  }
}
