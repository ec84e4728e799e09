/*
 * Stand-in for the Rocq analytics SDK's RocqDefaults (the SDK's missing class): the default option
 * values that RocqOptions reads.
 */
package com.dq.rocq;

public final class RocqDefaults {

    /** Milliseconds between sends of the event queue. */
    public static final int DEFAULT_FLUSH_AFTER = 10 * 1000;

    /** Milliseconds without an open screen after which the next screen starts a new session. */
    public static final long DEFAULT_MAX_SESSION_TIME = 30 * 1000L;

    private RocqDefaults() {
    }
}
