package app.collect;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Fetches a binder that another app hands out through its content provider's call().
 */
public final class BinderProvider {

    /** Key of the IBinder in the Bundle that the provider's call() returns. */
    public static final String KEY_BINDER = "binder";

    /**
     * Calls method on content://authority; null when no provider answers or the answer holds no
     * binder.
     */
    public static IBinder query(String authority, String method) {
        try {
            Bundle result = ThemeManager.getContext().getContentResolver()
                    .call(Uri.parse("content://" + authority), method, null, null);
            return result == null ? null : result.getBinder(KEY_BINDER);
        } catch (Exception e) {
            // Unknown authority, or the provider's process failed.
            return null;
        }
    }
}
