package com.alvozo.ui;

import com.alvozo.client.EventHandler;
import com.alvozo.client.ZoomOverlay;
import com.alvozo.util.Utility;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * The measurement window. The user picks what to measure (a polyline, a
 * polygon, an ellipse or a count of markers) and calibrates the scale; the
 * measure tool of the "View.Measure" action reports its results here, through
 * the ViewHost methods: setZoom the length, setScrollX the perimeter,
 * setScrollY the area, setRotation the angle, setMode the marker count,
 * setZoomAnimated the calibration, nextPage and previousPage the tool being
 * switched on and off. Lengths come in inches, areas in square inches and
 * angles in degrees.
 */
public class MeasurementPanel extends JPanel implements ViewHost, EventHandler {

	/** What is measured: 1 polyline, 2 polygon, 3 ellipse, 4 count, 0 nothing yet */
	int kind;

	double length;
	double perimeter;
	double area;
	double angle;
	int count;

	boolean calibrated;
	double calibration;

	GuiBuilder resources;
	ViewPanel viewPanel;

	ButtonGroup kindGroup;
	JToggleButton[] kindButtons;
	JButton calibrateButton;
	JButton cancelCalibrationButton;

	JTextField lengthField;
	JTextField perimeterField;
	JTextField areaField;
	JTextField angleField;
	JTextField countField;

	JComboBox lengthUnits;
	JComboBox perimeterUnits;
	JComboBox areaUnits;
	JComboBox angleUnits;

	MeasurementPanel2 scalePanel;

	public MeasurementPanel(GuiBuilder resources) {
		this.resources = resources;
		kind = 0;
		calibrated = false;
		calibration = 1.0;
		buildLayout();
		showValues();
	}

	private void buildLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;

		JPanel kinds = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		kindGroup = new ButtonGroup();
		kindButtons = new JToggleButton[4];
		kindButtons[0] = kindButton(kinds, "Polyline", "Line", new MeasurementPolylineListener(this));
		kindButtons[1] = kindButton(kinds, "Polygon", "Polygon", new MeasurementPolygonListener(this));
		kindButtons[2] = kindButton(kinds, "Ellipse", "Ellipse", new MeasurementEllipseListener(this));
		kindButtons[3] = kindButton(kinds, "Count", "Count", new MeasurementCountListener(this));
		add(kinds, c);

		JPanel calibrationBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		calibrateButton = new JButton(label("Calibrate", "Calibrate"));
		calibrateButton.addActionListener(new MeasurementCalibrateListener(this));
		calibrationBar.add(calibrateButton);
		cancelCalibrationButton = new JButton(label("CancelCalibration", "Clear calibration"));
		cancelCalibrationButton.addActionListener(new MeasurementCancelCalibrationListener(this));
		cancelCalibrationButton.setEnabled(false);
		calibrationBar.add(cancelCalibrationButton);
		add(calibrationBar, c);

		String[] lengthNames = {
			resources.getStringOrDefault("Command.Units.inch", "in."),
			resources.getStringOrDefault("Command.Units.feet", "ft."),
			resources.getStringOrDefault("Command.Units.cm", "cm"),
			resources.getStringOrDefault("Command.Units.m", "m")};
		String[] areaNames = {
			resources.getStringOrDefault("Command.Units.sqinch", "sq in."),
			resources.getStringOrDefault("Command.Units.sqfeet", "sq ft."),
			resources.getStringOrDefault("Command.Units.sqcm", "sq cm"),
			resources.getStringOrDefault("Command.Units.sqm", "sq m")};
		String[] angleNames = {
			resources.getStringOrDefault("Command.Units.degrees", "deg"),
			resources.getStringOrDefault("Command.Units.radians", "rad")};

		lengthField = new JTextField(8);
		lengthUnits = new JComboBox(lengthNames);
		lengthUnits.addActionListener(new MeasurementLengthUnitListener(this));
		valueRow(c, label("Length", "Length"), lengthField, lengthUnits);

		perimeterField = new JTextField(8);
		perimeterUnits = new JComboBox(lengthNames);
		perimeterUnits.addActionListener(new MeasurementPerimeterUnitListener(this));
		valueRow(c, label("Perimeter", "Perimeter"), perimeterField, perimeterUnits);

		areaField = new JTextField(8);
		areaUnits = new JComboBox(areaNames);
		areaUnits.addActionListener(new MeasurementAreaUnitListener(this));
		valueRow(c, label("Area", "Area"), areaField, areaUnits);

		angleField = new JTextField(8);
		angleUnits = new JComboBox(angleNames);
		angleUnits.addActionListener(new MeasurementAngleUnitListener(this));
		valueRow(c, label("Angle", "Angle"), angleField, angleUnits);

