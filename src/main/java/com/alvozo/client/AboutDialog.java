/*
 * Builds a modal About box with the product label and version, a System Info button and an OK
 * button, taking every text from the GuiBuilder strings with an English fallback. Each listener
 * object is given this dialog. The handler methods at the end either dispose of the dialog or open
 * the system information dialog.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.JREAware;
import com.alvozo.util.Version;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About box: the product and its version, with a button that lists the system information.
 */
class AboutDialog extends JDialog {
	GuiBuilder strings;

	AboutDialog(Frame owner, GuiBuilder strings) {
		// The dialog is modal, so a caller's setVisible(true) blocks until the dialog is disposed.
		super(owner, true);
		this.strings = strings;
		setTitle(strings.getStringOrDefault("Dialog.About.Title", "About"));
		JLabel product = new JLabel(strings.getStringOrDefault("Dialog.About.Product", "Acme DocViewer")
				+ " " + Version.getVersion(), JLabel.CENTER);
		product.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
		JButton systemButton = new JButton(strings.getStringOrDefault("Dialog.About.SystemInfo", "System Info..."));
		systemButton.addActionListener(new FirstActionListener(this));
		JButton closeButton = new JButton(strings.getStringOrDefault("Dialog.Button.OK", "OK"));
		closeButton.addActionListener(new SecondActionListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(systemButton);
		buttons.add(closeButton);
		getContentPane().add(product, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The close box does nothing by itself, and closing is left to the window listener added
		// next.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new ClosingDelegate(this));
		// The dialog is packed before it is placed, so its final size is known when it is
		// positioned relative to the owner.
		pack();
		JREAware.setLocationRelativeTo(this, owner);
	}

	void showSystemProperties(ActionEvent e) {
		// The system information dialog is owned by this dialog and uses the same strings.
		new SystemInfoDialog(this, strings).setVisible(true);
	}

	void onClosePressed(ActionEvent e) {
		dispose();
	}

	void onWindowClosing(WindowEvent e) {
		dispose();
	}
}
