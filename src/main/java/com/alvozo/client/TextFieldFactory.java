/*
 * Builds the small centered text field that PageNumberFieldUpdater drives, reading its action name
 * and tooltip from GuiBuilder strings keyed by the component name. The field starts disabled. If
 * the action table already holds the Action, the field fires it, and an updater listening to that
 * Action keeps the field's text and enabled state in step. Otherwise the field and updater are
 * handed to the actionBinder.
 */
package com.alvozo.client;

import com.alvozo.ui.ComponentBuilder;
import com.alvozo.ui.GuiBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Action;
import javax.swing.JTextField;

class TextFieldFactory implements ComponentBuilder {
	public Component buildComponent(Map context, Map actionTable, String name) {
		JTextField textField = new JTextField(6);

		textField.setMaximumSize(new Dimension(40,25));
		textField.setPreferredSize(new Dimension(40,25));
		textField.setMinimumSize(new Dimension(40,25));
		textField.setEditable(true);
		textField.setBackground(Color.white);
		textField.setHorizontalAlignment(JTextField.CENTER);
		textField.setEnabled(false);
		
		String actionName = GuiBuilder.fromContext(context).getString("Command."+name+".Action");
		if (actionName == null)
			throw new MissingResourceException("Command "+name+" not found",null,name);
			
		textField.setActionCommand(actionName);
		
		Action action = (Action)actionTable.get(actionName);
		
		if (action != null) {
			textField.addActionListener(action);
			action.addPropertyChangeListener(new PageNumberFieldUpdater(textField));
			textField.setEnabled(action.isEnabled());
		}
		else {
			((GuiBuilder)context.get("GUIBuilder")).actionBinder.bind(
									actionName,textField, new PageNumberFieldUpdater(textField));
		}
		// The tooltip is set last, so a missing action string aborts before it is read.
		textField.setToolTipText(GuiBuilder.fromContext(context).getString("Command."+name+".TipText"));
		return textField;
	}
}
