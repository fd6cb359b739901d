/*
 * A text area that serves as both renderer and editor for one banner text cell and knows its own
 * row and column in the table. Each change of text through setText, typing, insertion or clearing
 * is written back to the table model and resizes the row to fit. A popup menu offers the variable
 * labels for insertion and an item that clears the text.
 */
package com.alvozo.banner;

import com.alvozo.ui.GuiBuilder;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class BannerTextArea extends JTextArea implements KeyListener, MouseListener {

    private int expandedHeight;
    private int currentHeight = 0;
    private int row = 0;
    private int column = 0;
    private boolean expanded;
    private JPopupMenu popupMenu;
    private JMenu variableMenu;
    private JMenuItem clearItem;
    private JTable table;
    private Map variables;
    private GuiBuilder resources;

    public BannerTextArea(JTable table, GuiBuilder resources, Map variables, int row, int column) {
        this.table = table;
        this.resources = resources;
        this.variables = variables;
        this.column = column;
        this.row = row;
        this.expanded = false;
        // Expanded rows get at least twice the preferred height measured here, e.g. 16 pixels
        // gives 32.
        this.expandedHeight = (getPreferredSize().height * 2);
        buildPopupMenu();
        addKeyListener(this);
        addMouseListener(this);
    }

    /**
     * The renderer calls this on every paint, so skipping an equal string keeps painting from
     * resizing the row or writing to the model.
     */
    public void setText(String string) {

        String oldString = getText();

        // Prevent gratuitous change events
        if ((string == null) || !string.equals(oldString)) {
            super.setText(string);
            fitRowHeight();
            table.getModel().setValueAt(string, row, column);
        }
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean b) {
        expanded = b;
    }

    /**
     * An expanded area shorter than expandedHeight is held at that height; otherwise the row takes
     * the preferred height, set only when it changed. With expandedHeight 32, an expanded area
     * wanting 16 gets 32 and one wanting 48 gets 48.
     */
    public void fitRowHeight() {
        if (expanded && getPreferredSize().height < expandedHeight) {
            currentHeight = expandedHeight;
            table.setRowHeight(row, currentHeight);
        } else {
            if (getPreferredSize().height != currentHeight) {
                currentHeight = getPreferredSize().height;
                table.setRowHeight(row, currentHeight);
            }
        }
    }

    public void insertText(String s) {
        // Splits the text at the caret: for "AB" with the caret at 1 and s "[$X]", first is "A",
        // last is "B", and "A[$X]B" goes through setText so the model and row height follow.
        int i = getCaret().getDot();
        String first = "";
        String last = "";
        try {
            first = getText(0,i);
            if (i < getText().length()) {
                last = getText();
                last = last.substring(i);
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        setText(new String(first+s+last));
    }

    public void saveToTable() {
       table.getModel().setValueAt(getText(), row, column);
    }

    // implement keylistener
    public void keyPressed(KeyEvent e) {
    }
    public void keyReleased(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
        // Keeps the row height and the model cell current as the user types.
        fitRowHeight();
        saveToTable();
    }

    // implement mouse listener
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so both events
        // run the same check.
        mouseReleased(e);
    }
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    protected void buildPopupMenu() {
        this.popupMenu = new JPopupMenu();
        this.variableMenu = new JMenu(resources.getStringOrDefault("Dialog.BannerSetup.ListButton", "Insert Variable"));
        // Items come from the map's values, which from the dialog are the display labels, in the
        // map's own iteration order.
        Iterator i = variables.values().iterator();
        JMenuItem item;
        while (i.hasNext()) {
            String variable = (String)i.next();
            item = new JMenuItem(variable);
            item.addActionListener(new InsertAction(this, variable, this));
            variableMenu.add(item);
        }
        popupMenu.add(variableMenu);
        popupMenu.addSeparator();
        clearItem = new JMenuItem(resources.getStringOrDefault("Dialog.BannerSetup.Button.Clear", "Clear"));
        clearItem.addActionListener(new ClearAction(this, this));
        popupMenu.add(clearItem);
    }
}
