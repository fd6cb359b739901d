/*
 * Builds the Display3D menu with a wireframe view command on a one-triangle model and checks that
 * clicking its item sets the view's display style and leaves only that item selected. The ViewCafe
 * gets a proxy ViewContext that returns null for every call, so no view panel is involved.
 */
package com.alvozo.extra3d.gui3d;

import static org.junit.Assert.*;

import com.alvozo.client.ViewCafe;
import com.alvozo.extra3d.doc3d.DisplayStyle;
import com.alvozo.extra3d.doc3d.Doc3D;
import com.alvozo.extra3d.doc3d.View3DProperty;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.swing.JMenu;

import org.junit.Test;

public class GUI3DTest {

	@Test
	public void pickingADisplayStyleChecksItsMenuItem() throws Exception {
		ViewCafe cafe = new ViewCafe();
		cafe.viewPanelManager = (ViewContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ViewContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		GUI3D.ViewCommand wireframe = new GUI3D.ViewCommand(cafe, null, View3DProperty.DISPLAY_STYLE, DisplayStyle.WIREFRAME);
		Doc3D doc = new Doc3D("v 0 0 0\nv 1 0 0\nv 0 1 0\ng wheel\nf 1 2 3\n".getBytes(), new HashMap());
		// The command acts on the model view found by name, and setEnabled lets the menu item fire
		// it.
		wireframe.view = doc.getMarkupObject(doc.findMarkupByName(Doc3D.MODEL));
		wireframe.setEnabled(true);
		GuiBuilder builder = new GuiBuilder("ClientGui");
		builder.putAction("DisplayStyle.Wireframe", wireframe);
		JMenu menu = builder.buildMenu(null, "Display3D");

		// Item 2 of the built menu is the one tied to DisplayStyle.Wireframe through the
		// registered action; item 0 must end up unselected.
		menu.getItem(2).doClick();
		assertEquals(DisplayStyle.WIREFRAME, wireframe.view.getProperty(View3DProperty.DISPLAY_STYLE));
		assertTrue(menu.getItem(2).isSelected());
		assertFalse(menu.getItem(0).isSelected());
	}
}
