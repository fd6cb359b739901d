package com.alvozo.util;

import com.alvozo.ui.GuiBuilder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filter of the Open and Save markup dialogs for *.xms markup files.
 */
public class XMSFilter extends FileFilter {
	private String description;

	public XMSFilter(GuiBuilder strings) {
		description = strings.getStringOrDefault("Dialog.FileFilter.XMS", "XMS Markup Files (*.xms)");
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xms");
	}

	public String getDescription() {
		return description;
	}
}
