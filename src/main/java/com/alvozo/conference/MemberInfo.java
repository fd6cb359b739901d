/*
 * Holds one conference participant's name, display color and flags for presenter, host, listening
 * and requesting. Name, color and requesting are fixed once constructed, while presenter, host and
 * listening have setters so MemberList and MemberTableModel can change them in place.
 */
package com.alvozo.conference;

import java.awt.Color;

public class MemberInfo {

    String name;

    Color color;

    String title;

    boolean presenter;

    boolean host;

    boolean listening;

    boolean requesting;

    /**
     * Leaves every field empty or false; MemberList.addEntry(MemberInfo) rejects such an entry
     * because its name is null.
     */
    public MemberInfo() {
        name = null;
        color = null;
        title = null;
        presenter = false;
        host = false;
        listening = false;
        requesting = false;
    }

    public MemberInfo(String name, Color color, boolean presenter, boolean host,
                      boolean listening, boolean requesting) {
        this.name = name;
        this.color = color;
        this.host = host;
        this.presenter = presenter;
        this.listening = listening;
        this.requesting = requesting;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public void setPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public boolean isRequesting() {
        return requesting;
    }
}
