/*
 * A modeless Find dialog that shows itself as soon as it is built. Find Next, Enter in the text
 * field and Close all go to actionPerformed. A TextFinder is kept between presses and reused while
 * the view, the text and the case option stay the same. Each search runs as a BooleanTask. A match
 * is highlighted from the finder's bounds and transform, and otherwise a message box reports that
 * nothing was found.
 */
package com.alvozo.client;

import com.alvozo.cache2.DocumentView;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Find dialog: looks for a text in the active view's document and highlights each match found.
 */
class FindDialog extends JDialog implements ActionListener {
	GuiBuilder strings;
	ViewContext views;
	JTextField textField = new JTextField(24);
	JCheckBox caseCheck;
	JButton findButton;
	JButton closeButton;
	TextFinder finder;

	FindDialog(Frame owner, GuiBuilder strings, ViewContext views) {
		// The dialog is modeless, so the viewer stays usable while it is open.
		super(owner, false);
		this.strings = strings;
		this.views = views;
		setTitle(strings.getStringOrDefault("Dialog.Find.Title", "Find"));
		caseCheck = new JCheckBox(strings.getStringOrDefault("Dialog.Find.MatchCase", "Match case"));
		findButton = new JButton(strings.getStringOrDefault("Dialog.Find.FindNext", "Find Next"));
		closeButton = new JButton(strings.getStringOrDefault("Dialog.Button.Close", "Close"));
		findButton.addActionListener(this);
		textField.addActionListener(this);
		closeButton.addActionListener(this);
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fields.add(new JLabel(strings.getStringOrDefault("Dialog.Find.Text", "Find what:")));
		fields.add(textField);
		fields.add(caseCheck);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(findButton);
		buttons.add(closeButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter anywhere in the dialog presses Find Next.
		getRootPane().setDefaultButton(findButton);
		pack();
		JREAware.setLocationRelativeTo(this, owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			dispose();
			return;
		}
		ViewPanel panel = views.getActiveView();
		String text = textField.getText();
		// With no active document, or with empty text, the press is ignored.
		if (panel == null || panel.getView() == null || text.length() == 0)
			return;
		DocumentView view = panel.getView();
		// The finder's text is compared with the typed text as typed when matching case, and
		// lowercased otherwise, so "Foo" without Match case compares as "foo". A different view, a
		// different text or a toggled case option starts a new finder.
		if (finder == null || finder.view != view || !finder.text.equals(caseCheck.isSelected() ? text : text.toLowerCase())
				|| finder.matchCase != caseCheck.isSelected())
			finder = new TextFinder(view, text, caseCheck.isSelected());
		BooleanTask task = new BooleanTask(finder);
		task.start();
		// Only Boolean.TRUE counts as found, so a null or false result shows the not found
		// message.
		if (Boolean.TRUE.equals(task.get())) {
			new SelectionHighlighter(view, true).show(view, finder.bounds, finder.transform);
		}
		else {
			JOptionPane.showMessageDialog(this,
					strings.getStringOrDefault("Dialog.Find.NotFound", "The text was not found."), getTitle(),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
