/*
 * Serializable holder of an InfoPath form template's id, name and template text, all fixed at
 * construction.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * An InfoPath form template; its id is null until the server has stored it.
 */
public class InfoPathForm implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ID<POType.InfoPathForm> id;
    private final String name;
    /**
     * The template text is held as a String, as OfficeServicesDelegate passes form data.
     */
    private final String template;

    public InfoPathForm(ID<POType.InfoPathForm> id, String name, String template) {
        this.id = id;
        this.name = name;
        this.template = template;
    }

    /**
     * Compare with null before use; a form not yet stored has no id.
     */
    public ID<POType.InfoPathForm> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTemplate() {
        return template;
    }
}
