package com.alvilin.bpd.model.bpmn;

/**
 * A BPMN model refuses a change.
 */
public class BpmnException extends Exception {
    /**
     * A fixed version keeps the serialized form of the exception stable.
     */
    private static final long serialVersionUID = 1L;

    public BpmnException(String message) {
        super(message);
    }
}
