package com.teldaren.app.common;

import com.teldaren.forms.model.UniqueIdRegion;

/**
 * The answer to a UniqueIdRequest: the id, or the error message when none was obtained.
 */
public final class UniqueIdResult {
    public UniqueIdRegion target;
    public String uniqueId;
    public String errorMessage;
}
