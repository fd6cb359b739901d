/*
 * Keeps the ordered list of conference participants in a synchronized list and finds them by name
 * with linear scans. Host and presenter are single-holder roles: setHost and setPresenter set the
 * flag on every entry whose name matches and clear it on all others, while indexOfHost and
 * indexOfPresenter return the first flagged entry. Positions in this list are the row indexes
 * MemberTableModel shows, so adding or removing an entry shifts the rows after it.
 */
package com.alvozo.conference;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// The Members list object

public class MemberList {

    /**
     * MemberInfo objects in insertion order.
     */
    List members;

    public MemberList() {
        members = Collections.synchronizedList(new LinkedList());
    }

    /**
     * Rejects only a null name; unlike the MemberInfo overload it does not look for an existing
     * entry, so the same name can be added twice.
     */
    public void addEntry(String name, Color color, boolean presenter,
            boolean host, boolean listening, boolean requesting) {
        if (name == null) {
            return;
        }

        MemberInfo minfo = new MemberInfo(name, color, presenter, host,
                listening, requesting);

        members.add(minfo);
    }

    /**
     * Ignores a null entry, a null name, or a name already present, so through this overload each
     * name appears once.
     */
    public void addEntry(MemberInfo minfo) {
        if (minfo == null) {
            return;
        }

        if (minfo.getName() == null) {
            return;
        }

        if (indexOfName(minfo.getName()) != -1) {
            return;
        }

        members.add(minfo);
    }

    /**
     * Removes only the first matching entry; the break stops the loop before it could index past
     * the list, which is one shorter than the cached size.
     */
    public void removeEntry(String name) {
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).getName().equals(name)) {
                members.remove(i);
                break;
            }
        }
    }

    /**
     * Compares each stored name with equals, so a null argument never matches.
     */
    public boolean containsEntry(String name) {
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null instead of throwing for an index outside the list, such as -1 or size(), so
     * MemberTableModel sees stale row numbers as empty rows.
     */
    public MemberInfo getEntry(int index) {
        MemberInfo minfo = null;
        try {
            minfo = (MemberInfo) members.get(index);
        } catch (IndexOutOfBoundsException ioobe) {
        }
        return minfo;
    }

    public int indexOfHost() {
        // Loop through the collection of members and return the
        // index of the first one that has the host boolean set to true.
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).isHost()) {
                return i;
            }
        }
        return -1;
    }

    public void setHost(String name) {
        // Mark the named member as host and clear the flag on all others.
        MemberInfo temp = null;
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            temp = (MemberInfo) members.get(i);
            if (temp.getName().equals(name)) {
                temp.setHost(true);
            } else {
                temp.setHost(false);
            }
        }
    }

    public int indexOfPresenter() {
        int temp_size = members.size();
        // Loop through the collection of members and return the
        // index of the first one that has the presenter boolean set to true.
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).isPresenter()) {
                return i;
            }
        }
        return -1;
    }

    public void setPresenter(String name) {
        int temp_size = members.size();
        MemberInfo temp = null;
        // Mark the named member as presenter and clear the flag on all others.
        for (int i = 0; i < temp_size; i++) {
            temp = (MemberInfo) members.get(i);
            if (temp.getName().equals(name)) {
                temp.setPresenter(true);
            } else {
                temp.setPresenter(false);
            }
        }
    }

    /**
     * -1 when the name is absent; addEntry(MemberInfo) relies on this to refuse duplicates.
     */
    public int indexOfName(String name) {
        // Loop through the collection of members and find this
        // participant name.
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns {"all"} when every member is listening, including when the list is empty, otherwise
     * the listening names in list order. The first pass counts listeners and notes any
     * non-listener so the second pass can fill an exactly sized array. Example: ann and carl
     * listening, bob not, gives {"ann","carl"}; if nobody listens the result is an empty array.
     */
    public String[] getListeningNames() {
        StringBuffer result = new StringBuffer();
        boolean all = true;
        int resultIndex = 0;
        int temp_size = members.size();
        for (int i = 0; i < temp_size; i++) {
            if (((MemberInfo) members.get(i)).isListening()) {
                resultIndex++;
            } else {
                all = false;
            }
        }
        if (all == true) {
            // The literal "all" is the marker ChatPane.showMessage replaces with its localized
            // label.
            String[] temp = new String[1];
            temp[0] = new String("all");
            return temp;
        } else {
            String[] temp = new String[resultIndex];
            resultIndex = 0;
            MemberInfo mi = null;
            for (int i = 0; i < temp_size; i++) {
                mi = (MemberInfo) members.get(i);
                if (mi.isListening()) {
                    temp[resultIndex] = mi.getName();
                    resultIndex++;
                }
            }
            return temp;
        }
    }

    public void clear() {
        members.clear();
    }

    public int size() {
        return members.size();
    }
}