		countField = new JTextField(8);
		valueRow(c, label("Count", "Count"), countField, new JLabel());

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		scalePanel = new MeasurementPanel2(resources);
		add(scalePanel, c);
	}

	private String label(String name, String def) {
		return resources.getStringOrDefault("Command.Measurement." + name + ".Label", def);
	}

	private JToggleButton kindButton(JPanel parent, String name, String def, ActionListener listener) {
		JToggleButton button = new JToggleButton(label(name, def));
		button.addActionListener(listener);
		kindGroup.add(button);
		parent.add(button);
		return button;
	}

	private void valueRow(GridBagConstraints c, String text, JTextField field, JComponent units) {
		field.setEditable(false);
		field.setHorizontalAlignment(JTextField.RIGHT);
		c.gridwidth = 1;
		c.weightx = 0.0;
		add(new JLabel(text), c);
		c.weightx = 1.0;
		add(field, c);
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(units, c);
	}

	/**
	 * Converts a length in inches to the unit of the given index:
	 * 0 inches, 1 feet, 2 centimetres, 3 metres.
	 */
	static double toUnit(double inches, int unit) {
		switch (unit) {
			case 1:
				return inches / 12.0;
			case 2:
				return inches * 2.54;
			case 3:
				return inches * 0.0254;
		}
		return inches;
	}

	void showValues() {
		lengthField.setText(Utility.doubleToString(toUnit(length, lengthUnits.getSelectedIndex()), 4));
		perimeterField.setText(Utility.doubleToString(toUnit(perimeter, perimeterUnits.getSelectedIndex()), 4));
		int unit = areaUnits.getSelectedIndex();
		areaField.setText(Utility.doubleToString(toUnit(toUnit(area, unit), unit), 4));
		double a = (angleUnits.getSelectedIndex() == 1) ? Math.toRadians(angle) : angle;
		angleField.setText(Utility.doubleToString(a, 4));
		countField.setText(Integer.toString(count));
	}

	/**
	 * Returns the measure tool, reporting to this panel.
	 */
	ZoomOverlay getTool() {
		Action action = resources.getAction("View.Measure");
		if (!(action instanceof ToolSelectionAction)) {
			return null;
		}
		ZoomOverlay tool = (ZoomOverlay)((ToolSelectionAction)action).getTool();
		tool.handleEvent(this);
		return tool;
	}

	/**
	 * Selects the measure tool as the current tool.
	 */
	void startTool() {
		Action action = resources.getAction("View.Measure");
		if (action != null && action.isEnabled()) {
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "View.Measure"));
		}
	}

	void selectKind(int newKind) {
		kind = newKind;
		length = perimeter = area = angle = 0.0;
		count = 0;
		showValues();
		ZoomOverlay tool = getTool();
		if (tool == null) {
			return;
		}
		tool.finish();
		tool.setCount(newKind);
		startTool();
	}

	void onPolylineSelected(ActionEvent e) {
		selectKind(1);
	}

	void onPolygonSelected(ActionEvent e) {
		selectKind(2);
	}

	void onEllipseSelected(ActionEvent e) {
		selectKind(3);
	}

	void onCountSelected(ActionEvent e) {
		selectKind(4);
	}

	/**
	 * The next line drawn with the measure tool is the calibrator.
	 */
	void onCalibrate(ActionEvent e) {
		ZoomOverlay tool = getTool();
		if (tool == null) {
			return;
		}
		tool.reset();
		startTool();
	}

	void onCancelCalibration(ActionEvent e) {
		ZoomOverlay tool = getTool();
		if (tool != null) {
			tool.clear();
		}
	}

	void onLengthUnitChanged(ActionEvent e) {
		refresh();
	}

	void onPerimeterUnitChanged(ActionEvent e) {
		showValues();
	}

	void onAreaUnitChanged(ActionEvent e) {
		showValues();
	}

	void onAngleUnitChanged(ActionEvent e) {
		showValues();
	}

	/**
	 * Follows the active view panel.
	 */
	public void onEvent(ViewPanel panel) {
		viewPanel = panel;
		refresh();
	}

	/** The length measured */
	public void setZoom(double zoom) {
		length = zoom;
		refresh();
	}

	/** The calibration: measured lengths are multiplied by the scale */
	public void setZoomAnimated(double scale, boolean calibrated) {
		this.calibration = scale;
		this.calibrated = calibrated;
		cancelCalibrationButton.setEnabled(calibrated);
		refresh();
	}

	/** The perimeter measured */
	public void setScrollX(double offset) {
		perimeter = offset;
		showValues();
	}

	/** The area measured */
	public void setScrollY(double offset) {
		area = offset;
		showValues();
	}

	/** The angle measured */
	public void setRotation(double angle) {
		this.angle = angle;
		showValues();
	}

	/** The number of markers counted */
	public void setMode(int mode) {
		count = mode;
		showValues();
	}

	/** The length unit index, used by the calibration dialog */
	public int getMode() {
		return lengthUnits.getSelectedIndex();
	}

	public int getPageCount() {
		return (viewPanel == null) ? 0 : viewPanel.getPageCount();
	}

	/** What is measured */
	public int getViewType() {
		return kind;
	}

	/** The measure tool was switched on */
	public void nextPage() {
		if (kind > 0) {
			kindButtons[kind - 1].setSelected(true);
		}
	}

	/** The measure tool was switched off */
	public void previousPage() {
		kindGroup.clearSelection();
	}

	/**
	 * Shows the values and the scale of the active view.
	 */
	public void refresh() {
		showValues();
		if (viewPanel != null && viewPanel.getView() != null) {
			scalePanel.updateMeasurement(viewPanel.getView(), lengthUnits.getSelectedIndex(), calibrated, calibration);
		}
	}
}
