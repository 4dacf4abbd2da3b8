/*
 * Three sync choices: upload, download or no operation.
 */
package com.teldaren.app.common;

public enum SyncAction {
    UPLOAD, DOWNLOAD, NOOP
}
