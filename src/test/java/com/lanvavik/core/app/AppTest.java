/*
 * Tests App and ThemeManager under Robolectric. A subclass of App clears ThemeManager's static
 * initialized flag before each app attaches. Tests set ThemeManager's static fields by reflection
 * to reach states such as not installed, not initialized or no context, and restore them in
 * finally blocks, since later tests share them. The download provider is reached through the
 * authority the manifest declares.
 */
package com.lanvavik.core.app;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.collect.*;

@RunWith(HttpClientTestRunner.class)
@Config(application = AppTest.FreshProcessApp.class)
public class AppTest {

    /** The manifest's App in a fresh process: ThemeManager's statics outlive the apps of a reused sandbox. */
    public static class FreshProcessApp extends App {
        /**
         * Clearing the flag before super runs means App starts ThemeManager afresh.
         */
        @Override
        protected void attachBaseContext(Context base) {
            set("initialized", false);
            super.attachBaseContext(base);
        }
    }

    private Application app;

    /**
     * The name must match a static field of ThemeManager.
     */
    static void set(String name, Object value) {
        ReflectionHelpers.setStaticField(ThemeManager.class, name, value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Blocks until an empty task on the background pool has run, giving earlier work queued
        // there time to finish.
        ThreadPools.BACKGROUND.submit(() -> { }).get();
    }

    @Test
    public void startReportsToTheCoreService() {
        assertEquals(app, ThemeManager.getContext());
        // With the service running, this yields 3600; without it, the same query yields the
        // default of 1800.
        assertEquals(3600, ThemeManager.queryValue(StatsOption.MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED));
        assertFalse(ThemeManager.isEnabledFor(StatsOption.ENABLE_ALEX_MONITOR));
        CoreService service = (CoreService) ThemeManager.getService(app);
        assertTrue(service.getConfig() instanceof StatsProvider);
        // The core service must have received a message with a_bg_cad_key 4 that names this
        // package.
        assertTrue(service.getMessages().stream().anyMatch(
                m -> m.getInt("a_bg_cad_key") == 4 && app.getPackageName().equals(m.getString("pro_s_n"))));
        assertEquals("2.1.0.0.5001", App.getVersion());
    }

    @Test
    public void downloadProviderThroughTheManifestAuthority() throws Exception {
        String authority = null;
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Keeps the authority of the provider whose class is ApolloDownloadProviderWrapper;
            // stays null if none matches.
            authority = info.name.equals(ApolloDownloadProviderWrapper.class.getName()) ? info.authority : authority;
        }
        ContentResolver resolver = app.getContentResolver();
        Uri table = Uri.parse("content://" + authority + "/downloads");
        ContentValues values = new ContentValues();
        values.put("title", "theme.apk");
        // Two rows are inserted and only the first is updated. Sorting by _id puts that row first,
        // so the first status read is 200.
        Uri row = resolver.insert(table, values);
        resolver.insert(table, values);
        values.put("status", 200);
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor cursor = resolver.query(table, new String[]{"status"}, null, null, "_id")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(200, cursor.getInt(0));
        }
        assertEquals(1, resolver.delete(row, null, null));
        // After the delete, querying the row's own uri returns an empty cursor.
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void installRules() {
        set("installed", false);
        try {
            // With installed false, install throws InstallException. The finally block restores
            // installed to true.
            ThemeManager.install(app, StatsProvider.class);
            fail("install before init");
        } catch (InstallException expected) {
        } finally {
            set("installed", true);
        }
        // Installed already: a second call returns at once, whatever the class.
        ThemeManager.install(app, ClientConfig.class);
        set("initialized", false);
        try {
            // With initialized false, the call no longer returns early, and creating ClientConfig
            // fails with a RuntimeException.
            ThemeManager.install(app, ClientConfig.class);
            fail("a config class that can't be created");
        } catch (RuntimeException expected) {
        } finally {
            set("initialized", true);
        }
    }

    @Test
    public void defaultsWithoutService() {
        set("appContext", null);
        try {
            // Without an app context, the defaults apply: 1800, and every flag checked here
            // reports true.
            assertEquals(1800, ThemeManager.queryValue(StatsOption.MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED));
            assertTrue(ThemeManager.isEnabledFor(StatsOption.ENABLE_ALEX_MONITOR));
            assertTrue(ThemeManager.isEnabled());
            assertTrue(ThemeManager.isReady());
        } finally {
            set("appContext", app);
        }
    }
}
