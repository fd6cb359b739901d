/*
 * Supplies the key code that triggers shortcut handling and runs a named command.
 */
package com.alvozo.ui;

public interface ShortcutHandler {
	public int getShortcutKey();
	public void runCommand(String command);
}
