package com.alvilin.data;

/**
 * A document of a process instance, with its content.
 */
public class Document extends DocumentShell {
    private static final long serialVersionUID = 1L;

    /**
     * The array is stored and returned as given, not copied.
     */
    private byte[] content;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
