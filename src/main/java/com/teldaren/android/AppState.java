/*
 * Four states. UNKNOWN is the value a LoadStatusResult starts with, until LoadStatusTask
 * classifies the device.
 */
package com.teldaren.android;

/**
 * The device's state as worked out by LoadStatusTask: it decides which screen MainActivity sends
 * the user to.
 */
enum AppState {
    UNKNOWN,
    NOT_ACTIVATED,
    LOGIN_REQUIRED,
    READY
}
