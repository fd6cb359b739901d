package com.alvozo.ui;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The main tool bar of the viewer: the "Main" tool bar, and, unless the
 * classic profile keeps the tools in the left ViewToolBar, the mode bars
 * "Main2D" (2D pages) and "Main3D" (3D models, with the 3D mode toggle).
 */
public class ToolBarPanel extends JPanel {

	public static final int MAIN = 0;

	public static final int MODE_2D = 1;

	public static final int MODE_3D = 2;

	private static final String[] BAR_NAMES = {"Main", "Main2D", "Main3D"};

	private Hashtable context;

	private GuiBuilder builder;

	private boolean classic;

	private NamedToolBar[] groups;

	public ToolBarPanel(Hashtable context, GuiBuilder builder, boolean classic) {
		this.context = context;
		this.builder = builder;
		this.classic = classic;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		groups = new NamedToolBar[BAR_NAMES.length];
		buildBar(MAIN);
		add(groups[MAIN]);
		if (!classic) {
			buildBar(MODE_2D);
		}
	}

	/**
	 * Builds the 3D mode bar, once the 3D commands are registered.
	 */
	public void loadModeBars() {
		if (!classic) {
			buildBar(MODE_3D);
		}
	}

	/**
	 * Shows the mode bars of a view mode: 0 no document, 1 a 2D page, 2 a 3D
	 * model, 3 a 3D document shown as a page.
	 */
	public void showModeBar(int mode) {
		for (int p = MODE_2D; p < groups.length; p++) {
			if (groups[p] != null) {
				remove(groups[p]);
			}
		}
		if (mode == 1 || mode == 3) {
			addBar(MODE_2D);
		}
		if (mode == 2 || mode == 3) {
			addBar(MODE_3D);
		}
		revalidate();
		repaint();
	}

	public NamedToolBar getGroup(int index) {
		return groups[index];
	}

	public Component findToolComponent(String name) {
		for (int p = 0; p < groups.length; p++) {
			if (groups[p] != null) {
				Component found = groups[p].findComponent(name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the tool button of the given name.
	 */
	public void selectTool(String name) {
		for (int p = 0; p < groups.length; p++) {
			if (groups[p] != null) {
				groups[p].clickButton(name);
			}
		}
	}

	/**
	 * Makes the tool of the given name the visible button of its drop-down strip.
	 */
	public void updateToolImage(String name) {
		for (int p = 0; p < groups.length; p++) {
			if (groups[p] != null) {
				groups[p].selectToolItem(name, false);
			}
		}
	}

	public void setToggleEnabled(String name, boolean enabled) {
		Component c = findToolComponent(name);
		if (c != null) {
			c.setEnabled(enabled);
		}
	}

	private void buildBar(int index) {
		context.put("Main_Tool_Bar", Boolean.TRUE);
		groups[index] = builder.buildToolBar(context, BAR_NAMES[index]);
		context.remove("Main_Tool_Bar");
		if (groups[index] != null) {
			groups[index].setBorder(BorderFactory.createEmptyBorder());
		}
	}

	private void addBar(int index) {
		if (groups[index] != null) {
			add(groups[index]);
		}
	}
}
