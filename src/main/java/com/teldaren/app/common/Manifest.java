package com.teldaren.app.common;

import java.util.List;
import java.util.UUID;

final class Manifest {

    public List items;
    public int size;
    public UUID uuid;

    Manifest() {
    }
}
