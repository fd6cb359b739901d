package com.alvozo.markup;

/**
 * Markup object that has a name
 */
public interface Nameable {
    String getName();
    void setName(String name);
}
