package com.alvilin.server.ejb.externalclient;

import java.io.Serializable;

/**
 * Who calls the external client services.
 */
public class ClientInfo implements Serializable {
    /**
     * Has no fields, so it carries no caller data.
     */
    private static final long serialVersionUID = 1L;
}
