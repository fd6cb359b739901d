package com.alvozo.client;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
*  Encapsulates all interaction with the FilteredFileChooser
*  
*  keeps the directory passed to the last open call
*/
public class FileChooserDialog {
	FilteredFileChooser chooser;
	File  selectedDirectory;
	
	Component parent;
	
	public FileChooserDialog(Component parent, String title, FileFilter filter) {
		this.parent = parent;
		chooser = new FilteredFileChooser();
		
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		
		if (title != null) chooser.setDialogTitle(title);
		if (filter != null) chooser.setFileFilter(filter);

		selectedDirectory = null;
	}
	
	/**
	 * Shows the open dialog and returns the chosen file(s), or null
	 * when the selection is empty.
	 */
	
	public File[] openFiles(boolean multiSelection) {
		return openFilesIn(multiSelection, null);
	}
	
	public File[] openFilesIn(boolean multiSelection, File directory) {
		File[] fileList = null;
		
		if (directory != null) {
			selectedDirectory = directory;
		}

		if (directory != null) {
			chooser.setCurrentDirectory(directory);
		}

		if (multiSelection) 
			chooser.setMultiSelectionEnabled(true);
		
		if (!chooser.isVisible()) 
			chooser.setVisible(true );
		
		// put up the open dialog
		int returnVal = chooser.showOpenDialog(parent);
		chooser.setVisible(false);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (multiSelection) {
				fileList = chooser.getSelectedFiles();
			}
			else {
				fileList = new File[1];
				fileList[0] = chooser.getSelectedFile();
			}
			
			if (fileList.length == 0) {
				return null;
			}
			
			else {
				// parent directory of the last selected file
				File lastFile = fileList[fileList.length-1];
				String name = lastFile.getName();
				String path = lastFile.getPath().substring(0,lastFile.getPath().length()-name.length()-1);
				new File(path);
				chooser.setSelectedFile(null);
			}
		}
		return fileList; 
	}
}
