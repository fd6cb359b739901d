/*
 * Builds an editable font-size combo box with preset sizes 10 to 36, with its tooltip and action
 * command read from "Command.<id>" strings and wired exactly as the font-family chooser is. Wiring
 * goes straight to an ItemComboListener found under the action, or else through the action binder
 * with the box disabled. Keys typed into the editor go to a KeyTypedAdapter holding this factory.
 * The static filterKey gives outside code access to the private filter, which drops non-digit
 * characters.
 */
package com.alvozo.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JComboBox;

import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

class FontSizeChooserFactory implements ComponentBuilder {

    public Component buildComponent(Map args,Map handlers,String id) {
	// Make edit menu
	JComboBox fontSizeMenu = new JComboBox();
	fontSizeMenu.addItem(new Integer(10));
	fontSizeMenu.addItem(new Integer(12));
	fontSizeMenu.addItem(new Integer(14));
	fontSizeMenu.addItem(new Integer(18));
	fontSizeMenu.addItem(new Integer(24));
	fontSizeMenu.addItem(new Integer(36));
	// Index -1 shows an empty editor until a selection reports a size.
	fontSizeMenu.setSelectedIndex(-1);
	// Being editable, the box accepts sizes outside the list, and ComboBoxItemListener then
	// selects such a value without inserting it.
	fontSizeMenu.setEditable(true);
	// The adapter receives this factory, the same object filterKey expects as its first argument.
	fontSizeMenu.getEditor().getEditorComponent().addKeyListener(new KeyTypedAdapter(this));
	fontSizeMenu.setMaximumSize(new Dimension(50, 25));
	fontSizeMenu.setPreferredSize(new Dimension(50, 25));
	fontSizeMenu.setMinimumSize(new Dimension(50, 25));
	fontSizeMenu.setToolTipText(GuiBuilder.fromContext(args).getString("Command." + id + ".TipText"));
	String action = GuiBuilder.fromContext(args).getString("Command." + id + ".Action");
	if ( action != null ) {
	    fontSizeMenu.setActionCommand(action);
	}
	else {
	    // Without an Action string there is no key for the handler lookup or the binder, so
	    // building stops here.
	    throw new MissingResourceException("Command " + id + " not found", null, id);
	}
	ItemComboListener listener = (ItemComboListener)handlers.get(action);
	if ( listener != null ) {
	    fontSizeMenu.addActionListener(listener);
	    SelectionPropertyBridge propertyManager = (SelectionPropertyBridge)args.get("MarkupManager");
	    if ( propertyManager != null ) {
		propertyManager.addPropertyChangeListener(listener);
	    }
	    listener.addPropertyChangeListener(new ComboBoxItemListener(fontSizeMenu));
	    fontSizeMenu.setEnabled(listener.isEnabled());
	}
	else {
            
 GuiBuilder guiManager = (GuiBuilder)args.get("GUIBuilder");
            SelectionPropertyBridge propertyManager = (SelectionPropertyBridge)args.get("MarkupManager");
 guiManager.actionBinder.bind(action,fontSizeMenu,new ComboBoxItemListener(fontSizeMenu),propertyManager);
	    fontSizeMenu.setEnabled(false);
	}
	return fontSizeMenu;
    }

    /**
     * Consuming a key whose character is not a digit, such as 'a' or '.', marks the event handled
     * so the editor can skip inserting it, keeping typed sizes to whole numbers.
     */
    private void filterDigits(KeyEvent ke) {
	if ( !Character.isDigit(ke.getKeyChar()) ) {
	    ke.consume();
	}
    }

    /** Lets the editor key listener filter non-digit keys. */
    static void filterKey(FontSizeChooserFactory factory, KeyEvent ke) {
	factory.filterDigits(ke);
    }
    
}
