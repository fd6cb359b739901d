/*
 * Each poll reads the page's alvozo_index counter through LiveConnect. lastIndex then walks
 * forward modulo 1000, and every alvozo_commands slot up to the new index is evaluated. dispatch
 * keeps only strings tagged with this applet's NAME prefix and a colon. It splits the rest on '|'
 * into a command word and its arguments.
 */
package com.alvozo.client;

import com.alvozo.util.Status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
*  Polls the alvozo_index variable of the container page for new
*  commands and dispatches each queued alvozo_commands entry to the
*  matching ViewCafe method, passing along its parameters.
*/
class ScriptCommandListener implements ActionListener {
	JSObject   window;
	ViewCafe view;
	String     prefix;
	/**
	 * Holds the last slot already dispatched; because the loop advances before reading, the first
	 * poll starts reading at slot 1.
	 */
	int        lastIndex = 0;

	public ScriptCommandListener(ViewCafe view) {
		this.view = view;
		prefix = view.getParameter("NAME", "");

		try {
			// If getWindow fails, window stays null and each later poll ends in the swallowed
			// exception.
			window = JSObject.getWindow(view);
		} catch (JSException jse) {
			jse.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			Object o = null;
			if ((o = window.eval("alvozo_index")) == null) {
				return;
			}
			// The value arrives as a script number, so it goes through its string form and is
			// truncated to int; for example 7.0 becomes 7.
			int nextIndex = (int) Double.parseDouble(o + "");

			// execute requested commands in order; earliest first
			Object commands;
			while (lastIndex != nextIndex) {
				// Wraps the ring: with lastIndex 998 and nextIndex 1, slots 999, 0 and 1 are read
				// in that order.
				lastIndex = (lastIndex + 1) % 1000;
				commands = window.eval("alvozo_commands[" + lastIndex + "]");				
				dispatch((String)commands);
			}
		} catch (Exception ignore) {}
	}

	void dispatch(String commandString) {
		if (!commandString.startsWith(prefix + ":")) {
			return;
		}
		// Drops everything up to the first colon, so viewer:open| becomes open|.
		commandString = commandString.substring(commandString.indexOf(":") + 1);
		if (commandString.startsWith("open|")) {
			Status.log(3,"open()");
			view.open();
		} 
		else if (commandString.startsWith("openParameter|")) {
			// Two-argument commands split on the first two bars: with assign|zoom|2, index1 is 6
			// and index2 is 11, giving zoom and 2.
			int index1 = commandString.indexOf("|");
			int index2 = commandString.indexOf("|", index1 + 1);
			
			String commandString1 = commandString.substring(index1 + 1, index2);
			String commandString2 = commandString.substring(index2 + 1);
			
			Status.log(3,"openParameter("+commandString1+","+commandString2+")");
			
			view.openParameter(commandString1, commandString2);
		} 
		else if (commandString.startsWith("getProperty|")) {
			commandString = commandString.substring(commandString.indexOf("|") + 1);
			Status.log(3,"-getProperty("+commandString+")");
			view.getProperty(commandString);
		} 
		else if (commandString.startsWith("assign|")) {
			int index1 = commandString.indexOf("|");
			int index2 = commandString.indexOf("|", index1 + 1);
			
			String commandString1 = commandString.substring(index1 + 1, index2);
			String commandString2 = commandString.substring(index2 + 1);

			Status.log(3,"-assign("+commandString1+","+commandString2+")");
			view.assign(commandString1, commandString2);
		} 
		else if (commandString.startsWith("execute|")) {
			commandString = commandString.substring(commandString.indexOf("|") + 1);
			Status.log(3,"-execute("+commandString+")");
			view.execute(commandString);
		}
		else if (commandString.startsWith("handleMessage|")) {
			commandString = commandString.substring(commandString.indexOf("|") + 1);
			Status.log(3,"-handleMessage("+commandString+")");
			view.handleMessage(commandString);
		}
		else if (commandString.startsWith("setMarkups|")) {
			commandString = commandString.substring(commandString.indexOf("|") + 1);
			Status.log(3,"-setMarkups("+commandString+")");
			view.setMarkups(commandString);
		}
		else if (commandString.startsWith("getMarkups|")) {
			Status.log(3,"-getMarkups()");
			view.getMarkups();
		}
	}
}
