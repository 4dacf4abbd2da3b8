package com.teldaren.forms.model;

import java.util.Date;

/**
 * Represents an event whose occurance is associated with a timestamp.
 *
 * This class cannot be inherited.
 */
public final class DatedFormEvent extends FormEvent2 {

    /**
     * Initializes a new instance of the DatedFormEvent class.
     *
     * @param eventType The type of event.
     * @param timestamp Timestamp at which the event occurs.
     */
    public DatedFormEvent(FormEventType eventType, Date timestamp) {
        // The Date reference is stored as given, so later changes to that object show through
        // here.
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    /** The type of event. */
    private FormEventType eventType;

    /** The timestamp at which the event occurs. */
    private Date timestamp;
}
