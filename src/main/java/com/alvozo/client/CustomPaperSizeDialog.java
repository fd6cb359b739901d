package com.alvozo.client;

import com.alvozo.ui.GuiBuilder;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Custom paper dialog.  This dialog allows the user to input the
 * height and width of the custom paper size.  The dimensions can
 * be entered in centimeters or inches.
 *
 */
class CustomPaperSizeDialog extends JDialog {
	//////////////////////////////////////////////////////////////////////////
	//                               STORAGE                                //
	//////////////////////////////////////////////////////////////////////////
	/** panel for entering paper height and width */
	JPanel sizePanel = new JPanel();
	/** panel for OK, CANCEL and HELP buttons */
	JPanel buttonPanel = new JPanel();
	/** bottom panel holding the button panel */
	JPanel mainPanel = new JPanel();
	/** text field to enter paper width */
	JTextField widthField = new JTextField(6);
	/** text field to enter paper height */
	JTextField heightField = new JTextField(6);
	/** units combo box */
	JComboBox unitCombo = new JComboBox();
	/** width label */
	JLabel widthLabel = new JLabel();
	/** height label */
	JLabel heightLabel = new JLabel();
	/** OK button */
	JButton okButton = new JButton();
	/** Cancel button */
	JButton cancelButton = new JButton();
	/** Help button */
	JButton helpButton = new JButton();
	/** the localization information */
	GuiBuilder localizer;
	/** localization key prefix */
	String keyPrefix = "Dialog.Units.";
	/** name of this paper size */
	String paperName;
	/** the PrintSetupDialog */
	PrintSetupDialog owner;
   
	//////////////////////////////////////////////////////////////////////////
	//                             CONSTRUCTOR                              //
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Construct a new CustomPaperSizeDialog for the specified paper
	 *
	 * @param owner the PrintSetupDialog
	 * @param parent the parent frame
	 * @param localizer the localization information
	 * @param paperName name of this paper size
	 */
	public CustomPaperSizeDialog(PrintSetupDialog owner, 
	                             Frame parent, 	
	                             GuiBuilder localizer,
	                             String paperName) {
		super (parent, true);
		
		this.owner = owner;
		this.localizer = localizer;
		this.paperName = paperName;
		buildUI();
		pack();
	}
	
   
	//////////////////////////////////////////////////////////////////////////
	//                        GENERAL PUBLIC METHODS                        //
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Layout the GUI
	 */
	public void buildUI() {
		//Set the title of the dialog.
		setTitle(localizer.getStringOrDefault("Dialog.PrintSetup.CustomPaperSize", "Custom Paper Size"));
		setResizable(false);
		
		//Create the fields and labels for the sizePanel.
		widthField.setInputVerifier(new NumericInputVerifier(this));
		heightField.setInputVerifier(new NumericInputVerifier(this));
      
		unitCombo.addItem(localizer.getStringOrDefault((keyPrefix + "cm"), "cm"));
		unitCombo.addItem(localizer.getStringOrDefault((keyPrefix + "in"), "in."));
		unitCombo.setSelectedIndex(0);
      
		keyPrefix = "Dialog.PrintSetup.";
		widthLabel = new JLabel(localizer.getStringOrDefault((keyPrefix + "Width"), "Width"));
		heightLabel = new JLabel(localizer.getStringOrDefault((keyPrefix + "Height"), "Height"));
	   
		sizePanel.setLayout(new GridLayout(2, 3, 7, 7));
		sizePanel.setBorder (BorderFactory.createEmptyBorder (7, 7, 7, 7));
		sizePanel.add(widthLabel);
		sizePanel.add(widthField);
		sizePanel.add(unitCombo);
		sizePanel.add(heightLabel);
		sizePanel.add(heightField);
		
		//Create the buttons and the buttonPanel.
		okButton.setText(localizer.getStringOrDefault ("Dialog.Button.OK", "OK"));
		okButton.addActionListener(new PaperSizeOkListener(this));
		cancelButton.setText(localizer.getStringOrDefault ("Dialog.Button.Cancel", "Cancel"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		cancelButton.addActionListener(new PaperSizeCancelListener(this));
		helpButton.setText(localizer.getStringOrDefault ("Dialog.Button.Help", "Help..."));
		helpButton.addActionListener(new PaperSizeHelpListener(this));
		
		buttonPanel.setLayout(new GridLayout(1, 0, 7, 7));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
	  
		mainPanel.setLayout(new BoxLayout (mainPanel,BoxLayout.X_AXIS));
		mainPanel.setBorder (BorderFactory.createEmptyBorder (7, 7, 7, 7));
		mainPanel.add (Box.createHorizontalGlue());
		mainPanel.add (buttonPanel);
		  
		getContentPane ().add (sizePanel, BorderLayout.NORTH);
		getContentPane ().add (mainPanel, BorderLayout.SOUTH);
	}
   
	/**
	 * Display this dialog centered on its parent
	 */
	public void centerOnParent() {
		JREAware.setLocationRelativeTo(this, getParent());
	}
   
	///////////////////////////////////////////////////////////////////////
	//                          EVENT LISTENERS                          //
	///////////////////////////////////////////////////////////////////////
	/**
	 * The <i>OK</i> command was selected
	 *
	 * @param evt the <i>OK</i> event
	 */
	void onOk(ActionEvent evt) {
		double width;
		double height;
      
		try {
			width = Double.parseDouble(widthField.getText());
			height = Double.parseDouble(heightField.getText());
		}
		catch(NumberFormatException x) {
			widthField.setText("");
			heightField.setText("");
			return;
		}
	
		int units = unitCombo.getSelectedIndex();
		PaperSize size = new PaperSize(paperName, width, height, units);
	 
		owner.putPageSize(paperName, size);
		owner.sizeCombo.removeItem(paperName);
		owner.sizeCombo.insertItemAt(paperName, 2);
		owner.sizeCombo.setSelectedItem(paperName);
      
		hide();
	}
   
	/**
	 * The <i>CANCEL</i> command was selected
	 *
	 * @param evt the <i>CANCEL</i> event
	 */
	void onCancel(ActionEvent evt){
		hide();
	}
   
	/**
	 * The <i>HELP</i> command was selected
	 *
	 * @param evt the <i>HELP</i> event
	 */
	void onHelp(ActionEvent evt) {
		localizer.getCommandHandler().runCommand("Dialog_CustomPaperSize");
	}
}
