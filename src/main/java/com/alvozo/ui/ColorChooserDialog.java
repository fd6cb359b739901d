/*
 * Presents a modal grid of 24 fixed palette colors and 6 custom colors taken from a shared
 * ColorChooser, and returns the chosen color. pickColor records the incoming color, snapshots the
 * custom colors and then blocks on setVisible until a button handler hides the dialog. It returns
 * whatever selectedColor holds at that point. Swatches report picks through the ColorTarget
 * methods, which update selectedColor and the highlight, while custom-color edits go straight to
 * the palette. Package-level static forwards let the button listeners reach the private handlers.
 */
package com.alvozo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ColorChooserDialog extends JDialog implements ColorTarget
{
	private GuiBuilder app;
	ColorChooser palette;

	private Color selectedColor;
	/**
	 * The color passed to the latest pickColor, which accept restores as the result.
	 */
	private Color initialColor;
	private JPanel swatchPanel;
	/**
	 * Snapshot of the six custom colors, taken on each pickColor and used by accept to undo edits.
	 */
	private Color[] originalColors;

	JButton okButton;
	JButton cancelButton;
	JButton helpButton;

	public ColorChooserDialog(Component parent, GuiBuilder app, ColorChooser palette)
	{
		// The second argument makes the dialog modal, which is what lets pickColor block.
		super(JOptionPane.getFrameForComponent(parent), true);
		this.app = app;
		this.palette = palette;

		buildUi();
	}

	public Color pickColor(Component dialogAnchor, Color color)
	{
		initialColor = color;
		setFillColor(color);

		if (dialogAnchor != null)
		{
			Point pos = dialogAnchor.getLocationOnScreen();
			// Places the dialog's bottom edge on the anchor's top edge: an anchor at (100, 400)
			// with a dialog 200 pixels tall puts the dialog at (100, 200).
			setLocation(new Point((int) pos.getX(), (int) (pos.getY() - getHeight())));
		}

		originalColors = new Color[6];
		for (int i = 0; i < 6; i++)
			originalColors[i] = palette.getCustomColor(i);

		// Blocks until a handler hides the dialog.
		setVisible(true);
		return selectedColor;
	}

	private void buildUi()
	{
		addKeyListener(new ColorChooserKeyAdapter(this));

		swatchPanel = new JPanel();
		GridBagLayout layoutManager = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		swatchPanel.setLayout(layoutManager);
		constraints.insets = new Insets(2, 2, 2, 2);

		new ButtonGroup();
		ColorSwatch swatch;

		for (int i = 0; i < 24; i++)
		{
			swatch = new ColorSwatch(i, palette.getPaletteColor(i), 20, this, false);

			// Every sixth swatch ends its row (i = 5, 11, 17, 23), which gives four rows of six.
			if ((i + 1) % 6 == 0)
				constraints.gridwidth = GridBagConstraints.REMAINDER;
			else
				constraints.gridwidth = 1;

			layoutManager.setConstraints(swatch, constraints);
			swatchPanel.add(swatch);
		}

		// A larger top inset separates the custom row from the palette rows.
		constraints.insets = new Insets(8, 2, 2, 2);

		for (int i = 0; i < 6; i++)
		{
			swatch = new ColorSwatch(i, palette.getCustomColor(i), 20, this, true);
			// The palette keeps the custom swatches so it can update them when a custom color
			// changes.
			palette.addCustomSwatch(swatch);

			if ((i + 1) % 6 == 0)
				constraints.gridwidth = GridBagConstraints.REMAINDER;
			else
				constraints.gridwidth = 1;

			layoutManager.setConstraints(swatch, constraints);
			swatchPanel.add(swatch);
		}

		constraints.insets = new Insets(2, 2, 2, 2);

		JPanel buttonBar = new JPanel();

		buttonBar.setLayout(new GridLayout(1, 0, 7, 7));

		okButton = new JButton();
		okButton.setText(app.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.addActionListener(new ProfileActionListener(this));

		cancelButton = new JButton();
		cancelButton.setText(app.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
		cancelButton.addActionListener(new ToggleActionListener(this));

		helpButton = new JButton();
		helpButton.setText(app.getStringOrDefault("Dialog.Button.Help", "Help..."));
		helpButton.addActionListener(new ColorChooserActionListener(this));

		buttonBar.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

		buttonBar.add(okButton);
		buttonBar.add(cancelButton);
		buttonBar.add(helpButton);

		getContentPane().add(swatchPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);

		setTitle(app.getString("Dialog.ColorChooser.Title"));
		setResizable(false);

		pack();
	}

	public void setFillColor(Color color)
	{
		selectedColor = color;
		refreshSwatches();
	}

	public void setBorderColor(Color color)
	{
		setFillColor(color);
	}

	public void setColorByName(String name)
	{

	}

	/**
	 * Delegates to the palette and passes this dialog as the target for the derived color.
	 */
	public Color deriveColor(Color source)
	{
		return palette.deriveColor(this, source);
	}

	public void setColorAt(int index, Color color)
	{
		palette.setCustomColor(index, color);
	}

	private void refreshSwatches()
	{
		// With no color selected, the highlights are left as they were.
		if (selectedColor == null)
			return;

		// 24 palette swatches followed by 6 custom swatches
		for (int i = 0; i < 30; i++)
		{
			// The cast relies on buildUi having added only swatches, in order, so indices 0 to 29
			// are all ColorSwatch.
			ColorSwatch sw = (ColorSwatch) swatchPanel.getComponent(i);

			sw.setHighlighted(sw.getColor().equals(selectedColor));
		}
	}

	private void cancel(ActionEvent e)
	{
		// Only hides the dialog, so selectedColor and any custom-color edits made while it was
		// open are kept.
		setVisible(false);
	}

	private void accept(ActionEvent e)
	{
		// Puts back the custom colors snapshotted by pickColor and resets the result to
		// initialColor, so pickColor returns the color it was given.
		for (int i = 0; i < 6; i++)
		{
			palette.setCustomColor(i, originalColors[i]);
		}
		selectedColor = initialColor;
		setVisible(false);
	}
	
	private void openHelp(ActionEvent e)
	{
		app.getCommandHandler().runCommand("Dialog_ColorChooser");
	}

	/**
	 * These static forwards let listener classes in the package call the private handlers.
	 */
	static void openHelpFrom(ColorChooserDialog dialog, ActionEvent e)
	{
		dialog.openHelp(e);
	}

	static void cancelFrom(ColorChooserDialog dialog, ActionEvent e)
	{
		dialog.cancel(e);
	}

	static void acceptFrom(ColorChooserDialog dialog, ActionEvent e)
	{
		dialog.accept(e);
	}

	static GuiBuilder getApp(ColorChooserDialog dialog)
	{
		return dialog.app;
	}
}
