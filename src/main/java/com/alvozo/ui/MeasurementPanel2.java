/*
 * Two-row panel with a text label above a ScaleRuler. updateMeasurement turns the ruler's inner
 * width into a length under the view's current transform, applies an optional calibration factor,
 * converts it to one of four units and shows it in the label.
 */
package com.alvozo.ui;

import com.alvozo.cache2.DocumentView;
import com.alvozo.util.Utility;

import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MeasurementPanel2 extends JPanel {

    GuiBuilder host;
    JLabel label;
    ScaleRuler canvas;
    Icon calibrateIcon;
    String[] units;

    protected MeasurementPanel2(GuiBuilder host) {
	this.host = host;
	setLayout(new GridLayout(2,1,2,2));
	canvas = new ScaleRuler();
	label = new JLabel();
	label.setHorizontalAlignment(JLabel.CENTER);
	calibrateIcon = Utility.getIcon(host.getString("Command.Measurement.Image.Calibrate"));
	units = new String[4];
	units[0] = host.getStringOrDefault("Command.Units.inch", "in.");
	units[1] = host.getStringOrDefault("Command.Units.feet", "ft.");
	units[2] = host.getStringOrDefault("Command.Units.cm", "cm");
	units[3] = host.getStringOrDefault("Command.Units.m", "m");
	add(label);
	add(canvas);
    }

    protected void updateMeasurement(DocumentView documentView, int i,
	boolean calibrated, double calibration) {

	// calculate inches
	double scale = Utility.calculateTransformScaleX(documentView.getTransform()) * 1200.0;
	double inches = canvas.getInnerWidth() / scale;

	// absolute length
	inches = Math.sqrt(inches*inches);

	// process calibration and unit conversion
	String units = this.units[i];
	// Calibration is applied before the unit conversion. With i as 0 inches, 1 feet (/12), 2 cm
	// (*2.54) or 3 m (*0.0254), 24 inches and i=1 display as 2 ft.
	if (calibrated) {
	    inches *= calibration;
	}
	if (i == 1) {
	    inches /= 12.0;
	} else if (i == 2) {
	    inches *= 2.54;
	} else if (i == 3) {
	    inches *= 0.0254;
	}

	// update
	canvas.repaint();
	// The calibrate icon marks a calibrated reading, and clearing it marks an uncalibrated one.
	if (calibrated) {
	    label.setIcon(calibrateIcon);
	} else {
	    label.setIcon(null);
	}
	label.setText(Utility.doubleToString(inches, 5) + " " + units);
	label.repaint();
    }
}
