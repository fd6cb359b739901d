/*
 * Table cell editor that edits through a right-aligned FloatField and hands the table the field's
 * value boxed as a Float.
 */
package com.alvozo.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;

public class FloatCellEditor extends DefaultCellEditor
{
	FloatField floatField;
	
	public FloatCellEditor(FloatField floatField)
	{
		super(floatField);
		this.floatField = floatField;
		floatField.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	public Object getCellEditorValue()
	{
		return new Float(floatField.getValue());
	}
}
