/*
 * Shows a modal dialog that asks the user for a calibration length and its unit, and hands the
 * value back to the caller in inches. The layout is built lazily on the first show and reused
 * afterwards. Each show first fills in the initial value converted into the requested unit.
 * Because the dialog is modal, setVisible blocks until OK, Enter or Cancel hides it. The caller
 * then reads isCancelled and getResultInches.
 */
package com.alvozo.ui;

import com.alvozo.util.JREAware;
import com.alvozo.util.Status;
import com.alvozo.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CalibrationDialog extends JDialog implements ActionListener
{
	/**
	 * Length in inches; updateDisplay converts it into the requested unit for display.
	 */
	double initialValue;
	GuiBuilder app;

	/**
	 * Parsed in whatever unit is selected, not in inches; getResultInches does the conversion.
	 */
	double result;
	boolean cancelled;
	private boolean built;

	JComboBox unitBox;
	JTextField valueField;

	JButton okButton;
	JButton cancelButton;
	JButton helpButton;

	public CalibrationDialog(Frame parent, double initialValue, GuiBuilder app)
	{
		super(parent);
		this.initialValue = initialValue;
		this.app = app;

		built = false;
		unitBox = new JComboBox();
		valueField = new JTextField(6);
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();
	}

	/**
	 * The unit is an index into the combo items: 0 inch, 1 feet, 2 cm, 3 m. With -1 nothing is
	 * selected and the box is disabled.
	 */
	public void show(int unit)
	{
		try
		{
			if (!built)
			{
				buildUi();
				built = true;
			}
			updateDisplay(unit);
			// Set before showing so that closing the window without OK still reads as cancelled.
			cancelled = true;
			JREAware.setLocationRelativeTo(this, getParent());
			setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void buildUi()
	{
		setTitle(app.getStringOrDefault("Dialog.Calibration.Title", "Define calibrator"));
		addKeyListener(new CalibrationKeyAdapter(this));

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		panel.setLayout(new BorderLayout(7, 7));
		getContentPane().add(panel);

		// Enter in the field reaches the non-cancel branch of actionPerformed, so it acts like OK.
		valueField.addActionListener(this);

		unitBox.addItem(app.getStringOrDefault("Dialog.Units.inch", "in."));
		unitBox.addItem(app.getStringOrDefault("Dialog.Units.feet", "ft."));
		unitBox.addItem(app.getStringOrDefault("Dialog.Units.cm", "cm"));
		unitBox.addItem(app.getStringOrDefault("Dialog.Units.m", "m"));

		JPanel p1 = new JPanel();
		p1.add(valueField, BorderLayout.WEST);
		p1.add(unitBox, BorderLayout.EAST);

		okButton.setText(app.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.addActionListener(this);
		cancelButton.setText(app.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
		cancelButton.addActionListener(this);
		helpButton.setText(app.getStringOrDefault("Dialog.Button.Help", "Help..."));
		// Help has its own listener, so it never goes through the parsing branch below.
		helpButton.addActionListener(new CommandActionListener(this));

		JPanel p2 = new JPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
		p2.add(Box.createHorizontalGlue());
		p2.add(okButton);
		p2.add(Box.createRigidArea(new Dimension(7, 7)));
		p2.add(cancelButton);
		p2.add(Box.createRigidArea(new Dimension(7, 7)));
		p2.add(helpButton);

		panel.add(p1, BorderLayout.NORTH);
		panel.add(p2, BorderLayout.SOUTH);

		pack();
		// Modality makes setVisible(true) in show block until the dialog is hidden.
		setModal(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			cancelled = true;
			setVisible(false);
		}
		else
		{
			String value = valueField.getText();
			try
			{
				// Unparsable text only beeps; the dialog stays open and the old result is kept.
				result = Double.parseDouble(value);
				cancelled = false;
				setVisible(false);
			}
			catch (NumberFormatException ex)
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
		Status.update("Doc2D", 2, "");
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * For example, 30 cm gives 30 / 2.54 ≈ 11.81 in, and 2 m gives 200 / 2.54 ≈ 78.74 in. Index -1
	 * returns the value unchanged.
	 */
	public double getResultInches()
	{
		if (unitBox.getSelectedIndex() == 0)
			return result;
		else if (unitBox.getSelectedIndex() == 1)
			return result * 12.0;
		else if (unitBox.getSelectedIndex() == 2)
			return result / 2.54;
		else if (unitBox.getSelectedIndex() == 3)
			return 100.0 * result / 2.54;
		else
			return result;
	}

	/**
	 * For example, 24 in with unit 1 shows 2 ft. Units 0 and -1 keep the value in inches.
	 */
	private void updateDisplay(int initialUnit)
	{
		double value = initialValue;
		switch (initialUnit)
		{
			case 1:
				value = initialValue / 12.0;
				break;
			case 2:
				value = initialValue * 2.54;
				break;
			case 3:
				value = initialValue * 2.54 * 0.01;
				break;
		}
		valueField.setText(Utility.doubleToString(value, 4));
		// Puts the caret at the start so the leading digits show in the six-column field.
		valueField.setCaretPosition(0);
		unitBox.setSelectedIndex(initialUnit);
		unitBox.setEnabled(initialUnit > -1);
	}
	
	private void openHelp(ActionEvent e)
	{
		app.getCommandHandler().runCommand("Dialog_Calibration");
	}

	/**
	 * Gives code outside this class a static way to call the private openHelp.
	 */
	static void openHelpFrom(CalibrationDialog dialog, ActionEvent e)
	{
		dialog.openHelp(e);
	}
}
