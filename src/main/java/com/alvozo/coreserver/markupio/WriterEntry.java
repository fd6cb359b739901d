package com.alvozo.coreserver.markupio;

/**
 * Binds the writer and the type of object it encodes.
 */
class WriterEntry {
    Matcher type;
    ElementWriter writer;

    public WriterEntry(Matcher matcher, ElementWriter hookup) {
        this.type = matcher;
        this.writer = hookup;
    }

    public Matcher getType()  {
        return type;
    }

    public ElementWriter getWriter()  {
    	return writer;
    }
}
