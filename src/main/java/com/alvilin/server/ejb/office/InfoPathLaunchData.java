package com.alvilin.server.ejb.office;

import com.alvilin.client.persistence.InfoPathForm;

import java.io.Serializable;

/**
 * What an InfoPath client needs to open a task: its form and the form data.
 */
public class InfoPathLaunchData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final InfoPathForm form;
    /**
     * Kept as a String, not as InfoPathFormData; nothing here checks it against the form.
     */
    private final String formData;

    public InfoPathLaunchData(InfoPathForm form, String formData) {
        this.form = form;
        this.formData = formData;
    }

    public InfoPathForm getForm() {
        return form;
    }

    public String getFormData() {
        return formData;
    }
}
