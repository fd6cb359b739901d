/*
 * Reacts to three property names from whatever it is attached to: a new active panel, an enabled
 * flag and a page change. The enabled flag is kept in fieldEnabled. Moving back to a multi-page
 * panel then restores that flag rather than enabling the field outright.
 */
package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.ui.ViewPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

/**
* PageNumberFieldUpdater listens for view panel changes and updates the
* associated JTextField representing the page number.
*/
class PageNumberFieldUpdater implements PropertyChangeListener {
	JTextField field;
	boolean    fieldEnabled;
	
	PageNumberFieldUpdater(JTextField field) {
		this.field = field;
		fieldEnabled = true;
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		
		// can't change page number on single page views
		if (propertyName.equals("activeViewPanelChanged")) {
            ViewPanel panel = (ViewPanel)evt.getNewValue();
            
            // Null or single-page panels always disable the field, whatever fieldEnabled holds.
            if (panel != null && panel.isMultiPage()) {
                updatePageNumber(panel);
                field.setEnabled(fieldEnabled);
            }
            else {
                field.setEnabled(false);
            }
		}

		if (propertyName.equals("enabled")) {
			fieldEnabled = ((Boolean)evt.getNewValue()).booleanValue();
			field.setEnabled(fieldEnabled);
		}
		
		if (propertyName.equals("changedPageNumber")) {
			updatePageNumber((ViewPanel)evt.getNewValue());
		}
	}
	
	void updatePageNumber(ViewPanel panel) {
		if (panel != null && panel.getView() != null && panel.getView() instanceof Attributed) {
			Attributed drawing = (Attributed)panel.getView();
			int     pageCount = drawing.getSize();
			// The text is the view's getSize() result, so a size of 12 shows "12".
			String 	pageNumber = Integer.toString(pageCount);
			
			// Listeners that read the action command while setText runs see UpdatePageNumberOnly;
			// afterwards the command is textBoxChanged.
			field.setActionCommand("UpdatePageNumberOnly");                       
			field.setText(pageNumber);
			field.setActionCommand("textBoxChanged");			
		}
		else
			field.setText("");
	}
}
