package com.alvozo.doc2d.layer;

/**
 * Use to wrap a LayerException
 *
 */
public class LayerRuntimeException extends RuntimeException {
    public LayerRuntimeException(String s) {
        super(s);
    }

    public LayerRuntimeException() {
    }
}
