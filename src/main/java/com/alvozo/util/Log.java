/*
 * Appends tab-separated event records to one log file and trims that file once a day. The
 * constructor reads limits and a check hour from the Config, opens the file for appending through
 * openLogFileWrite and, when a line or day limit is set, schedules a ResizeFile task on a daemon
 * Timer. Nearly all state is static, so every Log instance and the static event and reader methods
 * share one writer, one reader and the settings of the last constructor run. ResizeFile copies the
 * events to keep into a temp file and swaps it in for the log while holding the Log.class lock,
 * the same lock the static synchronized methods take.
 */
package com.alvozo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Log {
  public final static String connectionMadeKey = "CONNECTION_MADE";
  public final static String disconnectionKey = "DISCONNECTION";
  public final static String licenseDeniedKey = "LICENSE_DENIED";
  public static String connectionMadeMessage = "Connection Made";
  public static String disconnectedMessage = "Disconnected";
  public static String licenseDeniedMessage = "License Denied";
  public static String unsupportedDocumentMessage = "Unsupported Document";
  /**
   * Maps each configured message text back to its fixed key; the constructor fills it, so it is
   * null until a Log has been built.
   */
  private static HashMap stringKeys;

  private final static String logSuffix = ".log";
  /**
   * An instance field, so the static ResizeFile class reaches it through its Log reference.
   */
  private final long millisPerDay = 1000l * 60l * 60l * 24l;
  private static String logFileName = "events";
  private static long maxLines = 0;
  private static long maxDays = 0;
  private static int checkHour = 3;
  private static RandomAccessFile logWriter = null;
  private static RandomAccessFile logReader = null;
  private static DecimalFormat filenameFormat = new DecimalFormat("00000000");

  public Log(String logName, Config configFile) {
    maxLines = 10000;  //  Default
    try {
      maxLines = configFile.getInt("TruncateLines");
    }
    catch (Exception e) {
      // Hopefully the default was ok, thanks for not specifying a value
    }
    // If reading TruncateLines throws, 10000 stays; a negative value also falls back to 10000.
    if (maxLines < 0) maxLines = 10000;      //  Default
    maxDays = 0;
    try {
      maxDays = configFile.getInt("TruncateDays");
    }
    catch (Exception e) {
      // Hopefully the default was ok, thanks for not specifying a value
    }
    if (maxDays < 0) maxDays = 0;      //  Default
    // A day limit takes precedence: any TruncateDays above zero switches the line limit off, so
    // only one rule is ever applied.
    if (maxDays > 0) maxLines = 0;
    checkHour = 3;
    try {
      checkHour = configFile.getInt("LogFileCheckTime");
    }
    catch (Exception e) {
      // Hopefully the default was ok, thanks for not specifying a value
    }
    // Only hours 0 to 23 are accepted; anything else falls back to 3.
    if (checkHour < 0 || checkHour > 23) checkHour = 3;
    if (logName != null) logFileName = logName+".log";

    openLogFileWrite();

    // No timer is started when both limits are zero.
    if (maxLines > 0 || maxDays > 0) {
      // Make a timer for resizing the log file
      Calendar cal = Calendar.getInstance();
      cal.getTime();
      cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), checkHour, 0, 0);
      Date runAt = cal.getTime();
      // Today's date at checkHour:00:00, moved one day ahead; e.g. built at 14:00 with checkHour
      // 3, the first trim runs at 03:00 the next day and then every 24 hours.
      runAt.setTime(runAt.getTime()+ millisPerDay);
      // A daemon Timer thread does not keep the JVM alive.
      Timer timer = new Timer(true);
      timer.schedule(new ResizeFile(this), runAt, millisPerDay);
    }

    // Set up the translation tables
    stringKeys = new HashMap();
    // Configured texts replace the defaults, and these final texts become the keys of stringKeys.
    connectionMadeMessage = configFile.getString("Log.ConnectionMade", connectionMadeMessage);
    disconnectedMessage = configFile.getString("Log.Disconnection", disconnectedMessage);
    licenseDeniedMessage = configFile.getString("Log.LicenseDenied", licenseDeniedMessage);
    stringKeys.put(connectionMadeMessage, connectionMadeKey);
    stringKeys.put(disconnectedMessage, disconnectionKey);
    stringKeys.put(licenseDeniedMessage, licenseDeniedKey);
  }

  /**
   * Returns null for text that is not one of the three configured messages.
   */
  public static String getStringKey(String message) {
    return (String)stringKeys.get(message);
  }

  private static synchronized void openLogFileWrite() {
    try {
      if (logWriter == null) logWriter = new RandomAccessFile(logFileName, "rw");
    }
    catch (FileNotFoundException e) {
    }
    try {
      // Seeking to the current length makes each later write append after the existing events.
      logWriter.seek(logWriter.length());
    }
    catch (IOException e) {
    }
  }

  private static synchronized void closeLogFileWrite() {
    try {
      logWriter.close();
    }
    catch (IOException e) {
    }
  }

  /**
   * Takes Log.class and then the writer object, the same order resize uses, so a write cannot
   * interleave with a trim.
   */
  public static synchronized void event(String id, String host, String event) {
    synchronized (logWriter) {
      try {
        (new LogEvent(id, host, event)).writeLogEvent(logWriter);
      }
      catch (IOException e) {
        System.out.println("Error writing to log file.");
        e.printStackTrace();
      }
    }
  }

  /**
   * The reader is opened once and reused; each call rewinds it to offset 0.
   */
  public static synchronized void readFromStartOfLogFile() throws IOException {
    try {
      if (logReader == null) logReader = new RandomAccessFile(logFileName, "r");
    }
    catch (FileNotFoundException e) {
    }
    logReader.seek(0l);
  }

  /**
   * Returns null at end of file; lines that fail to parse are skipped inside readLogEvent.
   */
  public static synchronized LogEvent readNextEvent() {
    return (new LogEvent()).readLogEvent(logReader);
  }

  /**
   * Tries 00000000.tmp, 00000001.tmp and so on in the working directory and returns the first name
   * with no existing file.
   */
  private String getUniqueFilename() {
    File file = null;
    String filename = null;
    int count = 0;
    do {
      filename = filenameFormat.format(count++)+".tmp";
      file = new File(filename);
    } while (file.exists());
    return filename;
  }

  static class ResizeFile extends TimerTask {

    RandomAccessFile tempWriter;
    String tempFilename;
    private final Log log;

    ResizeFile(Log parent) {
      log = parent;
      tempWriter = null;
      // The temp name is chosen once here and reused by every run.
      tempFilename = log.getUniqueFilename();
    }

    public void run() {
      // Holding Log.class keeps event and the reader methods out while the file is read and
      // replaced.
      synchronized (Log.class) {
        resize();
      }
    }

    private void resize() {
      boolean truncated = false;
      try {
        tempWriter = new RandomAccessFile(tempFilename, "rw");
        readFromStartOfLogFile();
        // At most one rule runs, because the constructor zeroes maxLines whenever maxDays is set.
        if (maxLines > 0) truncated = truncateLines();
        else if (maxDays > 0) truncated = truncateDays();
      }
      catch (Throwable t) {
        System.out.println("Error occurred while trying to truncate log file!!!");
        t.printStackTrace();
        return;
      }
      // The writer and reader are closed and nulled before the delete and rename, and
      // openLogFileWrite then opens a fresh writer on the renamed file.
      if (truncated) {
        synchronized (logWriter) {
          try {
            logWriter.close();
            logReader.close();
            tempWriter.close();
            logWriter = logReader = tempWriter = null;
          }
          catch (IOException e) {
            System.out.println("Error trying to close file");
          }
          File current = new File(logFileName);
          current.delete();
          if (current.exists()) {
            System.out.println("Unable to delete file "+current.getName());
          }
          new File(tempFilename).renameTo(current);
        }
        openLogFileWrite();
      }
      else {
        // Nothing was dropped, so the empty temp file is removed and the log stays as it is.
        try {
          tempWriter.close();
          tempWriter = null;
        }
        catch (IOException e) {
        }
        new File(tempFilename).delete();
      }
    }

    private boolean truncateLines() throws IOException {
      long numberOfEvents = 0;
      LogEvent event = null;
      readFromStartOfLogFile();
      do {
        event = readNextEvent();
        numberOfEvents++;
      } while (event != null);
      // The count is raised once more for the final null read, so one is taken back; e.g. 3 events
      // give 4 reads and a count of 3.
      numberOfEvents--;
      readFromStartOfLogFile();
      if (numberOfEvents > maxLines) {
        // Keeps only the newest maxLines events: with 12000 events and a limit of 10000, the first
        // 2000 are read and discarded and the last 10000 are copied to the temp file.
        long numberOfEventsToSkip = numberOfEvents - maxLines;
        for (long i = 0; i < numberOfEventsToSkip; i++) readNextEvent();
        for (long i = 0; i < maxLines; i++) {
          event = readNextEvent();
          event.writeLogEvent(tempWriter);
        }
        return true;
      }
      return false;
    }

    private boolean truncateDays() throws IOException {
      long currentTime = new Date().getTime();
      LogEvent event = null;
      // Cutoff time: events at or before now minus maxDays days are dropped.
      currentTime -= (maxDays * log.millisPerDay);
      readFromStartOfLogFile();
      event = readNextEvent();
      if (event == null) return false;
      // If the first event is already newer than the cutoff, nothing is copied and the log is left
      // alone.
      if (event.getDate().getTime() > currentTime) return false;
      readFromStartOfLogFile();
      do {
        event = readNextEvent();
        if (event != null) {
          // Only events newer than the cutoff are copied into the temp file.
          if (event.getDate().getTime() > currentTime) event.writeLogEvent(tempWriter);
        }
      } while (event != null);
      return true;
    }
  }
}
