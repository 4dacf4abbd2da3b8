/*
 * Four priority levels, Default through High, carrying no explicit codes.
 */
package com.teldaren.app.common;

public enum Priority {

    Default,
    Low,
    Medium,
    High
}
