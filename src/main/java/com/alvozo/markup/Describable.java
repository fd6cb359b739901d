package com.alvozo.markup;

/**
 * Markup object that has a description
 */
public interface Describable {
    String getDescription();
    void setDescription(String description);
}
