package com.alvozo.util;

import com.alvozo.ui.GuiBuilder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of the Open and Save markup dialogs for *.svg markup files.
 */
public class SVGFilter extends FileFilter {
	private String description;

	public SVGFilter(GuiBuilder strings) {
		description = strings.getStringOrDefault("Dialog.FileFilter.SVG", "SVG Markup Files (*.svg)");
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".svg");
	}

	public String getDescription() {
		return description;
	}
}
