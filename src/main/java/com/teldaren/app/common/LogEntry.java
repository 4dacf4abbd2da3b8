/*
 * Read-only log record holding a type, text and timestamp; Envelope writes each as a Log element.
 */
package com.teldaren.app.common;

public final class LogEntry {

    private LogType type;
    private String entry;
    private Long timestamp;

    public final LogType getType() {

        return type;
    }

    public final String getEntry() {

        return entry;
    }

    public final Long getTimestamp() {

        return timestamp;
    }
}
