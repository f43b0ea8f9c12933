/*
 * Application subclass that starts the app's libraries in two stages. attachBaseContext runs the
 * Bootstrap, ThemeManager and PlanetNeptune setup as soon as a base context exists. onCreate then
 * publishes the static context and runs the remaining setup in a fixed sequence. Each library call
 * passes appDelegate's application field rather than this.
 */
package com.lanvavik.core.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import org.lausanne.Lausanne;
import org.neptune.extention.PlanetNeptune;

import app.collect.AppComponents;
import app.collect.AppDelegate;
import app.collect.AppStartOptions;
import app.collect.Bootstrap;
import app.collect.NeptuneOptions;
import app.collect.PackageInfoUtils;
import app.collect.StatsOption;
import app.collect.StatsProvider;
import app.collect.ThemeManager;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context appContext;
    private final AppDelegate appDelegate = new AppDelegate(this);

    public static String getVersion() {
        // Appends a fixed suffix to the version string from PackageInfoUtils, e.g. "2.1" becomes
        // "2.1.0.0.5001".
        return PackageInfoUtils.getVersion(appContext) + ".0.0.5001";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Bootstrap.init();
        ThemeManager.init(appDelegate.application);
        PlanetNeptune.a(appDelegate.application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.appContext = this;
        Lausanne.init(appDelegate.application);
        ThemeManager.report(StatsOption.ENABLE_DEBUG_LOGGER, 0);
        ThemeManager.install(appDelegate.application, StatsProvider.class);
        ThemeManager.report(StatsOption.MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED, 3600);
        ThemeManager.report(StatsOption.ENABLE_ALEX_MONITOR, 0);
        Application application = appDelegate.application;
        String packageName = application.getPackageName();
        NeptuneOptions options = new AppStartOptions(packageName, application);
        // Both flags are switched off before the options reach PlanetNeptune.a below.
        options.enabled = false;
        options.extraEnabled = false;
        PlanetNeptune.a(application, options);
        AppComponents.init(appDelegate.application);
    }
}
