package com.alvozo.appserver;

import com.alvozo.util.Config;
import com.alvozo.util.Status;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The App Server's web server, started when the App Server config has
 * WebServer.Use=true: it serves the files of the folder WebServer.Root
 * (default the working folder), such as the viewer's pages and jars, over
 * HTTP on WebServer.Port (default 8080). It also holds the HTTP helpers of
 * the App Server's status pages.
 */
public class WebServer extends Thread
{
  static WebServer instance;

  int port;
  File root;

  /**
   * Constructor: reads the App Server config; init() starts the server.
   */
  public WebServer()
  {
    super("WebServer");
    Config config = Config.load("AppServer");
    port = config.getInt("WebServer.Port", 8080);
    root = new File(config.getString("WebServer.Root", "."));
    instance = this;
  }

  /**
   * Starts the web server made last.
   */
  public static void init()
  {
    instance.start();
  }

  public void run()
  {
    ServerSocket serverSocket;
    try
    {
      serverSocket = new ServerSocket(port);
    }
    catch (IOException e)
    {
      System.err.println("WebServer: cannot listen on port " + port + ": " + e.getMessage());
      return;
    }
    System.out.println("WebServer Port=" + port + " Root=" + root.getAbsolutePath());
    while (true)
    {
      try
      {
        Socket socket = serverSocket.accept();
        try
        {
          socket.setSoTimeout(10000);
          serve(socket);
        }
        finally
        {
          socket.close();
        }
      }
      catch (IOException | IllegalArgumentException e)
      {
        Status.log(2, "WebServer: " + e.getMessage());
      }
    }
  }

  /**
   * Answers one request with the file it names.
   */
  void serve(Socket socket) throws IOException
  {
    Properties query = new Properties();
    String path = readRequest(socket.getInputStream(), query);
    OutputStream out = socket.getOutputStream();
    if (path == null || path.indexOf("..") >= 0)
    {
      reply(out, "400 Bad Request", "text/plain", "Bad request".getBytes());
      return;
    }
    File file = new File(root, path.endsWith("/") ? path + "index.html" : path);
    if (!file.isFile())
    {
      reply(out, "404 Not Found", "text/plain", ("Not found: " + path).getBytes());
      return;
    }
    String type = URLConnection.guessContentTypeFromName(file.getName());
    reply(out, "200 OK", type == null ? "application/octet-stream" : type, java.nio.file.Files.readAllBytes(file.toPath()));
  }

  /**
   * Reads an HTTP request.
   *
   * @param in the stream of the request
   * @param query receives the decoded query parameters, and the request's method as "method"
   * @return the decoded path, or null if the request cannot be read
   */
  static String readRequest(InputStream in, Properties query) throws IOException
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
    String line = reader.readLine();
    if (line == null)
      return null;
    StringTokenizer tokens = new StringTokenizer(line, " ");
    if (tokens.countTokens() < 2)
      return null;
    String method = tokens.nextToken();
    String target = tokens.nextToken();
    // skip the headers
    String header = reader.readLine();
    while (header != null && header.length() > 0)
      header = reader.readLine();
    int q = target.indexOf('?');
    if (q >= 0)
    {
      parseQuery(target.substring(q + 1), query);
      target = target.substring(0, q);
    }
    query.setProperty("method", method);
    return URLDecoder.decode(target, "UTF-8");
  }

  /**
   * Decodes query parameters (name=value&...) into the properties.
   */
  static void parseQuery(String text, Properties query) throws IOException
  {
    StringTokenizer pairs = new StringTokenizer(text, "&");
    while (pairs.hasMoreTokens())
    {
      String pair = pairs.nextToken();
      int eq = pair.indexOf('=');
      if (eq < 0)
        query.setProperty(URLDecoder.decode(pair, "UTF-8"), "");
      else
        query.setProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                          URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
  }

  /**
   * Writes an HTTP answer.
   */
  static void reply(OutputStream out, String status, String type, byte[] body) throws IOException
  {
    String head = "HTTP/1.0 " + status + "\r\n" +
                  "Content-Type: " + type + "\r\n" +
                  "Content-Length: " + body.length + "\r\n" +
                  "Connection: close\r\n\r\n";
    out.write(head.getBytes("ISO-8859-1"));
    out.write(body);
    out.flush();
  }
}
