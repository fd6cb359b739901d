/*
 * Builds a combo box offering three one-unit strokes: solid, dashed and dotted. It wires the combo
 * the same way the LineCap combo is wired, but through an IndexComboListener and a
 * ComboBoxEnabledListener. The tooltip and action name come from GuiBuilder strings keyed by the
 * component name. When no listener is registered yet, the actionBinder gets the combo and the
 * combo starts disabled.
 */
package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.markup.SelectionPropertyBridge;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.JComboBox;

class StrokeComboFactory implements ComponentBuilder {
	public Component buildComponent(Map context, Map actionTable, String name) {
		JComboBox combo = new JComboBox();
		StrokeCellRenderer renderer = new StrokeCellRenderer(this, combo);
		renderer.setPreferredSize(new Dimension(0,19));
		combo.setRenderer(renderer);

		combo.addItem(new BasicStroke(1.0f));
		// Dash array {6,3} draws 6 units then skips 3. The 0.0 miter limit is accepted only
		// because the join is JOIN_ROUND, since BasicStroke rejects limits below 1 for JOIN_MITER.
		combo.addItem(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,0.0f,
												new float[] {6.0f,3.0f},0.0f));
		// Dash array {1.5, 4.5} gives short marks with gaps three times as long, a dotted look.
		combo.addItem(new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,0.0f,
												new float[] {1.5f, 4.5f}, 0.0f));
		combo.setSelectedIndex(-1);
		combo.setMaximumSize(new Dimension(100,25));
		combo.setPreferredSize(new Dimension(100,25));
		combo.setMinimumSize(new Dimension(100,25));
		combo.setToolTipText(GuiBuilder.fromContext(context).getString("Command."+name+".TipText"));
		
		String actionName = GuiBuilder.fromContext(context).getString("Command."+name+".Action");
		if (actionName == null)
			throw new MissingResourceException("Command "+name+" not found",null,name);
		
		combo.setActionCommand(actionName);
		
		// look up the IndexComboListener registered for this action
		IndexComboListener listener = (IndexComboListener)actionTable.get(actionName);
		if (listener != null) {
			combo.addActionListener(listener);  // act on style changes
			
			// if registry is available, register the listener with it
			SelectionPropertyBridge registry = (SelectionPropertyBridge)context.get("MarkupManager");
			if (registry != null) registry.addPropertyChangeListener(listener);

			listener.addPropertyChangeListener(new ComboBoxEnabledListener(combo));
			combo.setEnabled(listener.isEnabled());
		}
		else {
			((GuiBuilder)context.get("GUIBuilder")).actionBinder.bind(
						actionName, combo, new ComboBoxEnabledListener(combo),
						(SelectionPropertyBridge)context.get("MarkupManager"));
			combo.setEnabled(false);
		}		
		return combo;
	}
}
