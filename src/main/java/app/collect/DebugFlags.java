package app.collect;

public final class DebugFlags {

    /** Off in this build: no debug output. */
    public static final boolean DEBUG = false;

    private DebugFlags() {
    }
}
