package com.alvozo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

/** Synchronizes the state of an AbstractButton with an attached Action state.
*/

class ButtonStateSync implements PropertyChangeListener
{
	AbstractButton button;

	/** Constructor for ButtonStateSync. */
	public ButtonStateSync(AbstractButton button)
	{
		this.button = button;
	}

	/** Synchronize the state (enabled, selected, toggled active). */
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		if (prop.equals("enabled"))
		{
			Boolean value = (Boolean)e.getNewValue();
			// a disabled button is also deselected
			if (!value.booleanValue())
				button.setSelected(value.booleanValue());
			button.setEnabled(value.booleanValue());
		}
		else if (prop.equals("selected"))
		{
			Boolean value = (Boolean)e.getNewValue();
			button.setSelected(value.booleanValue());
		}
		else if (prop.equals("active"))
		{
			Boolean value = (Boolean)e.getNewValue();
			button.setSelected(value.booleanValue());
		}
		button.firePropertyChange("toggle", false, true);
	}
}
