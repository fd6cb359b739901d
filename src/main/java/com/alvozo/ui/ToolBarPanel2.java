/*
 * Panel that shows one prebuilt tool panel at a time, chosen by setItemChecked. The select-only
 * and 2D markup panels are built in the constructor. The 3D panel is built only by reset, so reset
 * has to run before setItemChecked can show it. The button callbacks search the currently added
 * panel's tool bars for a component whose name equals the key, so they reach only buttons on the
 * panel now showing.
 */
package com.alvozo.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class ToolBarPanel2 extends JPanel implements ViewPanelCallbacks {

    Map options;
    boolean viewMode;
    GuiBuilder commands;
    JToolBar toolBar;
    JPanel markupTools2D;
    JPanel selectOnlyTools;
    JPanel markupTools3D;

    public ToolBarPanel2(Map options, String uiProfile, GuiBuilder commands) {
	setLayout(new BorderLayout());
	this.options = options;
	this.commands = commands;
	markupTools3D = null;
	// In the view profile setItemChecked never adds a tool panel.
	viewMode = uiProfile.equals("view");
	initPanels();
    }

    private void initPanels() {
	selectOnlyTools = commands.buildPanel(options, "SelectOnly");
	markupTools2D = commands.buildPanel(options, "MarkupTools2D");
    }


    /**
     * The "3D Tool Bar" option is true only while the 3D panel is built. It is then removed, so
     * later builds from the same shared options map do not see it.
     */
    public void reset() {
	options.put("3D Tool Bar", new Boolean(true));
	markupTools3D = commands.buildPanel(options, "MarkupTools3DModelMode");
	options.remove("3D Tool Bar");
    }

    /**
     * removeAll runs first, so an early return for a null builder or view mode leaves the panel
     * empty. A false state shows select-only tools. A true state shows the 3D panel when panelId
     * is 2 and the 2D panel otherwise.
     */
    public void setItemChecked(int panelId, boolean state) {

	// clear
	removeAll();

	// skip
	if (commands == null) {
	    return;
	}

	// no show
	if (viewMode) {
	    return;
	}

	// show
	if (!state) {
	    add(selectOnlyTools, BorderLayout.NORTH);
	} else {
	    if (panelId == 2) {
		add(markupTools3D, BorderLayout.NORTH);
	    } else {
		add(markupTools2D, BorderLayout.NORTH);
	    }
	}

	// update state
	if (isVisible()) {
	    setVisible(getComponentCount() != 0);
	}
	// validate
	validate();
    }

    /**
     * A matching button is always selected and is clicked only when state is true. With no match
     * nothing happens.
     */
    public void showMessage(int panelId, String key, boolean state) {
	AbstractButton button = findButton(key);
	if (button != null) {
	    button.setSelected(true);
	    if (state) {
		button.doClick();
	    }
	}
    }

    public void showPrompt(int panelId, String key, boolean state) {
	AbstractButton button = findButton(key);
	if (button != null) {
	    button.setSelected(state);
	}
    }

    public void setCaption(int panelId, String key, String caption) {
	AbstractButton button = findButton(key);
	if (button != null) {
	    button.setToolTipText(caption);
	}
    }

    /**
     * doClick fires the button's action as if the user had pressed it.
     */
    public void setLabel(int panelId, String key) {
	AbstractButton button = findButton(key);
	if (button != null) {
	    button.doClick();
	}
    }

    public boolean hasPanel(String id) {
	return false;
    }

    public void setBusy(boolean state) {
    }

    /**
     * Only the first child is searched, and within it only JToolBar children of a JPanel. Unlike
     * findButton, any named component matches, not just buttons.
     */
    public Component findComponent(String key) {
        if (getComponentCount() == 0) {
	    return null;
	}
	Component cp = getComponent(0);
	if (cp == null) {
	    return null;
	}

	if (cp instanceof JPanel) {
	    Component components[] = ((JPanel)cp).getComponents();
	    for (int i = 0; i < components.length; i++) {
		if (components[i] instanceof JToolBar) {
		    Component components1[] = ((JToolBar)components[i]).getComponents();
		    for (int j = 0; j < components1.length; j++) {
			Component button = components1[j];
			String name = button.getName();
			if (name != null) {
			    if (name.equals(key)) {
				return button;
			    }
			}
		    }
		}
	    }
	}

	return null;
    }

    /**
     * This is the same walk as findComponent, but only AbstractButton matches count, so a named
     * non-button yields null.
     */
    private AbstractButton findButton(String key) {
        if (getComponentCount() == 0) {
		    return null;
	    }
        Component cp = getComponent(0);
	if (cp == null) {
	    return null;
	}

        if (cp instanceof JPanel) {
	    Component components[] = ((JPanel)cp).getComponents();
	    for (int i = 0; i < components.length; i++) {
		if (components[i] instanceof JToolBar) {
		    Component components1[] = ((JToolBar)components[i]).getComponents();
		    for (int j = 0; j < components1.length; j++) {
			if  (components1[j] instanceof AbstractButton) {
			    AbstractButton button = (AbstractButton)components1[j];
			    String name = button.getName();
			    if (name != null) {
				if (name.equals(key)) {
				    return button;
				}
			    }
			}
		    }
		}
	    }
	}

	return null;
    }
}
