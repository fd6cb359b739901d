/*
 * Presents the session's member list as a two-column, read-only table without storing rows itself:
 * the row count and every cell are read from session.getMarkupSessions() on each call. Column 0
 * carries the presenter flag as a Boolean and column 1 the name. Since nothing is cached, code
 * that changes the member list must fire rowInserted, rowUpdated or rowDeleted so the table
 * repaints. The per-row helpers return null or false for rows that no longer exist.
 */
package com.alvozo.conference;

import com.alvozo.ui.GuiBuilder;

import java.awt.Color;

import javax.swing.table.DefaultTableModel;

// A Table Model for the members of the conference

public class MemberTableModel extends DefaultTableModel {

    /**
     * Column indexes; MemberTable also uses columnFlag and columnName to pick columns from its
     * column model.
     */
    public static int columnFlag = 0;

    public static int columnName = 1;

    public static int columnCount = 2;

    public static int stateIdle = 0;

    public static int stateJoined = 1;

    public static int stateLeft = 2;

    public static int stateRequest = 3;

    public static int stateOther = 4;

    GuiBuilder strings;

    ConferenceController session;

    // Cached class of the name column
    static Class class$java$lang$String;

    public MemberTableModel(GuiBuilder strings, ConferenceController session) {
        this.strings = strings;
        this.session = session;
    }

    /**
     * Loads the Class for String once and keeps it in the static field; every other column reports
     * null.
     */
    public Class getColumnClass(int col) {
        if (col == columnName) {
            return class$java$lang$String == null ? (class$java$lang$String =
                    loadClass(
                    "java.lang.String")) : class$java$lang$String;
        } else {
            return null;
        }
    }

    /**
     * Null for every column; MemberTable removes the header, so no titles appear.
     */
    public String getColumnName(int col) {
        return null;
    }

    /**
     * A null session gives zero rows, which also covers any call made while the superclass
     * constructor runs, before session is assigned.
     */
    public int getRowCount() {
        int ret = 0;

        if (session == null) {
            return 0;
        }

        MemberList mlist = session.getMarkupSessions();

        if (mlist != null) {
            ret = mlist.size();
        }

        return ret;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Stores nothing: it only fires a cell update, so the displayed value still comes from the
     * member list.
     */
    public void setValueAt(Object aValue, int row, int column) {
        fireTableCellUpdated(row, column);
    }

    /**
     * A row outside the list gives null through getEntry, and any column other than the two known
     * ones also gives null.
     */
    public Object getValueAt(int row, int col) {
        Object ret = null;

        MemberList mlist = session.getMarkupSessions();

        if (mlist == null) {
            return ret;
        }

        MemberInfo minfo = mlist.getEntry(row);

        if (minfo == null) {
            return ret;
        }

        if (col == columnName) {
            ret = minfo.getName();
        } else if (col == columnFlag) {
            ret = new Boolean(minfo.isPresenter());
        }

        return ret;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Single-row wrappers over the fire methods; call them after the member list has changed so
     * the table reads the new data.
     */
    public void rowInserted(int row) {
        fireTableRowsInserted(row, row);
    }

    public void rowUpdated(int row) {
        fireTableRowsUpdated(row, row);
    }

    public void rowDeleted(int row) {
        fireTableRowsDeleted(row, row);
    }

    public String getRowName(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return null;
        } else {
            return minfo.getName();
        }
    }

    public Color getRowColor(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return null;
        } else {
            return minfo.getColor();
        }
    }

    public boolean isHost(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return false;
        } else {
            return minfo.isHost();
        }
    }

    public boolean isPresenter(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return false;
        } else {
            return minfo.isPresenter();
        }
    }

    public boolean isRequesting(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return false;
        } else {
            return minfo.isRequesting();
        }
    }

    public boolean isListening(int row) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return false;
        } else {
            return minfo.isListening();
        }
    }

    /**
     * Changes the MemberInfo in place but fires no event; RowMouseHandler follows it with
     * rowUpdated.
     */
    public void setListening(int row, boolean listening) {
        MemberInfo minfo = getRow(row);
        if (minfo == null) {
            return;
        } else {
            minfo.setListening(listening);
        }

    }

    /**
     * Shared lookup for the per-row helpers: null for a missing list or an out-of-range row.
     */
    private MemberInfo getRow(int row) {
        MemberInfo retInfo = null;

        MemberList mlist = session.getMarkupSessions();

        if (mlist == null) {
            return retInfo;
        }

        retInfo = mlist.getEntry(row);

        return retInfo;
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError so getColumnClass
     * does not have to declare it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
} // end: members table model
