/*
 * Checks that ToolManager.selectTool deactivates the previous tool and activates the new one. It
 * also hands the new tool to the view context as the active tool and fires unbind and bind change
 * events in that order, each carrying the tool as the new value.
 */
package com.alvozo.ui;

import static org.junit.Assert.*;

import com.alvozo.client.ViewCafe;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class ToolManagerTest
{
	static class Busy extends Tool
	{
		boolean active;
		public String getToolName() { return "busy"; }
		public void activate() { active = true; }
		public void deactivate() { active = false; }
	}

	/** The applet can't be made headless: a bare instance with a view context that keeps the active tool */
	public static ViewCafe cafe(final Object[] activeTool) throws Exception
	{
		// allocateInstance creates a ViewCafe without running any constructor, so only the field
		// assigned below is filled in.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		ViewCafe cafe = (ViewCafe)f.getType().getMethod("allocateInstance", Class.class).invoke(f.get(null), ViewCafe.class);
		// The proxy answers every ViewContext call with null and records the argument of
		// setActiveTool in activeTool[0].
		cafe.viewPanelManager = (ViewContext)Proxy.newProxyInstance(ViewContext.class.getClassLoader(),
			new Class[] { ViewContext.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("setActiveTool")) activeTool[0] = args[0];
				return null;
			}
		});
		return cafe;
	}

	@Test
	public void selectingBindsNewToolAndUnbindsOld() throws Exception
	{
		Object[] active = new Object[1];
		ToolManager manager = new ToolManager(cafe(active));
		final Vector events = new Vector();
		manager.addChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) { events.add(e.getPropertyName() + ":" + ((Tool)e.getNewValue()).getToolName()); }
		});
		Busy first = new Busy();
		// The anonymous subclass gives the second tool its own name, so the event list tells the
		// two apart.
		Busy second = new Busy() { public String getToolName() { return "second"; } };
		manager.selectTool(first);
		manager.selectTool(second);
		assertFalse(first.active);
		assertTrue(second.active);
		assertSame(second, active[0]);
		// The first selection yields only a bind event; the second unbinds the old tool before
		// binding the new one.
		assertEquals("[bind:busy, unbind:busy, bind:second]", events.toString());
	}
}
