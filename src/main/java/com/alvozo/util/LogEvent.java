/*
 * Holds one log record (time, id, host, event text) and turns it into a tab-separated text line,
 * HTML table rows or an array, and back from a line. writeLogEvent and readLogEvent share one
 * format: the date printed by the default-locale date-time DateFormat, then id, host and event,
 * separated by tabs and ended by a newline, so a line is read back only if that format can parse
 * its date. Log uses these two methods both for appending and when trimming its file.
 */
package com.alvozo.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class LogEvent implements Serializable {
  private Date date;
  private String id;
  private String host;
  private String event;
  /**
   * Not written by serialization; only toHTML2 uses it, and it stays null until setCoreServerName
   * is called.
   */
  transient String coreServerName;

  /**
   * Stamps the record with the time of construction.
   */
  public LogEvent(String id, String host, String event) {
    date = new Date();
    this.id = id;
    this.host = host;
    this.event = event;
  }

  public LogEvent() {
    date = null;
    id = null;
    host = null;
    event = null;
  }

  public String toString() {
    return DateFormat.getDateTimeInstance().format(date)+"\t"+id+"\t"+host+"\t"+event+"\n";
  }

  public String toHTML() {
    return "<TR>"+
           "<TD><FONT SIZE=2>"+DateFormat.getDateTimeInstance().format(date)+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+id+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+host+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+event+"</FONT></TD>"+
           "</TR>\n";
  }

  public String toHTML2() {
    return "<TR>"+
           "<TD><FONT SIZE=2>"+DateFormat.getDateTimeInstance().format(date)+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+coreServerName+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+id+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+host+"</FONT></TD>"+
           "<TD><FONT SIZE=2>"+event+"</FONT></TD>"+
           "</TR>\n";
  }

  public Object[] toArray() {
    Object retVal[] = new Object[4];
    retVal[0] = date;
    retVal[1] = id;
    retVal[2] = host;
    retVal[3] = event;
    return retVal;
  }

  /**
   * Any exception, such as one from a null field, makes the result false.
   */
  public boolean contains(String substring) {
    try {
      if (getDateString().indexOf(substring) > -1) return true;
      if (id.indexOf(substring) > -1) return true;
      if (host.indexOf(substring) > -1) return true;
      if (event.indexOf(substring) > -1) return true;
      else return false;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Lower-cases the substring and every field, so the match ignores case.
   */
  public boolean containsCase(String substring) {
    substring = substring.toLowerCase();
    try {
      if (getDateString().toLowerCase().indexOf(substring) > -1) return true;
      if (id.toLowerCase().indexOf(substring) > -1) return true;
      if (host.toLowerCase().indexOf(substring) > -1) return true;
      if (event.toLowerCase().indexOf(substring) > -1) return true;
      else return false;
    }
    catch (Exception e) {
      return false;
    }
  }

  public void writeLogEvent(RandomAccessFile writer) throws IOException {
    // writeBytes writes only the low eight bits of each char.
    writer.writeBytes(this.toString());
  }

  /**
   * Fills this object and returns it rather than building a new one.
   */
  public LogEvent readLogEvent(RandomAccessFile reader) {
    while (true) {
      StringBuffer lineBuffer = new StringBuffer();
      int aByte = 0;
      // Bytes are read one at a time up to the 0x0a newline; reaching end of file mid-line
      // discards that partial line and returns null.
      try {
        while((aByte = reader.readByte()) != 0x0a) lineBuffer.append((char)aByte);
      }
      catch (EOFException e) {
        return null;
      }
      catch (IOException e) {
        return null;
      }
      // StringTokenizer skips empty fields, so a line with an empty id (date, tab, tab, host, tab,
      // event) yields only three tokens; the fourth nextToken throws and the line is skipped.
      StringTokenizer tokens = new StringTokenizer(lineBuffer.toString(), "\t");
      try {
        String dateString = tokens.nextToken();
        // A date that does not parse throws here and the loop moves on to the next line.
        date = DateFormat.getDateTimeInstance().parse(dateString);
        id = tokens.nextToken();
        host = tokens.nextToken();
        event = tokens.nextToken();
        return this;
      }
      catch (Exception e) {
        // an unreadable line: read the next one
      }
    }
  }

  public String getDateString() {
    return DateFormat.getDateTimeInstance().format(date);
  }

  public Date getDate() {
    return date;
  }

  public String getID() {
    return id;
  }

  public String getHost() {
    return host;
  }

  public String getEvent() {
    return event;
  }

  public void setCoreServerName(String name) {
    coreServerName = name;
  }
}
