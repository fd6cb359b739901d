/*
 * IntegerPropertyAction follows the integer property "fillStyle" of the property set carried by a
 * "propertySetChanged" event. It enables itself when the set has that name and fires
 * "stateChanged" with the current value. When performed, it writes the value of the
 * ValueToggleButton that sent the event back into the object, then fires "stateChanged" with the
 * new value. A set without the name disables it.
 */
package com.alvozo.client;

import static org.junit.Assert.*;

import com.alvozo.ui.ViewContext;
import com.alvozo.util.ReflectivePropertySet;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class IntegerPropertyActionTest
{
	/**
	 * Public class and field, so ReflectivePropertySet can read and write fillStyle by reflection;
	 * it starts at 2.
	 */
	public static class Style
	{
		public Integer fillStyle = Integer.valueOf(2);
	}

	@Test
	public void followsAndSetsTheFillStyle()
	{
		// A ViewContext proxy on which every method does nothing and returns null; a method
		// returning a primitive would throw on such a null.
		ViewContext context = (ViewContext)Proxy.newProxyInstance(ViewContext.class.getClassLoader(),
			new Class[] { ViewContext.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) { return null; }
		});
		IntegerPropertyAction action = new IntegerPropertyAction("fillStyle", context);
		final Vector states = new Vector();
		action.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("stateChanged")) states.add(e.getNewValue());
			}
		});
		Style style = new Style();
		ReflectivePropertySet set = new ReflectivePropertySet(style);
		// fillStyle becomes the only name the set exposes.
		set.addNames(new String[] { "fillStyle" });
		action.propertyChange(new PropertyChangeEvent(this, "propertySetChanged", null, set));
		assertTrue(action.isEnabled());

		ValueToggleButton button = new ValueToggleButton();
		button.setValue(3);
		// The button is the event source, and its value 3 is what gets written.
		action.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "fill"));
		assertEquals(Integer.valueOf(3), style.fillStyle);
		// 2 comes from the set change, 3 from the action.
		assertEquals("[2, 3]", states.toString());

		// a selection without a fill style disables the buttons
		action.propertyChange(new PropertyChangeEvent(this, "propertySetChanged", set, new ReflectivePropertySet(style)));
		assertFalse(action.isEnabled());
	}
}
