/*
 * Holds one banner's display settings as plain get/set pairs, with defaults of enabled, empty
 * text, a width of "30%", a gray background, zero padding and no title. No setter checks its
 * input, so any string or color, null included, is stored as given.
 */
package com.alvozo.banner;

import java.awt.Color;

public class BannerOptions {
    private String title = null;
    private Boolean enabled = new Boolean(true);
    private String text = new String("");
    /**
     * The width is kept as a string so it can carry a unit, as in the "30%" default.
     */
    private String width = new String("30%");
    private Color background = Color.gray;
    int padding = 0;

    public void setTitle(String title) {
        this.title = title;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = new Boolean(enabled);
    }
    public void setText(String text) {
        this.text = text;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    public void setBackground(Color background) {
        this.background = background;
    }
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public String getTitle() {
        return this.title;
    }
    public boolean getEnabled() {
        return enabled;
    }

    public String getText() {
        return this.text;
    }
    public String getWidth() {
        return this.width;
    }
    public Color getBackground() {
        return this.background;
    }
    public int getPadding() {
        return this.padding;
    }
}
