/*
 * A combo box editor that selects all its text whenever a new item is shown, so typing replaces
 * that text.
 */
package com.alvozo.client;

import javax.swing.plaf.basic.BasicComboBoxEditor;

class SelectAllComboEditor extends BasicComboBoxEditor
{
    public void setItem(Object obj)
    {
        super.setItem(obj);
        editor.selectAll();
    }
}
