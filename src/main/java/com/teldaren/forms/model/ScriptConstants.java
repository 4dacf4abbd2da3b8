package com.teldaren.forms.model;

/**
 * States of a script security flag (see ScriptFlag), and the state a script engine starts with.
 */
public final class ScriptConstants {
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    /** A working script engine allows what the flag guards (loadImage). */
    public static final int DEFAULT_FLAGS = ENABLED;

    private ScriptConstants() {
    }
}
