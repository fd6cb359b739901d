/*
 * Shows one annotation's description in a modal, word-wrapped text area and, on commit, writes the
 * edited text back into that annotation. The constructor only creates the widgets. Titles,
 * listeners, layout and modality are added by the first show call, so later calls only reload the
 * text. The annotation field is set only between show and close, so commit must run while the
 * dialog is open.
 */
package com.alvozo.ui;

import com.alvozo.markup.Annotation;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AnnotationDialog extends JDialog
{
	private GuiBuilder app;
	private Annotation annotation;
	/**
	 * Guards buildUi so components and listeners are added once; building again would attach
	 * duplicate listeners and panels.
	 */
	private boolean initialized;
	
	private JTextArea textArea;
	private JButton okButton;
	private JButton cancelButton;
	
	public AnnotationDialog(GuiBuilder app, Frame parent)
	{
		super(parent);
		this.app = app;
		initialized = false;
		textArea = new JTextArea();
		okButton = new JButton();
		cancelButton = new JButton();
	}
	
	public void show(Annotation annotation, boolean editable)
	{
		try
		{
			if (!initialized)
			{
				buildUi();
				initialized = true;
			}
			this.annotation = annotation;
			// A null description is shown as an empty string, so a later commit stores "" rather
			// than null for that annotation.
			textArea.setText(annotation.getDescription() == null ? "" : annotation.getDescription());
			textArea.setEnabled(editable);
			JREAware.setLocationRelativeTo(this, getParent());
			JREAware.requestFocusJRE(textArea);
			// Moves the caret to the end of the loaded text, so typing appends; with the text
			// "abc" the caret sits at offset 3.
			textArea.setCaretPosition(textArea.getText().length());
			// The dialog is made modal in buildUi, so this call blocks until commit or close hides
			// it.
			setVisible(true);
		}
		catch (Exception e)
		{
			// Any failure while building or showing is printed, and the dialog is not shown.
			e.printStackTrace();
		}
	}
	
	private void buildUi() throws Exception
	{
		setTitle(app.getStringOrDefault("Dialog.Annotation.Title", "Annotation"));
		
		okButton.setText(app.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.addActionListener(new PrimaryActionListener(this));
		okButton.setPreferredSize(new Dimension(85,27));
		
		cancelButton.setText(app.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
		cancelButton.addActionListener(new SecondaryActionListener(this));
		cancelButton.setPreferredSize(new Dimension(85,27));
		
		JPanel buttonBox = new JPanel(new FlowLayout());
		buttonBox.add(okButton);
		buttonBox.add(cancelButton);
		
		JPanel guideBox = new JPanel(new BorderLayout());
		guideBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 7));
		guideBox.add(buttonBox, BorderLayout.EAST);
		
		textArea.setBackground(new Color(255,255,200));
		textArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		
		JScrollPane textPane = new JScrollPane(textArea);
		textPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		textPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		JPanel textBox = new JPanel(new BorderLayout());
		textBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		textBox.add(textPane, BorderLayout.CENTER);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(textBox, BorderLayout.CENTER);
		getContentPane().add(guideBox, BorderLayout.SOUTH);
		
		addWindowListener(new DialogCloseAdapter(this));
		
		setSize(258,177);
		setResizable(true);
		// Modality has to be set before the first setVisible in show for that call to block.
		setModal(true);
	}
	
	void commit()
	{
		// Relies on the annotation set by show; close clears it, so commit must come before close.
		annotation.setDescription(textArea.getText());
		close();
	}
	
	public void close()
	{
		// Dropping the reference stops a later commit from writing into an annotation from an
		// earlier show.
		annotation = null;
		setVisible(false);
	}
}
