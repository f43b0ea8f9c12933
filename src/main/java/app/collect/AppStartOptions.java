package app.collect;

import android.app.Application;

/**
 * The app's start options for the config SDK: its package name and application.
 */
public class AppStartOptions extends NeptuneOptions {

    public AppStartOptions(String packageName, Application application) {
        super(packageName, application);
    }
}
