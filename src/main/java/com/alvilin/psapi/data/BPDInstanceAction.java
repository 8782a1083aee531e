/*
 * Serializable bean that carries four values (a long instance ID, an int context node ID, a String
 * flow object ID and a name) through paired getters and setters that store and return them
 * unchanged, with no checks.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;

public class BPDInstanceAction implements Serializable
{
    private long bpdInstanceID;
    private int contextNodeId;
    private String flowObjectId;
    private String name;

    public long getBpdInstanceID() {
        return bpdInstanceID;
    }

    public void setBpdInstanceID(long bpdInstanceID) {
        this.bpdInstanceID = bpdInstanceID;
    }

    public int getContextNodeId() {
        return contextNodeId;
    }

    public void setContextNodeId(int contextNodeId) {
        this.contextNodeId = contextNodeId;
    }

    public String getFlowObjectId() {
        return flowObjectId;
    }

    public void setFlowObjectId(String flowObjectId) {
        this.flowObjectId = flowObjectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
