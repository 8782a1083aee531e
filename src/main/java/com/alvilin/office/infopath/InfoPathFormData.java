package com.alvilin.office.infopath;

import java.io.Serializable;

/**
 * The data of an InfoPath form, as XML.
 */
public class InfoPathFormData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as text; nothing here parses or checks it.
     */
    private final String xml;

    public InfoPathFormData(String xml) {
        this.xml = xml;
    }

    public String getXml() {
        return xml;
    }
}
