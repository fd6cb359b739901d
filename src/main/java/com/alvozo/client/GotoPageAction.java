/*
 * Handles page selection from the toolbar's page-number field. A GotoPage command only focuses and
 * selects that field. A command fired by the field itself parses the typed number, checks it
 * against the active panel's page count and moves there, then notifies the view with SelectPage.
 * Bad input beeps and shows a localized warning.
 */
package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
	action to respond to the selection of a specific page.
*/
class GotoPageAction extends ViewPanelAction {
	GuiBuilder strings;
	
	public GotoPageAction(ViewCafe cafe, GuiBuilder strings,ToolManager tm) {
		super(cafe,tm);
		this.strings = strings;
	}
	
	protected void setActiveViewPanel(ViewPanel vp) {
		super.setActiveViewPanel(vp);
		if(vp == null) {
			setEnabled(false);
		} else {
			setEnabled(vp.isMultiPage());
		}
	}
		
	public void actionPerformed(ActionEvent e) {
		commitSelection();
		String errorTitle = strings.getStringOrDefault("Warning.Title","Warning");		
		activeViewPanel.requestFocus();
		if(e.getActionCommand().equals("GotoPage")) {
			Component c = cafe.toolbar.findToolComponent("GotoPage");
			if(c instanceof JTextField) {
				JTextField jc = (JTextField)c;
				jc.requestFocus();
				jc.selectAll();
				return;
			}
		} 
		// Past this point the number must come from the text field that fired the event; other
		// sources are ignored.
		if(!(e.getSource() instanceof JTextField)) { return; }
		JTextField tf = (JTextField)e.getSource();
		// An UpdatePageNumberOnly command stops here without reading the field.
		if(e.getActionCommand().equals("UpdatePageNumberOnly")) {
				return;
		}
		Integer pgNum;
		try {
			pgNum = new Integer(tf.getText());
		} catch(NumberFormatException e1) {
			Toolkit.getDefaultToolkit().beep();
			String newPgNum = strings.getStringOrDefault("Error.PageNumberDigital","Page number is invalid.");
			
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(cafe),newPgNum,errorTitle,JOptionPane.WARNING_MESSAGE);
			return;
		}
		int pgNo = pgNum.intValue();
		// Valid numbers run from 1 to the page count; with 12 pages, entering 0 or 13 warns with
		// the message followed by " 12".
		if (pgNo < 1 || pgNo > activeViewPanel.getPageCount()) {
			Toolkit.getDefaultToolkit().beep();
			String newPgNum = strings.getStringOrDefault("Error.PageNumber","Enter a page number between 1 and");
			newPgNum+=" "+activeViewPanel.getPageCount();
			
			JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(cafe),newPgNum,errorTitle,JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Asking for page 1 while the view's size is 1, or for the last page while size equals the
		// page count, only beeps and does not move the panel.
		if (pgNo == 1 && ((Attributed)view).getSize() == 1) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (pgNo == activeViewPanel.getPageCount() && ((Attributed)view).getSize() == activeViewPanel.getPageCount()) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		activeViewPanel.goToPage(pgNo);
		notifyView("SelectPage",""+pgNo);
	}
}
