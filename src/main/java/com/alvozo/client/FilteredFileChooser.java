package com.alvozo.client;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A file chooser that, once it is given a filter, offers only the files of that filter.
 */
public class FilteredFileChooser extends JFileChooser {
	public void setFileFilter(FileFilter filter) {
		if (filter != null && filter != getAcceptAllFileFilter())
			setAcceptAllFileFilterUsed(false);
		super.setFileFilter(filter);
	}
}
