package com.alvozo.client;

import com.alvozo.cache2.Attributed;
import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.PageList;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ViewContext;
import com.alvozo.util.JREAware;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A class to display document properties
 */
public class FilePropertiesDialog extends JDialog {
	/** panel showing file information */
	JPanel documentPanel = new JPanel();
	/** panel showing resolution information */
	JPanel resolutionPanel = new JPanel();
	/** panel showing page size information */
	JPanel pageSizePanel = new JPanel();
	/** panel with unit selection choices */
	JPanel unitsPanel = new JPanel();
	/** the bottom panel */
	JPanel southPanel = new JPanel();
	/** panel held by the bottom panel */
	JPanel buttonRowPanel = new JPanel();
	/** the content panel */
	JPanel contentPanel = new JPanel();
	/** options group */
	ButtonGroup unitGroup = new ButtonGroup();
	/** inches button */
	JRadioButton inchesButton;
	/** centimeters button */
	JRadioButton centimetersButton;
	/** pixels button */
	JRadioButton pixelsButton;
	/** the page width */
	JTextField widthField;
	/** the page height */
	JTextField heightField;
	/** page height */
	double pageHeight;
	/** page width */
	double pageWidth;
	/** OK button */
	JButton okButton;
	/** help button */
	JButton helpButton;
	/** document */
	ViewContext document;
	/** localization information */
	GuiBuilder localizer;
	
	/** identifies Pixels units */
	static final int UNIT_PIXELS = 0;
	/** identifies Centimeters units */
	static final int UNIT_CENTIMETERS = 1;
	/** identifies Inches units */
	static final int UNIT_INCHES = 2;
	/** the selected units */
	private int unitMode;
	/** pixels label */
	String pixelsLabel;
	/** Centimeters label */
	String centimetersLabel;
	/** Inches label */
	String inchesLabel;
	
	/**
	 * Construct a FilePropertiesDialog
	 *
	 * @param frame The frame responsible for this dialog
	 * @param localizer The localization information
	 * @param document The document
	 */
	public FilePropertiesDialog(Frame frame, GuiBuilder localizer, ViewContext document) {
		super(frame, false);
		
		this.document = document;
		this.localizer = localizer;
		
		try {
			initUI();
		}
		catch(Exception x) {
			x.printStackTrace();
		}
	}
	
