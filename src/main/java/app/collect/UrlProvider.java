package app.collect;

import android.content.Context;

/**
 * The addresses of the theme's web pages, by key.
 */
public final class UrlProvider {

    private static final int PRIVACY_POLICY = 7;
    private static final int USER_AGREEMENT = 9;

    private static final String BASE = "http://static.themes.example/theme/";

    private UrlProvider() {
    }

    /**
     * @return the page for key, or null for a key with no page.
     */
    public static String getUrl(Context context, int key) {
        switch (key) {
            case PRIVACY_POLICY:
                return BASE + "privacypolicy.html";
            case USER_AGREEMENT:
                return BASE + "useragreement.html";
            default:
                return null;
        }
    }
}
