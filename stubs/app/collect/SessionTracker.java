// Stand-in for the SDK's session tracker: counts the started activities of the application and tells
// the core service (ThemeManager.sendBackgroundKey) when the app comes to the foreground (key 1) or
// goes to the background (key 2).
package app.collect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class SessionTracker implements Application.ActivityLifecycleCallbacks {

    static final int KEY_FOREGROUND = 1;
    static final int KEY_BACKGROUND = 2;

    private int started;

    private SessionTracker() {
    }

    public static void start(Application application) {
        application.registerActivityLifecycleCallbacks(new SessionTracker());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            ThemeManager.sendBackgroundKey(KEY_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            ThemeManager.sendBackgroundKey(KEY_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
