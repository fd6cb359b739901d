/*
 * Checks that a hyperlink set to fire on a Ctrl+click turns its javascript: link into a callback
 * with a name and arguments, and that its setters fire property changes.
 */
package com.alvozo.markup;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;

import org.junit.Test;

public class HyperlinkTest
{
	static MouseEvent click(int modifiers, int count)
	{
		// A click at (5, 5) on a new panel, with the given modifiers and click count.
		return new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, modifiers, 5, 5, count, false);
	}

	@Test
	public void ctrlClickCallsTheHostScript()
	{
		Hyperlink link = new Hyperlink("javascript:openSheet('A-101', 2);", "Sheet", "CtrlClick");
		final Vector calls = new Vector();
		link.addListener(new CallbackListener() {
			public void handleCallbackEvent(CallbackEvent e) { calls.add(e.getName() + Arrays.asList(e.getArgs())); }
		});
		link.onMouseEvent(null, click(0, 1), null);
		link.onMouseEvent(null, click(InputEvent.CTRL_DOWN_MASK, 2), null);
		// Neither a plain single click nor a Ctrl double click matches CtrlClick.
		assertTrue(calls.isEmpty());
		link.onMouseEvent(null, click(InputEvent.CTRL_DOWN_MASK, 1), null);
		// openSheet('A-101', 2) becomes the name openSheet with the arguments A-101 and 2, without
		// their quotes.
		assertEquals("[openSheet[A-101, 2]]", calls.toString());
	}

	@Test
	public void changesAreFired()
	{
		Hyperlink link = new Hyperlink();
		final Vector names = new Vector();
		link.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) { names.add(e.getPropertyName()); }
		});
		link.setTexts("http://localhost/", "Home", "DoubleClick");
		link.setSelectedAction("SingleClick");
		assertEquals("[hyperlinkText, tipText, selectedAction]", names.toString());
	}
}
