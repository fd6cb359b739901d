/*
 * Modal dialog that lists the original file name of each open view and keeps one true/false flag
 * per row in the selected array. The constructor builds the window and shows it; button listeners
 * and the list's mouse adapter are handed this dialog and call back into selectAll, deselectAll,
 * closeSelected, cancel or showHelp. Only closeSelected passes the flags to the ViewContext;
 * cancel closes without doing so.
 */
package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Select files to close
 */
public class CloseFilesDialog extends JDialog {
	/** localization information */
	GuiBuilder filesBox;
	/** the file list */
	ViewContext documents;
	/** the owning component */
	Component owner;
	/** the list of files */
	JList fileList;
	/** the selections */
	boolean selected[];
	
	/**
	 * Construct a CloseFilesDialog
	 *
	 * @param owner The component responsible for this dialog
	 * @param filesBox The localization information
	 * @param documents The open documents
	 */
	public CloseFilesDialog(Component owner, GuiBuilder filesBox, ViewContext documents) {
		// The dialog's parent is the frame that encloses the owner component, not the owner
		// itself.
		super(JOptionPane.getFrameForComponent(owner));
		
		this.owner = owner;
		this.filesBox = filesBox;
		this.documents = documents;
		
		// buildUi marks the dialog modal, so setVisible blocks until dispose is called. Any build
		// failure, including an empty localized mnemonic string, is only printed, and the
		// constructor still returns.
		try {
			buildUi();
			
			setVisible(true);
		}
		catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Load the GUI information
	 *
	 * @exception Exception The startup failed
	 */
	private void buildUi() throws Exception {
		setTitle(filesBox.getStringOrDefault("Dialog.CloseFiles.Title", "Close Files"));
		
		JButton allButton = new JButton(filesBox.getStringOrDefault("Dialog.CloseFiles.Buttton.All", "All"));
		JButton noneButton = new JButton(filesBox.getStringOrDefault("Dialog.CloseFiles.Buttton.None", "None"));
		JButton okButton = new JButton(filesBox.getStringOrDefault("Dialog.Button.OK", "OK"));
		JButton cancelButton = new JButton(filesBox.getStringOrDefault("Dialog.Button.Cancel", "Cancel"));
		JButton helpButton = new JButton(filesBox.getStringOrDefault("Dialog.Button.Help", "Help..."));
		
		allButton.setMnemonic('a');
		allButton.addActionListener(new CloseFilesDocumentsListener(this));
		noneButton.setMnemonic('n');
		noneButton.addActionListener(new CloseFilesDeselectAllListener(this));
		cancelButton.setMnemonic(filesBox.getStringOrDefault("Dialog.CancelBtn.Mnemonic", "c").charAt(0));
		cancelButton.addActionListener(new CloseFilesCancelListener(this));
		okButton.setMnemonic(filesBox.getStringOrDefault("Dialog.OKBtn.Mnemonic", "k").charAt(0));
		okButton.addActionListener(new CloseFilesCloseSelectedListener(this));
		helpButton.setMnemonic(filesBox.getStringOrDefault("Dialog.HelpBtn.Mnemonic", "h").charAt(0));
		helpButton.addActionListener(new CloseFilesHelpListener(this));
		
		JPanel southPanel = new JPanel(new BorderLayout());
		JPanel buttonRowPanel1 = new JPanel(new FlowLayout());
		JPanel buttonRowPanel2 = new JPanel(new FlowLayout());
		
		// All and None buttons appear only when several views can be chosen; for a
		// SingleViewManager every row starts selected instead.
		if(!(documents instanceof SingleViewManager)) {
			buttonRowPanel1.add(allButton);
			buttonRowPanel1.add(noneButton);
		}
		buttonRowPanel2.add(okButton);
		buttonRowPanel2.add(cancelButton);
		buttonRowPanel2.add(helpButton);
		southPanel.add(buttonRowPanel1, BorderLayout.WEST);
		southPanel.add(buttonRowPanel2, BorderLayout.EAST);
		
		// Row i, selected[i] and history entry i refer to the same view, so the flag array handed
		// to setFlags follows history order.
		int size = documents.getViewCount();
		String files[] = new String[size];
		
		selected = new boolean[size];
		
		LinkedList vector = documents.getHistory();
		
		for(int i = 0; i < size; i++) {
			// The shown name is the "OriginalFiles" property of each view's server event sink; the
			// history must hold at least getViewCount entries.
			files[i] = (String) ((ViewPanel) vector.get(i)).getServer().getEventSink().getProperties().get("OriginalFiles");
			
			if(documents instanceof SingleViewManager) {
				selected[i] = true;
			}
			else {
				selected[i] = false;
			}
		}
		
		fileList = new JList(files);
		// Clicks are handled by the mouse adapter, so the list's own selection is not the set of
		// files to close.
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList.setCellRenderer(new CloseFilesCellRenderer(this, filesBox));
		
		ListToggleMouseAdapter mouseAdapter = new ListToggleMouseAdapter(this);
		
		fileList.addMouseListener(mouseAdapter);
		
		JScrollPane scrollPane = new JScrollPane(fileList);
		
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		int width = 400;
		// Two extra rows of font height are allowed, then clamped to 158..350. For example, 5
		// files at 16 px give 112, raised to 158, giving 233 after the 75 below; 30 files give
		// 512, capped to 350, giving 425.
		int height = (size + 2) * fileList.getFontMetrics(fileList.getFont()).getHeight();
		
		if(height < 158) {
			height = 158;
		}
		else {
			height = Math.min(height, 350);
		}
		
		height += 75;
		
		setSize(width, height);
		
		// The resize listener receives the computed starting size.
		addComponentListener(new DialogResizeListener(this, this, width, height));
		JREAware.setLocationRelativeTo(this, getParent());
		setResizable(true);
		setModal(true);
	}
	
	/**
	 * Select all files
	 */
	void selectAll() {
		// The repaint makes the cell renderer redraw the changed flags.
		for(int i = 0; i < selected.length; i++) {
			selected[i] = true;
		}
		
		fileList.repaint();
	}
	
	/**
	 * Select no files
	 */
	void deselectAll() {
		for(int i = 0; i < selected.length; i++) {
			selected[i] = false;
		}
		
		fileList.repaint();
	}
	
	/**
	 * Close the selected files
	 */
	void closeSelected() {
		// Flags are passed before dispose, and disposing ends the blocking setVisible call in the
		// constructor.
		documents.setFlags(selected);
		owner.repaint();
		dispose();
	}
	
	/**
	 * Cancel the dialog
	 */
	void cancel() {
		// setFlags is never called here, so no file is closed.
		dispose();
	}
	
	/**
	 * Show the <i>Help</i> section of the user's manual
	 */
	void showHelp() {
		// Help is opened by running the named command through the localization object's command
		// handler.
		filesBox.commandHandler.runCommand("Dialog_CloseFiles");
	}
}
