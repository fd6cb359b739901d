/*
 * Builds a combo box offering eight LineCap values, sizes it, and reads its tooltip and action
 * name from GuiBuilder strings keyed by the component name. It then wires the combo to the
 * ItemComboListener stored under that action name. When the table already holds one, the combo is
 * wired to it directly. Otherwise the combo goes to the GUIBuilder's actionBinder and stays
 * disabled until then.
 */
package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.markup.LineCap;
import com.alvozo.markup.SelectionPropertyBridge;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JComboBox;

class MarkupComboFactory implements ComponentBuilder {
	public Component buildComponent(Map context, Map actionTable, String name) {
		JComboBox combo = new JComboBox();
		MarkupCellRenderer renderer = new MarkupCellRenderer(this, combo);
		renderer.setPreferredSize(new Dimension(0,19));
		combo.setRenderer(renderer);

		combo.addItem(new LineCap( 0,0));
		combo.addItem(new LineCap( 0,1));
		combo.addItem(new LineCap( 1,1));
		combo.addItem(new LineCap( 0,2));
		combo.addItem(new LineCap( 2,2));
		combo.addItem(new LineCap( 3,3));
		combo.addItem(new LineCap( 3,1));
		combo.addItem(new LineCap( 3,2));

		// Index -1 leaves no cap preselected, so nothing shows until a selection arrives.
		combo.setSelectedIndex(-1);
		combo.setMaximumSize(new Dimension(100,25));
		combo.setPreferredSize(new Dimension(100,25));
		combo.setMinimumSize(new Dimension(100,25));
		combo.setToolTipText(GuiBuilder.fromContext(context).getString("Command."+name+".TipText"));
		
		String actionName = GuiBuilder.fromContext(context).getString("Command."+name+".Action");
		// A name with no Command.<name>.Action string has no action to drive the combo, so
		// building fails here.
		if (actionName == null)
			throw new MissingResourceException("Command "+name+" not found",null,name);
		
		// This is set before any listener is attached, so every ActionEvent the combo fires
		// carries the action name.
		combo.setActionCommand(actionName);
		
		// look up the ItemComboListener registered for this action
		ItemComboListener listener = (ItemComboListener)actionTable.get(actionName);
		if (listener != null) {
			combo.addActionListener(listener);  // act on style changes
			
			// if registry is available, register the listener with it
			SelectionPropertyBridge registry = (SelectionPropertyBridge)context.get("MarkupManager");
			if (registry != null) registry.addPropertyChangeListener(listener);

			listener.addPropertyChangeListener(new ComboBoxItemListener(combo));
			combo.setEnabled(listener.isEnabled());
		}
		else {
			((GuiBuilder)context.get("GUIBuilder")).actionBinder.bind(
						actionName, combo, new ComboBoxItemListener(combo), 
						(SelectionPropertyBridge)context.get("MarkupManager"));
			combo.setEnabled(false);
		}		
		return combo;
	}
}
