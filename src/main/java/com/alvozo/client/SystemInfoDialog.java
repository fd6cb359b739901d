/*
 * Modal dialog showing a snapshot of the Java system properties as text sorted by name, with an OK
 * button. OK and the window close button both dispose the dialog.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lists the Java system properties, one "name = value" a line.
 */
class SystemInfoDialog extends JDialog {

	SystemInfoDialog(Dialog owner, GuiBuilder strings) {
		super(owner, true);
		setTitle(strings.getStringOrDefault("Dialog.SystemInfo.Title", "System Information"));
		// The properties are read once here; later changes are not reflected while the dialog is
		// open.
		JTextArea text = new JTextArea(listProperties(System.getProperties()));
		text.setEditable(false);
		JScrollPane scroll = new JScrollPane(text);
		// A fixed preferred size keeps pack from sizing the dialog to the full length of the text.
		scroll.setPreferredSize(new Dimension(480, 320));
		JButton okButton = new JButton(strings.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.addActionListener(new ActionForwarder(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing is routed through ClosingRelay to onWindowClosing, which disposes the dialog
		// just as OK does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new ClosingRelay(this));
		pack();
		JREAware.setLocationRelativeTo(this, owner);
	}

	/** Returns the properties sorted by name, one a line */
	static String listProperties(Properties props) {
		StringBuffer list = new StringBuffer();
		// TreeSet orders the names naturally, and each key is cast to String. For example, {b=2,
		// a=1} yields "a = 1\nb = 2\n". A value that is not a String makes getProperty return
		// null, which is appended as "null".
		for (Iterator i = new TreeSet(props.keySet()).iterator(); i.hasNext();) {
			String name = (String)i.next();
			list.append(name).append(" = ").append(props.getProperty(name)).append('\n');
		}
		return list.toString();
	}

	void onOkAction(ActionEvent evt) {
		dispose();
	}

	void onWindowClosing(WindowEvent e) {
		dispose();
	}
}
