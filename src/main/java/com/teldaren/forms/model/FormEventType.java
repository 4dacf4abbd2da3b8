package com.teldaren.forms.model;

/**
 * The type of a form event.
 */
public enum FormEventType implements CodedValue {
    
    /** The form start event. */
    ON_START("OnStart"),
    
    /** The form reload event. */
    ON_RELOAD("OnReload"),
    
    /** The form send event. */
    ON_SEND("OnSend"),
    
    /** The save draft event. */
    SAVE_DRAFT("SaveDraft"),
    
    /** The leave form event. */
    LEAVE_FORM("LeaveForm"),
    
    /** The prepare static resend event. */
    PREPARE_STATIC_RESEND("PrepareStaticResend"),
    
    /** The start batch edit event. */
    START_BATCH_EDIT("StartBatchEdit"),
    
    /** The finish batch edit event. */
    FINISH_BATCH_EDIT("FinishBatchEdit");
    
    /**
     * Initialises a NEW form event type.
     *
     * @param value The name of the form event type. 
     */
    private FormEventType(String value) {
        // getValue returns the coded name, for example "OnStart" for ON_START; the constant names
        // are not used as values.
        this.value = value;
    }

    /** @return The name of the form event type. */
    public final String getValue() {
        return value;
    }
    
    /** The name of the form event type. */
    private String value;
}
