package com.alvozo.markup.server;

import com.alvozo.util.SymbolKey;

import java.io.Serializable;

/**
 * A symbol of the library: its key, name, text and the data of its file.
 */
public class SymbolEntry implements Serializable {
    private SymbolKey key;
    private String name;
    private String text;
    private SymbolData data;

    public SymbolEntry(SymbolKey key, String name, String text, SymbolData data) {
        this.key = key;
        this.name = name;
        this.text = text;
        this.data = data;
    }

    public SymbolKey getKey() { return key; }

    public String getName() { return name; }

    public String getText() { return text; }

    public SymbolData getData() { return data; }
}
