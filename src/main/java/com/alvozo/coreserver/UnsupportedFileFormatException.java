package com.alvozo.coreserver;

/**
 * Thrown when the document's files cannot be loaded.
 */
public class UnsupportedFileFormatException extends Exception {}
