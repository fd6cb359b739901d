package com.alvozo.ui;

import com.alvozo.markup.SelectionPropertyBridge;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Deferred binding of components to actions: a component built before its
 * action is registered is kept here and bound once the action exists.
 */
public class ActionBindingList {

	private LinkedList bindings = new LinkedList();

	/**
	 * Keeps a component for binding to the named action.
	 * 
	 * @param name the action name
	 * @param component the component that triggers the action
	 * @param listener follows the property changes of the action
	 */
	public void bind(String name, JComponent component, PropertyChangeListener listener) {
		bindings.add(new ComponentBinding(name, component, listener));
	}

	/**
	 * Keeps a component for binding to the named action, which also listens to
	 * the property changes of the mapping.
	 */
	public void bind(String name, JComponent component, PropertyChangeListener listener,
			SelectionPropertyBridge mapping) {
		bindings.add(new ComponentBinding(name, component, listener, mapping));
	}

	/**
	 * Binds each kept component whose action is now registered in the builder.
	 * Components whose action is still missing are kept.
	 */
	public void bindActions(GuiBuilder builder) {
		Iterator it = bindings.iterator();
		while (it.hasNext()) {
			ComponentBinding binding = (ComponentBinding)it.next();
			Action action = builder.getAction(binding.name);
			if (action == null) {
				continue;
			}
			if (binding.component instanceof AbstractButton) {
				((AbstractButton)binding.component).addActionListener(action);
			} else if (binding.component instanceof JComboBox) {
				((JComboBox)binding.component).addActionListener(action);
			} else if (binding.component instanceof JTextField) {
				((JTextField)binding.component).addActionListener(action);
			}
			if (binding.mapping != null && action instanceof PropertyChangeListener) {
				binding.mapping.addPropertyChangeListener((PropertyChangeListener)action);
			}
			action.addPropertyChangeListener(binding.listener);
			if (!(binding.component instanceof JLabel)) {
				binding.component.setEnabled(action.isEnabled());
			}
			it.remove();
		}
	}
}
