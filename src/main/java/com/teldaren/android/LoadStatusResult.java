/*
 * Plain holder passed from LoadStatusTask to StatusLoadCallback. state starts as UNKNOWN. session,
 * userName and lastContact are filled only for READY.
 */
package com.teldaren.android;

import com.teldaren.app.common.UserSession;

import java.util.Date;

/**
 * Output of LoadStatusTask: the device's state and, when it is ready, the session and what the
 * status line shows. error is set when the local store could not be read.
 */
final class LoadStatusResult {
    AppState state = AppState.UNKNOWN;
    UserSession session;
    String userName;
    /**
     * Null when no server contact has completed.
     */
    Date lastContact;
    /** the link of an application update to offer, or null */
    String updateLink;
    Exception error;
}
