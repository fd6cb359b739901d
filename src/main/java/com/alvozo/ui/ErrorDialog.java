/*
 * Reports an error as a modal dialog with a message line and a hidden, expandable text area that
 * holds the exception's stack trace. reportError first sends an "ErrorMessage" notification
 * through the view. Unless the ShowErrorDialogs resource is "false", it then starts an
 * ErrorThread. showError builds the title, message and trace text and shows the dialog. Both take
 * their text from resource keys derived from the error code, falling back to a generic title and
 * to the code itself. showSimpleError skips the trace and uses a standard warning box.
 */
package com.alvozo.ui;

import com.alvozo.client.ViewCafe;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorDialog extends JDialog
{
	ViewCafe view;
	GuiBuilder resources;

	JPanel contentPanel = new JPanel();
	BorderLayout contentLayout = new BorderLayout();

	JTextArea detailsArea = new JTextArea();
	JScrollPane detailsScroll = new JScrollPane();

	JPanel topPanel = new JPanel();
	BorderLayout topLayout = new BorderLayout();

	Box messageBox;
	Component messageStrut;

	JLabel messageLabel = new JLabel();
	Component labelStrut;

	JButton detailsButton = new JButton();
	Component detailsStrut;

	Box buttonBox;
	Component buttonStrut;

	Box okBox;
	Component okStrut;

	JButton okButton = new JButton();
	Component buttonSpacer;

	public ErrorDialog(Frame frame, ViewCafe view, String title, String message, String details)
	{
		super(frame, title, true);
		this.view = view;
		// buildUi reads its labels from this, so it must be assigned before buildUi runs.
		resources = view.guiBuilder;

		try
		{
			buildUi();
			messageLabel.setText(message);
			detailsArea.setText(details);
			// The collapsed size; toggleDetails switches between this and the taller expanded
			// size.
			setSize(350, 125);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void showError(Component parent, ViewCafe view, String errorCode, Exception exception)
	{
		Frame frame = JOptionPane.getFrameForComponent(parent);
		// For the code "Save" this looks up "Error.Save.Title" and falls back to the generic
		// "Error.Title" text.
		String title = view.guiBuilder.getStringOrDefault("Error." + errorCode + ".Title", view.guiBuilder.getString("Error.Title"));
		// The message falls back to the raw code, for example "Save", when there is no
		// "Error.Save" entry.
		String message = view.guiBuilder.getStringOrDefault("Error." + errorCode, errorCode);
		StringWriter st = new StringWriter();
		PrintWriter pw = new PrintWriter(st);
		// The trace goes into the string used for the details area, and the next line also prints
		// it to standard error.
		exception.printStackTrace(pw);
		exception.printStackTrace();
		// Flushes so the StringWriter holds the complete trace before it is read.
		pw.flush();
		String away = st.toString();
		ErrorDialog ed = new ErrorDialog(frame, view, title, message, away);
		JREAware.setLocationRelativeTo(ed, parent);
		// The dialog is modal, so this blocks the calling thread until the dialog is closed.
		ed.show();
	}

	public static void reportError(Component parent, ViewCafe view, String errorCode, Exception exception)
	{
		// Notifies are forced on just for this message, then restored to their previous state.
		boolean prev = view.enableNotifies(true);
		view.notify("ErrorMessage", errorCode);
		view.enableNotifies(prev);
		try
		{
			// Only the exact value "false" suppresses the dialog; if the lookup throws, the
			// exception is ignored and the dialog is still shown.
			if (view.guiBuilder.getStringOrDefault("ShowErrorDialogs", "true").equals("false"))
			{
				exception.printStackTrace();
				return;
			}
		}
		catch (Exception ex)
		{
		}
		// Showing happens on a separate thread, so this method returns without waiting.
		new ErrorThread(parent, view, errorCode, exception).start();
	}

	void buildUi() throws Exception
	{
		messageBox = Box.createVerticalBox();
		messageStrut = Box.createVerticalStrut(8);
		labelStrut = Box.createHorizontalStrut(34);
		detailsStrut = Box.createHorizontalStrut(31);
		buttonBox = Box.createHorizontalBox();
		buttonStrut = Box.createHorizontalStrut(13);
		okBox = Box.createVerticalBox();
		okStrut = Box.createVerticalStrut(8);
		buttonSpacer = Box.createVerticalStrut(8);

		contentPanel.setLayout(contentLayout);
		detailsArea.setWrapStyleWord(true);
		topPanel.setLayout(topLayout);
		topPanel.setMaximumSize(new Dimension(300, 125));
		messageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		detailsButton.setAlignmentX((float) 1.0);
		detailsButton.setAlignmentY((float) 1.0);
		detailsButton.setText(resources.getString("Error.Details"));
		detailsButton.addActionListener(new FirstActionListener(this));
		okButton.setAlignmentX((float) 1.0);
		okButton.setAlignmentY((float) 1.0);
		okButton.setMaximumSize(new Dimension(73, 27));
		okButton.setMinimumSize(new Dimension(73, 27));
		okButton.setText(resources.getString("Error.Ok"));
		okButton.addActionListener(new SecondActionListener(this));

		getContentPane().add(contentPanel);
		contentPanel.add(detailsScroll, BorderLayout.CENTER);
		contentPanel.add(topPanel, BorderLayout.NORTH);
		topPanel.add(messageBox, BorderLayout.CENTER);
		messageBox.add(messageStrut, null);
		messageBox.add(buttonBox, null);
		messageBox.add(buttonSpacer, null);
		buttonBox.add(detailsStrut, null);
		buttonBox.add(messageLabel, null);
		buttonBox.add(labelStrut, null);
		buttonBox.add(okBox, null);
		okBox.add(okButton, null);
		okBox.add(okStrut, null);
		okBox.add(detailsButton, null);
		buttonBox.add(buttonStrut, null);
		detailsScroll.getViewport().add(detailsArea, null);
		// The details start hidden; toggleDetails reveals them.
		detailsScroll.setVisible(false);
	}

	void toggleDetails(ActionEvent e)
	{
		// Flips visibility and resizes to match: going from hidden to shown raises the height from
		// 125 to 300.
		boolean isVisible = !detailsScroll.isVisible();
		detailsScroll.setVisible(isVisible);

		if (isVisible)
			setSize(350, 300);
		else
			setSize(350, 125);
		// Lays out the content again after the size and visibility change, so the details area
		// gets its space.
		validate();
	}

	void close(ActionEvent e)
	{
		dispose();
	}

	public static void showSimpleError(Component parent, GuiBuilder app, String message)
	{
		Frame frame = JOptionPane.getFrameForComponent(parent);
		String title = app.getStringOrDefault("Error." + message + ".Title", app.getString("Error.Title"));
		String desc = app.getStringOrDefault("Error." + message, message);
		// Uses the same key fallback as showError, with no trace and no details button.
		JOptionPane.showMessageDialog(frame, desc, title, JOptionPane.WARNING_MESSAGE);
	}
}
