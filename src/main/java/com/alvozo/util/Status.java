/*
 * Keeps a process-wide registry of status listeners, each held through a WeakReference with a tag
 * string at the same index in a parallel vector, and forwards messages and exceptions to those
 * whose tag matches the message type. Separately it prints log lines to standard output when a
 * level passes a threshold read lazily from the "Build" configuration's "Log" and "LogExact"
 * entries. All methods are static and synchronized on the class, so registration, cleanup and
 * dispatch cannot interleave.
 */
package com.alvozo.util;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * <p><CODE>Status</CODE> is a static class that controls logging and dispatches status updates to listeners.</p>
 * 
 */
public class Status {

    /**
     * Under the default threshold mode a smaller number is more severe and passes more often; log
     * names only levels 1, 2, 3, 4 and 6 and prints "Other" for the rest.
     */
    public static final int LEVEL_ERROR = 1;

    public static final int LEVEL_WARNING = 2;

    public static final int LEVEL_INFO = 3;

    public static final int LEVEL_DEBUG = 4;

    public static final int LEVEL_FIVE = 5;

    public static final int LEVEL_VERBOSE = 6;

    public static final int LEVEL_SEVEN = 7;
    public static final int LEVEL_EIGHT = 8;
    public static final int LEVEL_RAW = 9;
    public static final int LEVEL_PRINT_TIME = 10;
    

    /**
     * Parallel vectors: every add and remove touches both at the same index, which keeps a
     * listener's tag found by its position.
     */
    static Vector listeners = new Vector();
    static Vector listenerTags = new Vector();

    /**
     * -1 means the configuration has not been read; if loading fails it stays -1, is retried on
     * the next call, and in threshold mode no positive level passes.
     */
    static int logLevel = -1;
    static boolean logExact = false;

    /**
     * The addStatusListener method adds a status listener to a list of listeners that will be updated.
     * 
     * @param   w   The listener that is to be added to the listeners list.
     */
    public static synchronized void addStatusListener(StatusListener w) {
	// The weak reference does not keep the listener alive, so the caller must hold it elsewhere;
	// the empty tag receives every message type.
	listeners.add(new WeakReference(w));
	listenerTags.add("");
    }

    /**
     * The tag is matched as a substring, so a listener tagged "print,save" receives updates of
     * type "save".
     */
    public static synchronized void addStatusListener(StatusListener w, String tag) {
	listeners.add(new WeakReference(w));
	listenerTags.add(tag);
    }

    /**
     * The removeStatusListener method removes a status listener from listener list so that it is no longer updated.
     * 
     * @param   l   The listener that is to be removed from the listeners list.
     */
    public static synchronized void removeStatusListener(StatusListener l) {
	for (int i=0; i < listeners.size(); i++) {
	    if (l == ((StatusListener) ((WeakReference) listeners.elementAt(i)).get())) {
		listeners.removeElementAt(i);
		listenerTags.removeElementAt(i);
	    }
	}
    }

    /**
     * Removes the first entry whose listener has been collected and then returns, so each call
     * drops at most one stale entry.
     */
    public static synchronized void clean() {
	for (int i=0; i < listeners.size(); i++) {
	    StatusListener s = (StatusListener) ((WeakReference) listeners.elementAt(i)).get();
	    if (s == null) {
		listeners.removeElementAt(i);
		listenerTags.removeElementAt(i);
		return;
	    }
	}
    }

    /**
     * A listener is called when its tag is empty, the message type is empty, or the type occurs
     * inside the tag.
     */
    public static synchronized void update(String messageType, int prParam, String message, String savePath) {
	clean();

	for (int i=0; i < listeners.size(); i++) {
	    StatusListener b = (StatusListener) ((WeakReference) listeners.elementAt(i)).get();
	    if (b != null) {
		String tag = (String) listenerTags.elementAt(i);
		if (tag.equals("") || messageType.equals("") || tag.indexOf(messageType) != -1)
		    b.statusUpdated(messageType, prParam,message, savePath);
	    }
	}
    }

    public static synchronized void update(String messageType, int prParam, String message) {
	update(messageType, prParam, message, "");
    }

    /**
     * An empty message type reaches every live listener whatever its tag.
     */
    public static synchronized void update(int prParam,String message) {
	update("",prParam,message,"");
    }

    public static synchronized void update(String message){
	update("",0,message,"");
    }

    /**
     * With logLevel 3, threshold mode passes levels 1 to 3, while exact mode passes only 3.
     */
    public static synchronized boolean willLog(int level) {
	if (logLevel == -1) {
	    try {
			Config c = Config.load("Build");
			logLevel = Integer.parseInt(c.getString("Log").trim());
			logExact = Boolean.valueOf(c.getString("LogExact").trim());
	    } catch (Exception e) {
	    }
	}


	if (logExact == true && level == logLevel)
	    return true;
	else if (logExact == false && level <= logLevel)
	    return true;
	else
	    return false;
    }

    /**
     * Repeats the same lazy configuration load as willLog, so either method may be the first to
     * read it.
     */
    public static synchronized void log(int level, String message) {
	if (logLevel == -1) {
	    try {
			Config c = Config.load("Build");
			logLevel = Integer.parseInt(c.getString("Log").trim());
			logExact = Boolean.valueOf(c.getString("LogExact").trim());
	    } catch (Exception e) {
	    }
	}

	boolean willPrint = false;
	if (logExact == true && level == logLevel)
	    willPrint = true;
	else if (logExact == false && level <= logLevel)
	    willPrint = true;

	if (willPrint == true) {
	    String levelString;

	    if (level == LEVEL_ERROR)
		levelString = "Error";
	    else if (level == LEVEL_WARNING)
		levelString = "Warning";
	    else if (level == LEVEL_INFO)
		levelString = "Info";
	    else if (level == LEVEL_DEBUG)
		levelString = "Debug";
	    else if (level == LEVEL_VERBOSE)
		levelString = "Verbose";
	    else 
		levelString = "Other";

	    String dateString = new SimpleDateFormat("yyyy.MM.dd'-'HH:mm:ss").format(new Date());
	    
	    // LEVEL_RAW prints the message bare, without the timestamp and level prefix.
	    if (level == LEVEL_RAW)
		System.out.println(message);
	    else
		System.out.println(dateString + " (" + levelString + "): " + message);
	}
    }

    /**
     * The difference is divided by 1000 and split into minutes and seconds without zero padding;
     * 125000 becomes 125 and prints "2:5".
     */
    public static synchronized void logTime(int level, long start, long stop, String message) {
	if (willLog(level)) {
	    long timeDiff = (stop-start)/1000;
	    String levelString = "Unknown";

	    if (level == LEVEL_PRINT_TIME) {
		levelString = "Print Time";
	    }

	    long minutes = timeDiff/60;
	    long seconds = timeDiff % 60;

	    System.out.println("(" + levelString + ")" + "  " + message + "  " + minutes + ":" + seconds + " (sec)");
	}
    }

    /**
     * Uses the same tag matching as update but skips clean, so collected listeners are just passed
     * over by the null check.
     */
    public static synchronized void exception(String messageType, String part, Exception exception) {
	for (int i=0; i < listeners.size(); i++) {
	    StatusListener b = (StatusListener) ((WeakReference) listeners.elementAt(i)).get();
	    if (b != null) {
		String tag = (String) listenerTags.elementAt(i);
		if (tag.equals("") || messageType.equals(""))
		    b.exceptionThrown(messageType,part, exception);
		else if (tag.indexOf(messageType) != -1)
		    b.exceptionThrown(messageType, part, exception);
	    }
	}
    }
}
