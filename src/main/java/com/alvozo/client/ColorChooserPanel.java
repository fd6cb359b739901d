package com.alvozo.client;

import com.alvozo.markup.SelectionPropertyBridge;
import com.alvozo.ui.ColorChooser;
import com.alvozo.ui.GuiBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The inline colour palette of a tool panel: one colour button per palette colour,
 * each applying its colour through the colour action of the panel's command.
 */
public class ColorChooserPanel extends JPanel implements PropertyChangeListener {

	/** The number of colours of the palette */
	static final int PALETTE_SIZE = 24;

	/** The size of a colour button */
	static final int SWATCH_SIZE = 12;

	public ColorChooserPanel(Map actions, String id, GuiBuilder guiBuilder,
			SelectionPropertyBridge selectionManager, ColorChooser colorChooser, boolean toolBar3D) {
		super(new GridLayout(toolBar3D ? 1 : 2, 0, 1, 1));
		String action = guiBuilder.getString("Command." + id + ".Action");
		if (action == null)
			throw new MissingResourceException("Command " + id + " not found", null, id);
		String tip = guiBuilder.getString("Command." + id + ".TipText");
		ColorChangeAction colorAction = (ColorChangeAction)actions.get(action);
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < PALETTE_SIZE; i++) {
			Color color = colorChooser.getPaletteColor(i);
			BufferedImage image = new BufferedImage(SWATCH_SIZE, SWATCH_SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(color);
			g.fillRect(0, 0, SWATCH_SIZE, SWATCH_SIZE);
			g.dispose();
			ColorToggleButton swatch = new ColorToggleButton();
			swatch.setIcon(new ImageIcon(image));
			swatch.setColor(color);
			swatch.setActionCommand(action);
			swatch.setToolTipText(tip);
			if (colorAction != null)
				swatch.addActionListener(colorAction);
			group.add(swatch);
			add(swatch);
		}
		if (colorAction != null) {
			if (selectionManager != null)
				selectionManager.addPropertyChangeListener(colorAction);
			colorAction.addPropertyChangeListener(this);
			setEnabled(colorAction.isEnabled());
		}
		else {
			guiBuilder.actionBinder.bind(action, this, this, selectionManager);
			setEnabled(false);
		}
	}

	/** Enables or disables every colour button with the panel */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(enabled);
	}

	/** Follows the enabled state of the colour action */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("enabled"))
			setEnabled(((Boolean)e.getNewValue()).booleanValue());
	}
}
