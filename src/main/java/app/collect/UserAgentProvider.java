package app.collect;

import android.os.Build;

import com.lanvavik.core.app.App;

/**
 * The User-Agent of the app's own requests: package, app version and the device.
 */
public final class UserAgentProvider {
    private UserAgentProvider() {
    }

    public static String get() {
        return App.appContext.getPackageName() + "/" + App.getVersion()
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
