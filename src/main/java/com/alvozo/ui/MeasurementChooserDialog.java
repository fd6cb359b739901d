package com.alvozo.ui;

import com.alvozo.util.LocaleUtility;
import com.alvozo.util.Measurement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This dialog prompts the user for a size in a variety of units.
 */
public class MeasurementChooserDialog extends JDialog {
	private GuiBuilder resources;
	private Measurement measurement;
	private JTextField sizeField;
	private JComboBox unitsBox;

	/**
	 * Creates a modal dialog placed at the given component.
	 */
	public MeasurementChooserDialog(Component parent, GuiBuilder which) {
		super(JOptionPane.getFrameForComponent(parent), true);
		resources = which;
		buildLayout(parent);
		pack();
	}

	/**
	 * Shows the dialog and allows the user to specify a size. The returned
	 * measurement is the most recent one chosen by the user.
	 */
	public Measurement choose(Measurement m) {
		this.measurement = m;
		showMeasurement();
		show();
		return this.measurement;
	}

	/**
	 * Builds and lays out the user interface.
	 */
	private void buildLayout(Component parent) {
		// Lay out the fields
		JPanel fieldPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		fieldPanel.setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);

		// Label
		JLabel sizeLabel = new JLabel();
		sizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		sizeLabel.setText(resources
				.getString("Dialog.MeasurementChooser.Size.Label"));
		gridbag.setConstraints(sizeLabel, c);
		fieldPanel.add(sizeLabel);

		// Editable text field
		sizeField = new JTextField();
		sizeField.setPreferredSize(new Dimension(50, 25));
		gridbag.setConstraints(sizeField, c);
		fieldPanel.add(sizeField);

		// Units chooser
		unitsBox = new JComboBox();
		unitsBox.setPreferredSize(new Dimension(75, 25));
		unitsBox.addItem(resources
				.getString("Dialog.MeasurementChooser.Millimeters.Item"));
		unitsBox.addItem(resources
				.getString("Dialog.MeasurementChooser.Inches.Item"));
		unitsBox.addItem(resources
				.getString("Dialog.MeasurementChooser.Points.Item"));
		unitsBox.addItem(resources
				.getString("Dialog.MeasurementChooser.Pixels.Item"));
		if (LocaleUtility.isMetric(Locale.getDefault()))
			unitsBox.setSelectedIndex(0);
		else
			unitsBox.setSelectedIndex(1);
		gridbag.setConstraints(unitsBox, c);
		fieldPanel.add(unitsBox);

		// Layout and add the buttons
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton();
		okButton.setPreferredSize(new Dimension(80, 25));
		okButton.setText(resources.getString("Dialog.Button.OK"));
		okButton.addActionListener(new MeasurementChooserOkListener(this));
		buttonPanel.add(okButton);

		JButton cancelButton = new JButton();
		cancelButton.setPreferredSize(new Dimension(80, 25));
		cancelButton.setText(resources.getString("Dialog.Button.Cancel"));
		cancelButton.addActionListener(new MeasurementChooserCancelListener(this));
		buttonPanel.add(cancelButton);

		JButton helpButton = new JButton();
		helpButton.setPreferredSize(new Dimension(80, 25));
		helpButton.setText(resources.getStringOrDefault("Dialog.Button.Help",
				"Help..."));
		helpButton.addActionListener(new MeasurementChooserHelpListener(this));
		buttonPanel.add(helpButton);

		// Add the panels to the content pane.
		JRootPane root = getRootPane();
		root.getContentPane().add(fieldPanel, BorderLayout.NORTH);
		root.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		root.setDefaultButton(okButton);

		setTitle(resources.getString("Dialog.MeasurementChooser.Title"));
		this.addKeyListener(new SelectSizeKeyListener(this));
		setResizable(false);
		if (parent != null) {
			setLocation(parent.getLocationOnScreen());
		}
	}

	/**
	 * Shows the given measurement to the user.
	 */
	private void showMeasurement() {
		if (measurement != null) {
			sizeField.setText(Float.toString(measurement.getValue()));
			unitsBox.setSelectedIndex(measurement.getUnits());
		}
	}

	/**
	 * Invoked when the user presses the "OK" button.
	 */
	private void onOk(ActionEvent e) {
		try {
			float f = Float.parseFloat(sizeField.getText());
			if (f <= 0)
				throw new NumberFormatException();
			int units = unitsBox.getSelectedIndex();
			measurement = new Measurement(f, units);
			hide();
		} catch (NumberFormatException ex) {
			ErrorDialog.showSimpleError(this, resources,
					"MeasurementChooser");
		}
	}

	/**
	 * Invoked when the user presses the "Cancel" button.
	 */
	private void onCancel(ActionEvent e) {
		hide();
	}

	/** This method is invoked when the user presses the "Help" button.
	 */
	private void onHelp( java.awt.event.ActionEvent event ) {
		// Display help for this dialog
		resources.getCommandHandler().runCommand( "Dialog_SelectSize" );
	}

	static void doOk(MeasurementChooserDialog dialog, ActionEvent event) {
		dialog.onOk(event);
	}

	static void doCancel(MeasurementChooserDialog dialog, ActionEvent event) {
		dialog.onCancel(event);
	}

	static void doHelp(MeasurementChooserDialog dialog, ActionEvent event) {
		dialog.onHelp(event);
	}

	static GuiBuilder getResources(MeasurementChooserDialog dialog) {
		return dialog.resources;
	}
}
