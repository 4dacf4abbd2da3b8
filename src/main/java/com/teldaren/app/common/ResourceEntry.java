/*
 * Mutable holder grouping a UUID key, name, date and DelimitedRecord attachment.
 */
package com.teldaren.app.common;

import java.util.Date;
import java.util.UUID;

public final class ResourceEntry {
    public UUID key;
    public String name;
    public Date date;
    public DelimitedRecord attachment;
}
