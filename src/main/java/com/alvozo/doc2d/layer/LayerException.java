package com.alvozo.doc2d.layer;

/**
 * Checked exception raised by layer operations.
 *
 */
public class LayerException extends Exception {

    public LayerException(String s) {
        super(s);
    }

    public LayerException() {
    }

}
