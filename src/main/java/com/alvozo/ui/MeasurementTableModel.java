/*
 * Single-column, fully editable table model over measurement values, each held as an Integer when
 * mode is 3 and as a Float otherwise. Rows live in its own values vector rather than the inherited
 * data. insertRow and removeRow edit that vector and fire the matching row events so attached
 * tables refresh.
 */
package com.alvozo.ui;

import com.alvozo.util.Measurement;

import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class MeasurementTableModel extends DefaultTableModel {
	
	/**
	 * The value the default computation gave before the decompiled class
	 * lookups were removed, so that serialized models stay compatible.
	 */
	private static final long serialVersionUID = 2072724380163536527L;
	
	int mode;
	
	Vector values;
	
	public MeasurementTableModel(int mode, List list) {
		this.mode = mode;
		values = new Vector();
		for (int p = 0; p < list.size(); p++) {
			Measurement measurement = (Measurement)(list.get(p));
			// mode 3 holds integer values, all others floats
			if (mode == 3) {
				// The cast truncates toward zero, so a measured 2.7 is stored as 2.
				values.add(p, new Integer((int)(measurement.getValue())));
			}
			else {
				values.add(p, new Float(measurement.getValue()));
			}
		}
	}
	
	public Class getColumnClass(int column) {
		if (mode == 3) {
			return Integer.class;
		}
		else {
			return Float.class;
		}
	}
	
	public String getColumnName(int column) {
		return null;
	}
	
	public int getRowCount() {
		// values is still null while the DefaultTableModel constructor runs, so calls made before
		// the field is set report no rows.
		if (values == null) {
			return 0;
		}
		return values.size();
	}
	
	public int getColumnCount() {
		return 1;
	}
	
	public void setValueAt(Object value, int row, int column) {
		// The object is stored as given, so its type may differ from the mode's Integer or Float.
		values.set(row, value);
		fireTableCellUpdated(row, column);
	}
	
	public Object getValueAt(int row, int column) {
		return values.get(row);
	}
	
	public boolean isCellEditable(int row, int column) {
		return true;
	}
	
	public void fireRowInserted(int p){
		this.fireTableRowsInserted(p, p);
	}
	
	public void fireRowUpdated(int p){
		this.fireTableRowsUpdated(p, p);
	}
	
	public void fireRowDeleted(int p){
		this.fireTableRowsDeleted(p, p);
	}
	
	public void insertRow(int row) {
		// An index equal to the size appends at the end, and any larger index is ignored; a new
		// row starts at 1 in the mode's number type.
		if (row > values.size()) {
			return ;
		}
		Number value = null;
		if (mode == 3) {
			value = new Integer(1);
		}
		else {
			value = new Float(1.0);
		}
		values.add(row, value);
		fireRowInserted(row);
	}
	
	public void removeRow(int row) {
		// A single remaining row is kept; with two or more rows the given one is removed.
		if (values.size() == 1) {
			return ;
		}
		values.remove(row);
		fireRowDeleted(row);
	}
}