	/**
	 * Initialize the GUI
	 *
	 * @exception Exception The startup failed
	 */
	private void initUI() throws Exception {
		Object pages = null;
		Object pages2 = null;
		Object files = null;
		Object types = null;
		String fileName = null;
		String mimeType = null;
		String fileSize = null;
		String fileSeparator = System.getProperty("file.separator");
		int fileIndex = 0;
		double resolutions[] = null;
		Object page = null;
		
		setModal(true);
		setResizable(false);
		setSize(446, 370);
		JREAware.setLocationRelativeTo(this, getParent());
		Document2 doc = document.getActiveView().getServer().getEventSink();
		Map docAttributes = doc.getProperties();
		DocumentView view = document.getActiveView().getView();
		
		if(view instanceof Attributed) {
			Map map = ((Attributed) view).getAttributes();
	
			fileName = map.get("FileName").toString();
			mimeType = map.get("FileTypeName").toString();
			fileSize = map.get("FileSize").toString();
			fileIndex = fileName.lastIndexOf(fileSeparator) + 1;
			
			if(fileIndex > 0 && fileIndex < fileName.length()) {
				fileName = fileName.substring(fileIndex, fileName.length());
			}
		}
		else {
			fileName = docAttributes.get("FileName").toString();
			fileSize = docAttributes.get("FileSize").toString();
			mimeType = docAttributes.get("FileTypeName").toString();
		}
		
		if(mimeType.equals("")) {
			fileIndex = fileName.lastIndexOf(".") + 1;
	
			if(fileIndex > 0 && fileIndex < fileName.length()) {
				mimeType = fileName.substring(fileIndex, fileName.length());
				mimeType = mimeType.toUpperCase();
			}
		}
		
		Rectangle2D box = view.getBounds();
		if(doc instanceof PageList && view instanceof Attributed) {
			resolutions = doc.getScaleFactors(((Attributed) view).getSize());
		}
		
		setTitle(fileName + " " + localizer.getStringOrDefault("Dialog.FileProperties.Title", "Properties"));
		
		okButton = new JButton(localizer.getStringOrDefault("Dialog.Button.OK", "OK"));
		okButton.setMnemonic(localizer.getStringOrDefault("Dialog.OKBtn.Mnemonic", "k").charAt(0));
		okButton.addActionListener(new FilePropertiesOkListener(this));
		helpButton = new JButton(localizer.getStringOrDefault("Dialog.Button.Help", "Help..."));
		helpButton.setMnemonic(localizer.getStringOrDefault("Dialog.HelpBtn.Mnemonic", "h").charAt(0));
		helpButton.addActionListener(new FilePropertiesHelpListener(this));		
		
		southPanel.setLayout(new BorderLayout());
		buttonRowPanel.setLayout(new FlowLayout());
		buttonRowPanel.add(okButton);
		buttonRowPanel.add(helpButton);
		southPanel.add(buttonRowPanel, BorderLayout.EAST);		
		
		documentPanel.setLayout(null);
		documentPanel.setBorder(BorderFactory.createTitledBorder(localizer.getStringOrDefault("Dialog.FileProperties.Document", "Document")));
		documentPanel.setBounds(5, 5, 430, 90);
		
		JLabel fileLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.File", "File:"));
		
		fileLabel.setBounds(10, 20, 100, 20);
		documentPanel.add(fileLabel);
		
		// if file name is 300 pixels or wider then show name as JTextField
		FontMetrics metrics = getFontMetrics(getFont());
		
		if(metrics.stringWidth(fileName) < 300) {
			JLabel fileNameLabel = new JLabel(fileName);
			
			fileNameLabel.setBounds(120, 20, 300, 20);
			documentPanel.add(fileNameLabel);
		}
		else {
			JTextField fileNameField = new JTextField(fileName);
			
			fileNameField.setBounds(120, 20, 300, 20);
			
			// Make the text field look like a label:
			fileNameField.setBackground(Color.lightGray);
			fileNameField.setCaretPosition(0);
			fileNameField.setBorder(BorderFactory.createEmptyBorder());
			
			// Filter key input on the name field
			fileNameField.addKeyListener(new ArrowKeyFilter(this));
			
			documentPanel.add(fileNameField);
		}
		
		JLabel typeLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.Type", "Type:"));
		
		typeLabel.setBounds(10, 40, 100, 20);
		documentPanel.add(typeLabel);
		
		JLabel typeValueLabel = new JLabel(mimeType);
		
		typeValueLabel.setBounds(120, 40, 300, 20);
		documentPanel.add(typeValueLabel);
		
		JLabel sizeLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.Size", "Size:"));
		
		sizeLabel.setBounds(10, 60, 100, 20);
		documentPanel.add(sizeLabel);
		
		JLabel sizeValueLabel = new JLabel(formatSize(fileSize));
		
		sizeValueLabel.setBounds(120, 60, 300, 20);
		documentPanel.add(sizeValueLabel);
		
		resolutionPanel.setLayout(null);
		resolutionPanel.setBorder(BorderFactory.createTitledBorder(localizer.getStringOrDefault("Dialog.FileProperties.PageResolution", "PageResolution")));
		resolutionPanel.setBounds(5, 100, 430, 70);
		
		JLabel xResolutionLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.XResolution", "X Resolution"));
		
		if(resolutions == null) {
			xResolutionLabel.setEnabled(false);
		}
		
		xResolutionLabel.setBounds(10, 20, 100, 20);
		resolutionPanel.add(xResolutionLabel);
		
		JLabel xResolutionValue = new JLabel();
		
		if(resolutions != null) {
			setResolutionText(xResolutionValue, resolutions[0]);
		}
		
		xResolutionValue.setBounds(120, 20, 240, 20);
		resolutionPanel.add(xResolutionValue);
		
		JLabel yResolutionLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.YResolution", "Y Resolution"));
		
		if(resolutions == null) {
			yResolutionLabel.setEnabled(false);
		}
		
		yResolutionLabel.setBounds(10, 40, 100, 20);
		resolutionPanel.add(yResolutionLabel);
		
		JLabel yResolutionValue = new JLabel();
		
		if(resolutions != null) {
			setResolutionText(yResolutionValue, resolutions[1]);
		}
		
		yResolutionValue.setBounds(120, 40, 240, 20);
		resolutionPanel.add(yResolutionValue);
		
		// disable ResolutionPanel if no resolution values are found
		if(resolutions == null) {
			resolutionPanel.setEnabled(false);
		}
		
		pixelsLabel = localizer.getStringOrDefault("Dialog.FileProperties.Pixels", "Pixels");
		centimetersLabel = localizer.getStringOrDefault("Dialog.FileProperties.Centimeters", "Centimeters");
		inchesLabel = localizer.getStringOrDefault("Dialog.FileProperties.Inches", "Inches");
		
		String unitName = localizer.getStringOrDefault("Dialog.FileProperties.DefaultUnits", pixelsLabel);
		
		if(unitName.equals(inchesLabel)) {
			unitMode = UNIT_INCHES;
		}
		else if(unitName.equals(centimetersLabel)) {
			unitMode = UNIT_CENTIMETERS;
		}
		else {
			unitMode = UNIT_PIXELS;
		}
		
		pageSizePanel.setLayout(null);
		pageSizePanel.setBorder(BorderFactory.createTitledBorder(localizer.getStringOrDefault("Dialog.FileProperties.PageSize", "Page Size")));
		pageSizePanel.setBounds(5, 175, 430, 125);
		
		if(box != null && resolutions != null) {
			pageHeight = box.getMaxY() - box.getMinY();
			pageHeight = ((pageHeight / 1200.0d) * resolutions[1]);
		
			pageWidth = box.getMaxX() - box.getMinX();
			pageWidth = ((pageWidth / 1200.0d) * resolutions[0]);	
		}
		
		JLabel widthLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.Width", "Width:"));
		
		widthLabel.setBounds(10, 20, 100, 20);

		if(box == null || resolutions == null) {
			widthLabel.setEnabled(false);
		}
		
		pageSizePanel.add(widthLabel);
		
		widthField = new JTextField();
		
		if(box != null && resolutions != null) {
			formatField(widthField, pageWidth, resolutions[0]);
		}
		else {
			widthField.setEnabled(false);
		}
		
		widthField.setEditable(false);
		widthField.setBounds(120, 20, 80, 20);
		pageSizePanel.add(widthField);
		
		JLabel heightLabel = new JLabel(localizer.getStringOrDefault("Dialog.FileProperties.Height", "Height:"));
		
		heightLabel.setBounds(10, 50, 100, 20);
		
		if(box == null || resolutions == null) {
			heightLabel.setEnabled(false);
		}
		
		pageSizePanel.add(heightLabel);
		
		heightField = new JTextField();
		
		if(box != null && resolutions != null) {
			formatField(heightField, pageHeight, resolutions[1]);
		}
		else {
			heightField.setEnabled(false);
		}
		
		heightField.setEditable(false);
		heightField.setBounds(120, 50, 80, 20);
		
		pageSizePanel.add(heightField);
		
		unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.Y_AXIS));
		
		unitsPanel.setBorder(BorderFactory.createTitledBorder(localizer.getStringOrDefault("Dialog.FileProperties.Units", "Units")));
		unitsPanel.setBounds(210, 10, 210, 105);
		inchesButton = new JRadioButton(inchesLabel);
		
		centimetersButton = new JRadioButton(centimetersLabel);
		pixelsButton = new JRadioButton(pixelsLabel);
		
		if(box != null && resolutions != null) {
			inchesButton.setSelected(unitMode == UNIT_INCHES);
			centimetersButton.setSelected(unitMode == UNIT_CENTIMETERS);
			pixelsButton.setSelected(unitMode == UNIT_PIXELS);
			
			unitGroup = new ButtonGroup();
			
			unitGroup.add(inchesButton);
			unitGroup.add(centimetersButton);
			unitGroup.add(pixelsButton);
			
			SliderActionListener listener = new SliderActionListener(this, resolutions);
			
			inchesButton.addActionListener(listener);
			centimetersButton.addActionListener(listener);
			pixelsButton.addActionListener(listener);
		}
		else {
			inchesButton.setEnabled(false);
			centimetersButton.setEnabled(false);
			pixelsButton.setEnabled(false);
		}
		
		unitsPanel.add(inchesButton);
		unitsPanel.add(centimetersButton);
		unitsPanel.add(pixelsButton);
		
		if(box == null || resolutions == null) {
			unitsPanel.setEnabled(false);
		}
		
		pageSizePanel.add(unitsPanel);
		
		if(box == null || resolutions == null) {
			pageSizePanel.setEnabled(false);
		}
		
		contentPanel.setLayout(null);
		contentPanel.add(documentPanel);
		contentPanel.add(resolutionPanel);
		contentPanel.add(pageSizePanel);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Called when the user clicks on the OK pushbutton
	 *
	 * @param event The ActionEvent received from the pushbutton
	 */
	void onOk(ActionEvent event) {
		dispose();
	}
	
	/**
	 * Called when the user clicks on the HELP pushbutton
	 *
	 * @param event The ActionEvent received from the pushbutton
	 */
	void onHelp(ActionEvent event) {
		localizer.commandHandler.runCommand("Dialog_FileProperties");
	}
	
	/**
	 * Format the document size value
	 *
	 * @param fileSize The original file size in bytes
	 *
	 * @return The file size in kbytes, or null if it is not a number
	 */
	private String formatSize(String fileSize) {
		DecimalFormat formatter1 = new DecimalFormat("###,###,###,###,###,##0.#");
		DecimalFormat formatter2 = new DecimalFormat("###,###,###,###,###,##0");
		double size;
		
		// format Size entry field
		try {
			size = Double.parseDouble(fileSize);
		}
		catch(NumberFormatException x) {
			return null;
		}
		
		String kb = localizer.getStringOrDefault("Dialog.FileProperties.KB", "KB");
		String bytes = localizer.getStringOrDefault("Dialog.FileProperties.bytes", "bytes");
		
		fileSize = formatter1.format(size / 1024) + kb + " (" + formatter2.format(size) + " " + bytes + ")";
		
		return new String(fileSize);
	}
	
	/**
	 * Convert and format page length for display
	 *
	 * @param field The text field to be updated
	 * @param length The pixel length of the page
	 * @param resolution The page resolution
	 */
	private void formatField(JTextField field, double length, double resolution) {
		String value = null;
		
		if(unitMode == UNIT_PIXELS) {
			DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,##0");
			value = formatter.format(length);
		}
		else if(unitMode == UNIT_CENTIMETERS) {
			DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,##0.00");
			value = formatter.format((length / resolution) * 2.54);
		}
		else if(unitMode == UNIT_INCHES) {
			DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,##0.00");
			value = formatter.format(length / resolution);
		}
		
		field.setText(value);
	}
	
	/**
	 * Format the resolution value
	 *
	 * @param label The label to be updated
	 * @param resolution The page resolution
	 */
	private void setResolutionText(JLabel label, double resolution) {
		DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,##0");
		
		String text = formatter.format(resolution);
		String units = localizer.getStringOrDefault("Dialog.FileProperties.ResolutionUnits", "DPI");
		
		label.setText(text + " " + units);
	}
	
	/**
	 * Set the unit mode
	 *
	 * @param dialog The dialog to update
	 * @param unitMode The new unit mode
	 *
	 * @return The new unit mode
	 */
	static int setUnitMode(FilePropertiesDialog dialog, int unitMode) {
		dialog.unitMode = unitMode;
		
		return unitMode;
	}
	
	/**
	 * Update a page size field of the given dialog in its current units.
	 *
	 * @param dialog The dialog holding the field
	 * @param field The field to be updated
	 * @param length The page length
	 * @param resolution The page resolution
	 */
	static void updateField(FilePropertiesDialog dialog, JTextField field, double length, double resolution) {
		dialog.formatField(field, length, resolution);
	}
}
