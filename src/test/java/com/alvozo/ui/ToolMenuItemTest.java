/*
 * Checks that clicking a ToolMenuItem in a PopupToolBar makes its button the strip's main button
 * and clicks that button once. It also checks that findButton returns the button for the item's
 * name.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JToolBar;

import org.junit.Test;

public class ToolMenuItemTest
{
	@Test
	public void choosingAnItemMakesItsButtonTheMainOneAndClicksIt()
	{
		PopupToolBar strip = new PopupToolBar(JToolBar.HORIZONTAL, new Dimension(25, 25));
		JButton pan = new JButton();
		JButton zoom = new JButton();
		final int[] clicks = new int[1];
		zoom.addActionListener(e -> clicks[0]++);
		ToolMenuItem panItem = new ToolMenuItem("Pan", null, strip, pan);
		ToolMenuItem zoomItem = new ToolMenuItem("Zoom", null, strip, zoom);
		// The names set here are what findButton matches at the end.
		panItem.setName("Pan");
		zoomItem.setName("Zoom");
		strip.addMenuItem(panItem);
		strip.addMenuItem(zoomItem);
		strip.setMainButton(pan);

		zoomItem.doClick();
		assertSame(zoom, PopupToolBar.getMainButton(strip));
		assertEquals(1, clicks[0]);
		assertSame(zoom, strip.findButton("Zoom"));
	}
}
