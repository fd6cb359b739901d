/*
 * Shows annotation text in a small read-only, word-wrapping dialog opened at a given screen point,
 * with the text area inside a scroll pane inside a fixed-size panel.
 */
package com.alvozo.doc2d.layer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class AnnotationDialog extends JDialog {

    JPanel panel;

    BorderLayout layout;

    JScrollPane scrollPane;

    JTextArea textArea;

    private final AnnotationTool owner;

    public AnnotationDialog(AnnotationTool owner, Frame parent, String title, String text, int x, int y) {
	super(parent, title);
	this.owner = owner;
	panel = new JPanel();
	layout = new BorderLayout();
	scrollPane = new JScrollPane();
	textArea = new JTextArea();
	setLocation(x, y);
	// Any exception while assembling the dialog is only printed, and the dialog is kept as far as
	// it was built.
	try {
	    buildLayout();
	    textArea.setText(text);
	    // Packing last sizes the window from the 150 by 150 preferred size that buildLayout gives
	    // the panel.
	    pack();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void buildLayout() throws Exception {
	panel.setLayout(layout);
	panel.setPreferredSize(new Dimension(150, 150));
	textArea.setBackground(new Color(255, 255, 200));
	textArea.setEditable(false);
	textArea.setFont(new Font("SansSerif", 0, 12));
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	getContentPane().add(panel);
	panel.add(scrollPane, BorderLayout.CENTER);
	scrollPane.getViewport().add(textArea, null);
    }
}
