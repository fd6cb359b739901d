package com.alvozo.coreserver;

/**
 * Resolves externally referenced images.
 */
public interface XrefResolver {
    /**
     * Given a source document and an xref string find and resolve
     * the reference to a local filesystem path.
     */
    public String resolveXref(String source, String xref) throws Exception;
}
