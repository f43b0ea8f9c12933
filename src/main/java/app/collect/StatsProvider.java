package app.collect;

/**
 * The app's config class for the core service; ThemeManager.install creates it by name, so it is
 * public with a public no-argument constructor.
 */
public class StatsProvider extends ClientConfig {

    public StatsProvider() {
    }
}
