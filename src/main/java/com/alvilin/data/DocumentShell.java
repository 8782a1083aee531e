/*
 * Mutable bean, filled through setters, that describes one version of a document attached to a
 * process instance. Every field starts null, or zero for the version, except the property map,
 * which starts empty.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What is known of a document of a process instance, without its content. The versions of a
 * document share the id of the first one as their parent document id.
 */
public class DocumentShell implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal id;
    /**
     * For the first version this holds its own id, going by the class comment; later versions
     * carry the same value.
     */
    private BigDecimal parentDocumentId;
    /**
     * A primitive int, so a shell whose version was never set reads as 0.
     */
    private int version;
    private BigDecimal bpdInstanceId;
    private String name;
    private String author;
    private Date date;
    /**
     * Starts as an empty map so callers can add entries without a null check.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public BigDecimal getId() {
        return id;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public BigDecimal getParentDocumentId() {
        return parentDocumentId;
    }

    public void setParentDocumentId(BigDecimal parentDocumentId) {
        this.parentDocumentId = parentDocumentId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public BigDecimal getBpdInstanceId() {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(BigDecimal bpdInstanceId) {
        this.bpdInstanceId = bpdInstanceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns the live map, not a copy: changes made through it change this shell.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Stores the given map as it is, so passing null makes getProperties return null.
     */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
