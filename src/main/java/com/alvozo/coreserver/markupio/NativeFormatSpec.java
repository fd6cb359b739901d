/*
 * Pairs a format name with its numeric format code for the native converter, and keeps a reference
 * to the converter that built it.
 */
package com.alvozo.coreserver.markupio;

class NativeFormatSpec {
    public NativeFormatSpec(NativeMarkupConverter converter, String formatname, int code) {
        owner = converter;
        formatCode = 0;
        formatName = null;
        // Keeps a separate String copy of the given name.
        formatName = new String(formatname);
        formatCode = code;
    }

    public String getFormatName() {
        return formatName;
    }

    public int getFormatCode() {
        return formatCode;
    }

    private int formatCode;
    private String formatName;
    private final NativeMarkupConverter owner;
}
