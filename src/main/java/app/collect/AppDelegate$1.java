package app.collect;

import android.app.Application;

/**
 * The app's start options for the config SDK: its package name and application.
 */
public class AppDelegate$1 extends NeptuneOptions {

    public AppDelegate$1(String packageName, Application application) {
        super(packageName, application);
    }
}
