package com.alvozo.doc2d.layer.raster;

/**
*Signals a TableException, thrown when a TransitionTable cannot be
*merged or scaled. */
public class TableException extends RuntimeException {
        
        public TableException(String msg){ super(msg); }
        public TableException(){}
}
