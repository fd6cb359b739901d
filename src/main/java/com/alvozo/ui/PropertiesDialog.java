package com.alvozo.ui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Non-modal dialog that shows a single properties component.
 */
public class PropertiesDialog extends JDialog {
	private GuiBuilder resources;
	private JPanel contentPanel;

	public PropertiesDialog(Frame frame, GuiBuilder resources) {
		super(frame, false);

		contentPanel = new JPanel();
		this.resources = resources;

		buildLayout();
		pack();
	}

	/** Build the GUI. */
	private void buildLayout() {
		String titleString = "Properties";
		titleString = this.resources.getStringOrDefault(
				"Dialog.Properties.Title", titleString);
		this.setTitle(titleString);

		getContentPane().add(contentPanel);
	}

	/**
	 * Replaces the shown component with the given one.
	 */
	public void showComponent(Component comp) {
		contentPanel.removeAll();
		contentPanel.add(comp);
		pack();
	}

}
