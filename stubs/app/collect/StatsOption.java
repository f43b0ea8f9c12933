// Stand-in for the analytics SDK's option keys: the options the app reports to ThemeManager, each
// with the value the core service answers until one is reported.
package app.collect;

public enum StatsOption {
    ENABLE_DEBUG_LOGGER(0),
    MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED(1800),
    ENABLE_ALEX_MONITOR(1);

    private final long defaultValue;

    StatsOption(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    /** An option is on when its value is not 0. */
    public boolean isEnabledByDefault() {
        return defaultValue != 0;
    }
}
