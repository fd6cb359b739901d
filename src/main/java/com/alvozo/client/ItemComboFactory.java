package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.markup.SelectionPropertyBridge;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

/**
*	ItemComboFactory builds a LineWidthComboBox, rendered by an ItemCellRenderer,
*	and wires it to the ItemComboListener registered for its action.
*
*	The items in the combo box are supplied by the LineWidthComboBox itself.
*/
class ItemComboFactory implements ComponentBuilder {
	public Component buildComponent(Map context, Map actionTable, String name) {
		
		LineWidthComboBox combo = new LineWidthComboBox(GuiBuilder.fromContext(context));
		ItemCellRenderer  renderer = new ItemCellRenderer(this, combo);
		renderer.setPreferredSize(new Dimension(0,19));
		combo.setRenderer(renderer);

		combo.setSelectedIndex(-1);
		combo.setMaximumSize(new Dimension(100,25));
		combo.setPreferredSize(new Dimension(100,25));
		combo.setMinimumSize(new Dimension(100,25));
		combo.setMaximumRowCount(combo.getItemCount());
		combo.setToolTipText(GuiBuilder.fromContext(context).getString("Command."+name+".TipText"));
		
		String actionName = GuiBuilder.fromContext(context).getString("Command."+name+".Action");
		if (actionName == null)
			throw new MissingResourceException("Command "+name+" not found",null,name);
		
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
