/*
 * Input for a background value fetch: the store to load from and a tag to carry through.
 */
package com.teldaren.android;

import com.teldaren.forms.model.KeyValueStore;

public final class FetchRequest {
    /*************************************************************************** Fields
     *************************************************************************/
    KeyValueStore reader;
    /**
     * Copied unchanged into the result's label.
     */
    String tag;
}
