package com.alvozo.ui;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JColorChooser;

/**
 * The colour palette of the viewer: 24 fixed colours and 6 custom colours
 * that the user defines. Colours are picked through the ColorChooserDialog.
 */
public class ColorChooser {

	/** The fixed colours, in rows of 6 */
	static final Color[] PALETTE = {
		new Color(0, 0, 0), new Color(128, 128, 128), new Color(128, 0, 0),
		new Color(128, 128, 0), new Color(0, 128, 0), new Color(0, 128, 128),
		new Color(0, 0, 128), new Color(128, 0, 128), new Color(128, 128, 64),
		new Color(0, 64, 64), new Color(0, 128, 255), new Color(0, 64, 128),
		new Color(255, 255, 255), new Color(192, 192, 192), new Color(255, 0, 0),
		new Color(255, 255, 0), new Color(0, 255, 0), new Color(0, 255, 255),
		new Color(0, 0, 255), new Color(255, 0, 255), new Color(255, 255, 128),
		new Color(0, 255, 128), new Color(128, 255, 255), new Color(128, 128, 255)};

	/** The number of custom colours */
	static final int CUSTOM_COUNT = 6;

	GuiBuilder builder;

	private Color[] customColors;

	/** The listeners told of custom colour changes */
	private Vector customSwatches;

	private ColorChooserDialog dialog;

	public ColorChooser(GuiBuilder builder) {
		this.builder = builder;
		customColors = new Color[CUSTOM_COUNT];
		for (int i = 0; i < CUSTOM_COUNT; i++) {
			customColors[i] = Color.white;
		}
		customSwatches = new Vector();
		dialog = null;
	}

	/**
	 * Lets the user pick a colour in the colour dialog, shown above the anchor.
	 * 
	 * @return the colour picked, or the given colour if the dialog was cancelled
	 */
	public Color chooseColor(Component anchor, Color color) {
		if (dialog == null) {
			dialog = new ColorChooserDialog(anchor, builder, this);
		}
		return dialog.pickColor(anchor, color);
	}

	public Color getPaletteColor(int index) {
		return PALETTE[index];
	}

	public Color getCustomColor(int index) {
		return customColors[index];
	}

	/**
	 * Sets a custom colour and tells the custom swatches.
	 */
	public void setCustomColor(int index, Color color) {
		customColors[index] = color;
		for (int i = 0; i < customSwatches.size(); i++) {
			((ColorChangeListener)customSwatches.get(i)).setColor(index, color);
		}
	}

	public void addCustomSwatch(ColorSwatch swatch) {
		customSwatches.add(swatch);
	}

	/**
	 * Lets the user define a colour starting from the given one.
	 * 
	 * @return the colour defined, or null if the user cancelled
	 */
	public Color deriveColor(ColorChooserDialog owner, Color color) {
		return JColorChooser.showDialog(owner, builder.getString("Dialog.ColorChooser.Title"), color);
	}
}
