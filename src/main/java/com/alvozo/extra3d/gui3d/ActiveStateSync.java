/*
 * Keeps the explorer and its toggle button in step with the "active" property. When that property
 * changes, free rotation, the button's selection and the explorer's interactive flag all take the
 * new value.
 */
package com.alvozo.extra3d.gui3d;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

class ActiveStateSync implements PropertyChangeListener{
	
	AbstractButton  toggleButton;
	private final ModelExplorerPanel explorer;
	
	public ActiveStateSync(ModelExplorerPanel explorer, AbstractButton toggleButton){
		this.explorer = explorer;
		this.toggleButton = toggleButton;
	}

	public void propertyChange(PropertyChangeEvent pe) {
		if (pe.getPropertyName().equals("active")){
			boolean active = ((Boolean)pe.getNewValue()).booleanValue();
			explorer.freeRotateEnabled = active;
			toggleButton.setSelected(active);
			// Bounds are recomputed only when the property turns on, and this happens before
			// interactive is set true.
			if(active){
				explorer.computeTotalBounds();
			}
			explorer.interactive  = active;
		}
	}
	
}
