/*
 * Log entry kinds; Envelope writes the constant's name as a Log Type.
 */
package com.teldaren.app.common;

public enum LogType {

    Internal,
    External
}
