/*
 * Serializable holder, marked @Persisted, for a BPDToken, a map of variables and a reference to an
 * ExternalActivity. It is the return type of ExternalClientServices.loadExternalTaskData. All
 * three fields start as null until their setters are called. There is no validation.
 */
package com.alvilin.server.ejb.externalclient;

import com.gartaro.annotation.serialization.Persisted;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.Map;

@Persisted
public class ExternalTaskData implements Serializable
{
    /**
     * Fixed serial version, so changes to the field layout must stay serialization compatible or
     * this value must change with them.
     */
    private static final long serialVersionUID = -7701854628074252796L;

    private BPDToken bpdToken;
    
    /**
     * The map is neither copied on set nor on get, so changes made through the returned map are
     * seen by every holder of it.
     */
    private Map<String, Object> variables;
    
    private Reference<POType.ExternalActivity> reference;

    /**
     * @return the bpdToken
     */
    public BPDToken getBpdToken() 
    {
        return bpdToken;
    }

    /**
     * @param bpdToken the bpdToken to set
     */
    public void setBpdToken(BPDToken bpdToken) 
    {
        this.bpdToken = bpdToken;
    }

    /**
     * @return the variables
     */
    public Map<String, Object> getVariables() 
    {
        return variables;
    }

    /**
     * @param variables the variables to set
     */
    public void setVariables(Map<String, Object> variables) 
    {
        this.variables = variables;
    }
    

    public Reference<POType.ExternalActivity> getReference()
    {
        return reference;
    }


    public void setReference(Reference<POType.ExternalActivity> reference)
    {
        this.reference = reference;
    }

}
