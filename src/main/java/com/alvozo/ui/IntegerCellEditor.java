/*
 * Table cell editor that edits through a right-aligned IntegerField and hands the table the
 * field's value boxed as an Integer.
 */
package com.alvozo.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;

public class IntegerCellEditor extends DefaultCellEditor
{
	IntegerField integerField;
	
	public IntegerCellEditor(IntegerField integerField)
	{
		super(integerField);
		this.integerField = integerField;
		integerField.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	
	public Object getCellEditorValue()
	{
		return new Integer(integerField.getValue());
	}
}
