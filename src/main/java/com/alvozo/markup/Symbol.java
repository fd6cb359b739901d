/*
 * Serializable holder of a symbol's key, name, text and rendering Layer. Each field has a plain
 * getter and setter with no checks, so any of them may be null. Java serialization also requires
 * the SymbolKey and Layer objects held here to be serializable at run time.
 */
package com.alvozo.markup;

import com.alvozo.util.SymbolKey;
import com.alvozo.doc2d.layer.Layer;

import java.io.Serializable;

/**
 * Symbol as served by a <code>RemoteSymbolCache</code>: key, name,
 * text and the <code>Layer</code> that renders it.
 */
public class Symbol implements Serializable {
    private SymbolKey key;
    private String name;
    private String text;
    private Layer layer;

    public Symbol(SymbolKey key, String name, String text, Layer layer) {
        this.key = key;
        this.name = name;
        this.text = text;
        this.layer = layer;
    }

    public void setKey(SymbolKey key) { this.key = key; }

    public SymbolKey getKey() { return key; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }

    public void setLayer(Layer layer) { this.layer = layer; }

    public Layer getLayer() { return layer; }
}
