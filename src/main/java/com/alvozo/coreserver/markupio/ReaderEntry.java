/*
 * Pairs a Matcher with an ElementReader; getType returns the matcher.
 */
package com.alvozo.coreserver.markupio;

class ReaderEntry {
    Matcher type;
    ElementReader reader;

    public ReaderEntry(Matcher matcher, ElementReader reader) {
        this.type = matcher;
        this.reader = reader;
    }

    public Matcher getType()  {
        return type;
    }

    public ElementReader getReader()  {
    	return reader;
    }
}
