package app.collect;

import android.content.Context;

/**
 * Hands the same loaded ThemeSource, this app's own theme, to every screen.
 */
public final class ThemeManagerFactory {

    private static ThemeManagerFactory instance;
    private ThemeSource themeSource;

    public static synchronized ThemeManagerFactory getInstance() {
        if (instance == null) {
            instance = new ThemeManagerFactory();
        }
        return instance;
    }

    /**
     * Creates the theme on first use and keeps it; it is created again only for a new application
     * context. Null when the app holds no theme.
     */
    public synchronized ThemeSource getThemeSource() {
        Context context = ThemeManager.getContext();
        if (themeSource == null || themeSource.context != context) {
            themeSource = ThemeSource.create(this, context, ThemeRef.ofPackage(context.getPackageName()));
        }
        return themeSource;
    }
}
