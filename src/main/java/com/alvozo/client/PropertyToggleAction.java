/*
 * Binds a toggle button to one Boolean property of whichever property set is current. A
 * "propertySetChanged" event moves the listener to the new set and reloads the state. An event for
 * the property itself updates the state. Both re-announce the state through "stateChanged".
 * Clicking writes the button's selection back to the set.
 */
package com.alvozo.client;

import com.alvozo.util.PropertySet;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

class PropertyToggleAction extends ViewPanelAction 
										 implements PropertyChangeListener 
{
	private String                                propertyName;
	private com.alvozo.util.PropertySet          propertySet;
	private Boolean                               state;

public PropertyToggleAction(String propertyName, com.alvozo.ui.ViewContext session)
	{
	// No tool manager is passed, and the action starts disabled until a property set arrives.
	super(session, null);
	this.propertyName = propertyName;
	setEnabled(false);
}
	public void propertyChange(java.beans.PropertyChangeEvent event){
		String propertyName = event.getPropertyName();
		if (propertyName.equals(this.propertyName)){
			// Assumes the property's values are Boolean.
			this.state = ((Boolean)event.getNewValue());
			firePropertyChange("stateChanged", null, this.state);
		} else if (propertyName.equals("propertySetChanged")){
			// Starts from false and disabled. The action is re-enabled only if the new set holds a
			// value for this property.
			this.state = Boolean.FALSE;
			setEnabled(false);
			if (this.propertySet != null){
				this.propertySet.removePropertyChangeListener(this);}
				this.propertySet = ((com.alvozo.util.PropertySet)event.getNewValue());
			if (this.propertySet != null) {
				this.propertySet.addPropertyChangeListener(this);
				Object propValue = this.propertySet.getProperty(this.propertyName);
				if (propValue != null) {
					// A conflicting value, for example when mixed selections disagree, leaves the
					// state false but still enables the toggle.
					if (propValue != com.alvozo.util.PropertySet.CONFLICT)
						this.state = ((Boolean)propValue);
					setEnabled(true);}}
			firePropertyChange("stateChanged", null, this.state);}}
public void actionPerformed(ActionEvent e) {
	Boolean newState = new Boolean(((JToggleButton)e.getSource()).isSelected());
	// Writes only on a real change. If the state is already TRUE and the button reads selected,
	// the set is untouched.
	if (!newState.equals(state)) {
		state = newState;
		propertySet.setProperty(propertyName, state);}
	// Returns focus to the active view after the click.
	super.focusView(viewPanelManager, activeViewPanel);
	}



}
