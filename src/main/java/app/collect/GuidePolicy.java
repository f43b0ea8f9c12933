package app.collect;

import android.content.Context;

/**
 * Whether the user agreed to the terms on the guide, kept in the "default" preferences.
 */
public final class GuidePolicy {

    private static final String KEY_AGREED = "policy_agreed";

    private GuidePolicy() {
    }

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static void setAgreed(Context context, boolean agreed) {
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).apply();
    }
}
