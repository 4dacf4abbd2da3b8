/*
 * Plain holder for receivers, an integer priority and a resource key.
 */
package com.teldaren.app.common;

import java.util.List;
import java.util.UUID;

final class Manifest {

    public List receivers;
    public int priority;
    public UUID resourceKey;

    Manifest() {
    }
}
