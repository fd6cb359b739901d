/*
 * Checks which registered shortcuts collectShortCuts puts into a map from KeyStroke to action
 * name, depending on each shortcut's mode and the two flags passed.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.junit.Test;

public class ShortCutManagerTest
{
	static class Plain extends AbstractAction
	{
		public void actionPerformed(ActionEvent e) { }
	}

	@Test
	public void collectsMarkupAndGlobalShortCuts()
	{
		GuiBuilder builder = new GuiBuilder("ClientGui");
		builder.putAction("Edit.Cut", new Plain());
		builder.putAction("Tool.Pan", new Plain());
		ShortCutManager keys = new ShortCutManager(builder, false);
		KeyStroke cut = KeyStroke.getKeyStroke("ctrl X");
		KeyStroke pan = KeyStroke.getKeyStroke("P");
		keys.registerShortCut("Cut", cut, "Edit.Cut", ShortCutManager.MODE_NORMAL);
		keys.registerShortCut("Cut", pan, "Edit.Cut", ShortCutManager.MODE_COMPONENTLESS);
		keys.registerShortCut("Pan", pan, "Tool.Pan", ShortCutManager.MODE_OVERRIDE);
		// No.Such names no action in the builder, and the first result shows its Z stroke left
		// out.
		keys.registerShortCut("Zoom", KeyStroke.getKeyStroke("Z"), "No.Such", ShortCutManager.MODE_OVERRIDE);
		HashMap result = new HashMap();
		keys.collectShortCuts(result, false, false);
		// With both flags false, only the override-mode Pan entry on P is collected.
		assertEquals("{pressed P=Tool.Pan}", result.toString());
		keys.collectShortCuts(result, false, true);
		// Called again on the same map with the last flag true, it adds the normal-mode Cut on
		// ctrl X, for two entries in all.
		assertEquals(2, result.size());
		assertEquals("Edit.Cut", result.get(cut));
	}
}
