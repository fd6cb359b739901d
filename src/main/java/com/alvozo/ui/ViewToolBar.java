/*
 * A vertical bar that shows a changing set of NamedToolBars, one slot per constant from TOGGLE_3D
 * to MARKUP_3D. The constructor builds the 2D tool bars and reset builds the 3D ones.
 * setItemChecked clears the bar and re-adds the tool bars that fit the chosen item, building any
 * that are still missing. The other callbacks route by slot number to the matching NamedToolBar's
 * name-based methods and do nothing when the slot is out of range or unbuilt.
 */
package com.alvozo.ui;

import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JToolBar;

public class ViewToolBar extends JToolBar
							implements ViewPanelCallbacks {
	
		public static final int TOGGLE_3D = 0;
		
		public static final int NAVIGATE_3D = 1;
		
		public static final int INTERACT_2D = 2;
		
		public static final int INTERACT_3D = 3;
		
		public static final int MARKUP_2D = 4;
		
		public static final int MARKUP_3D = 5;
		
		private static final int TOOL_COUNT = 6;
		
		private NamedToolBar[] tools;
		
		/**
		 * Marks which slots are currently added to this bar; all are cleared on each rebuild and
		 * set again as each tool bar is added.
		 */
		private boolean[] present;
		
		/**
		 * True only when viewType is exactly "view"; this mode offers fewer tool bars in
		 * setItemChecked.
		 */
		private boolean viewMode;
		
		private Map properties;
		
		private GuiBuilder toolFactory;
	
	public ViewToolBar(Map properties, String viewType, GuiBuilder toolBuilder) {
		super(JToolBar.VERTICAL);
		setFloatable(false);
		this.properties = properties;
		this.toolFactory = toolBuilder;
		tools = new NamedToolBar[TOOL_COUNT];
		present = new boolean[TOOL_COUNT];
		for (int p = 0; p < TOOL_COUNT; p++) {
			present[p] = false;
		}
		viewMode = viewType.equals("view");
		createTool(INTERACT_2D, "Interact2D");
		createTool(MARKUP_2D, "Markup2D");
	}
	
	public void reset() {
		createTool(TOGGLE_3D, "Toggle3D");
		createTool(INTERACT_3D, "Interact3D");
		createTool(NAVIGATE_3D, "Navigate3D");
		createTool(MARKUP_3D, "Markup3D");
	}
		
	/**
	 * The slot is replaced even when the builder returns null; the empty border is applied only to
	 * a built bar.
	 */
	void createTool(int index, String label) {
		this.tools[index] = toolFactory.buildToolBar(properties, label);
		if (tools[index] != null) {
			tools[index].setBorder(BorderFactory.createEmptyBorder());
		}
	}
	
	/**
	 * With INTERACT_2D and viewMode false, the bar ends as Toggle3D, Interact3D, Navigate3D, plus
	 * Markup3D if checked; in view mode it holds only Toggle3D and Navigate3D.
	 */
	public void setItemChecked(int item, boolean checked) {
		this.removeAll();
		for (int p = 0; p < TOOL_COUNT; p++) {
			present[p] = false;
		}
		// This check comes after the clear, so with no builder the bar stays empty and keeps its
		// visibility.
		if (toolFactory == null) {
			return ;
		}
		if (item == INTERACT_2D) {
			if (!viewMode) {
				addTool(TOGGLE_3D, "Toggle3D", 0);
				addTool(INTERACT_3D, "Interact3D", this.getComponentCount());
				addTool(NAVIGATE_3D, "Navigate3D", this.getComponentCount());
				if (checked) {
					addTool(MARKUP_3D, "Markup3D", this.getComponentCount());
				}
			}
			else {
				addTool(TOGGLE_3D, "Toggle3D", 0);
				addTool(NAVIGATE_3D, "Navigate3D", this.getComponentCount());
			}
		}
		else if (item == INTERACT_3D) {
			if (!viewMode) {
				addTool(TOGGLE_3D, "Toggle3D", 0);
				addTool(INTERACT_2D, "Interact2D", this.getComponentCount());
				if (checked) {
					addTool(MARKUP_2D, "Markup2D", this.getComponentCount());
				}
			}
			else {
				addTool(TOGGLE_3D, "Toggle3D", 0);
			}
		}
		else {
			if (!viewMode){
				addTool(INTERACT_2D, "Interact2D", 0);
				if (checked) {
					addTool(MARKUP_2D, "Markup2D", this.getComponentCount());
				}
			}
		}
		// The bar is hidden when no tool bar was added, for example when every builder call
		// returned null.
		this.setVisible(this.getComponentCount() != 0);
		this.validate();
	}
	
	/**
	 * true shows the rotate and hotlink tools of Interact2D and the hotlink tool of Interact3D;
	 * false hides them.
	 */
	public void setBusy(boolean flag) {
		setToolVisible(INTERACT_2D, "RotateTool", flag);
		setToolVisible(INTERACT_2D, "HotlinkTool", flag);
		setToolVisible(INTERACT_3D, "HotlinkTool", flag);
		}
		
	public void showPrompt(int name, String toolName, boolean show) {
		NamedToolBar tool = getTool(name);
		if (tool != null) {
			tool.setSelected(toolName, show);
		}
	}
	
	public void setCaption(int container, String toolName, String caption) {
		NamedToolBar tool = getTool(container);
		if (tool != null) {
			tool.setToolTip(toolName, caption);
		}
	}
	
	public void setToolVisible(int container, String toolName, boolean flag) {
		NamedToolBar tool = getTool(container);
		if (tool != null) {
			tool.setVisible(toolName, flag);
		}
	}
	
	public void setLabel(int container, String name) {
		NamedToolBar tool = getTool(container);
		if (tool != null) {
			tool.clickButton(name);
		}
	}
	
	public void showMessage(int container, String item, boolean show) {
		NamedToolBar tool = getTool(container);
		if (tool != null) {
			tool.selectToolItem(item, show);
		}
	}
	
	/**
	 * The slot is built on first use. index is the insertion position, and later calls pass
	 * getComponentCount so that they append.
	 */
	private void addTool(int table, String label, int index) {
		if (tools[table] == null) {
			tools[table] = toolFactory.buildToolBar(properties, label);
			if (tools[table] != null) {
				tools[table].setBorder(BorderFactory.createEmptyBorder());
			}
		}
		if (tools[table] != null) {
			add(tools[table], index);
			present[table] = true;
		}
	}
	
	private NamedToolBar getTool(int index){
		if ((index >= 0) && (index < TOOL_COUNT)) {
			return tools[index];
		}
		return null;
	}
	
	public Component findComponent(String name) {
		int count = tools.length;
		for (int p = 0; p < count; p++) {
			// tool bars not yet built are skipped
			if (tools[p] == null) {
				continue;
			}
			Component retVal = tools[p].findComponent(name);
			if (retVal != null) {
				return retVal;
			}
		}
		
		return null;
	}
	
	/**
	 * Any non-null name reports true after the "<name>Tool" item in Markup2D is made the shown
	 * choice without a click; for example, "Arrow" selects "ArrowTool".
	 */
	public boolean hasPanel(String name) {
		if (name != null) {
			showMessage(MARKUP_2D, name + "Tool", false);
			return true;
		}
		return false;
	}
}
