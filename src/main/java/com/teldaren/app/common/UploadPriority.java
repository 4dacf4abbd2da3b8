package com.teldaren.app.common;

/**
 * Four upload priority levels, Default through High, with no explicit codes.
 */
public enum UploadPriority {

    Default,
    Low,
    Medium,
    High
}
