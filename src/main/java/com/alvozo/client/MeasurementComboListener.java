package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.LineWidthDialog;
import com.alvozo.ui.ViewContext;
import com.alvozo.util.Measurement;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
*Handles combo box selections for markup measurement properties.
*/

class MeasurementComboListener extends ItemComboListener {
	private GuiBuilder settings;
	
	/** Creates an MeasurementComboListener that handles specified property.
	 *@param prop the name of the property to monitor.
	 *@param gb the gui builder used to create components.
	 */
	public MeasurementComboListener(String prop, GuiBuilder gb,ViewContext vc) {
		super(prop,vc);
		settings = gb;
	}

	
	public void actionPerformed(ActionEvent e) {
		LineWidthComboBox lwcb = (LineWidthComboBox)e.getSource();
		Object item = lwcb.getSelectedItem();
		//
		// check that item is not null then see if it is the
		// same as the one selected
		//
		if (item != null) {
			Measurement msrmnt = null;
			if (item instanceof String) {
				//
				// string selected - pop up dialog to add new
				// measurement as callback to this, if it succeeds
				// it adds Measurement and we reset combo selection
				// if not, we do nothing except reset to previous
				// value
				//
				LineWidthDialog pd = new LineWidthDialog((Component)e.getSource(),settings,lwcb);
				msrmnt = pd.chooseMeasurement();
				if (msrmnt == null) {
					lwcb.setSelectedItem(value);
					return;
				} else {
					lwcb.setUnit(msrmnt.getUnits());
					lwcb.setSelectedItem(msrmnt);
				}
			} else {
				msrmnt = (Measurement)item;
			}				
			if (!msrmnt.equals(value)) {
				//
				// new item - set value in property set
					//
				value = msrmnt;
				propertySet.setProperty(propertyName,value);
			}
		}
	}
}
