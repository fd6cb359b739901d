/*
 * Builds the font-family combo box for a command id from a fixed list of three families, with the
 * tooltip and action command read from GuiBuilder strings keyed "Command.<id>.TipText" and
 * ".Action". If the handlers map holds an ItemComboListener for that action, the box sends its
 * actions to it, the listener joins the markup manager, and a ComboBoxItemListener mirrors the
 * listener's events back. Otherwise the action binder gets the box with its mirror listener, and
 * the box starts disabled.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JComboBox;

import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

class FontChooserFactory implements ComponentBuilder {

    public Component buildComponent(Map args, Map handlers, String id) {
	// Make popup menu list
	JComboBox fontMenu = new JComboBox();
	ComboBoxRenderer renderer = new ComboBoxRenderer(this, fontMenu);
	renderer.setPreferredSize(new Dimension(0, 19));
	fontMenu.setRenderer(renderer);
	fontMenu.addItem("Monospaced");
	fontMenu.addItem("Serif");
	fontMenu.addItem("SansSerif");
	// Index -1 leaves nothing selected, so the box shows no family until an event reports one.
	fontMenu.setSelectedIndex(-1);
	fontMenu.setMaximumSize(new Dimension(100, 25));
	fontMenu.setPreferredSize(new Dimension(100, 25));
	fontMenu.setMinimumSize(new Dimension(100, 25));
	fontMenu.setToolTipText(GuiBuilder.fromContext(args).getString("Command." + id + ".TipText"));
	String action = GuiBuilder.fromContext(args).getString("Command." + id + ".Action");
	if ( action != null ) {
	    fontMenu.setActionCommand(action);
	}
	else {
	    // A missing Action string is fatal because the action command keys both the handler lookup
	    // and the binder.
	    throw new MissingResourceException("Command " + id + " not found", null, id);
	}
	ItemComboListener listener = (ItemComboListener)handlers.get(action);
	if ( listener != null ) {
	    fontMenu.addActionListener(listener);
	    SelectionPropertyBridge propertyManager = (SelectionPropertyBridge)args.get("MarkupManager");
	    if ( propertyManager != null ) {
		propertyManager.addPropertyChangeListener(listener);
	    }
	    listener.addPropertyChangeListener(new ComboBoxItemListener(fontMenu));
	    fontMenu.setEnabled(listener.isEnabled());
	}
	else {
            
 GuiBuilder guiManager = (GuiBuilder)args.get("GUIBuilder");
            SelectionPropertyBridge propertyManager = (SelectionPropertyBridge)args.get("MarkupManager");
 guiManager.actionBinder.bind(action,fontMenu,new ComboBoxItemListener(fontMenu),propertyManager);
	    fontMenu.setEnabled(false);
	}
	return fontMenu;
    }
}
