package com.teldaren.app.common;

import com.teldaren.forms.model.UniqueIdRegion;

/**
 * A request for the next id of a server queue, on behalf of a unique-id field.
 */
public final class UniqueIdRequest {
    public UniqueIdRegion target;
    public String idName;
}
