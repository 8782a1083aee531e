package com.alvilin.server.ejb.persistence;

import java.io.Serializable;

/**
 * A filter on names: the text that a name must contain.
 */
public class Filter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set only in the constructor, so a Filter never changes. A null text is kept as given.
     */
    private final String text;

    public Filter(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
