/*
 * Stand-in for the launcher apps that apply a theme (com.lanvavik.launcher,
 * com.lanvavik.launcher.pro and any package with the IDENTIFY receiver); they are other apps, absent
 * here. Registered under the authority that ThemePackageLister gives a launcher package, its call()
 * answers with a Bundle holding, under BinderProvider.KEY_BINDER, an IThemeExternal.Stub that keeps
 * the theme ref it is told to apply and reports the settings the start or a test gives it.
 */
package com.lanvavik.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.collect.BinderProvider;
import app.collect.IThemeExternal;

public class LauncherThemeProvider extends ContentProvider {

    private static final Map<String, Launcher> LAUNCHERS = new HashMap<String, Launcher>();

    private Launcher launcher;

    /**
     * The launcher behind an authority. It is one object per authority, so a binder that the app
     * cached from an earlier provider still reaches the current state.
     */
    public static synchronized Launcher launcher(String authority) {
        Launcher launcher = LAUNCHERS.get(authority);
        if (launcher == null) {
            launcher = new Launcher();
            LAUNCHERS.put(authority, launcher);
        }
        return launcher;
    }

    /** A provider attached under an authority starts that launcher afresh. */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        launcher = launcher(info.authority);
        synchronized (launcher) {
            launcher.context = context;
            launcher.themeVersion = 1;
            launcher.activeHome = false;
            launcher.appliedRef = null;
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putBinder(BinderProvider.KEY_BINDER, launcher);
        return result;
    }

    // The launcher's provider keeps no rows.

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * What one launcher knows. Theme refs travel as JSON: "t" the type, "p" the package.
     */
    public static final class Launcher extends IThemeExternal.Stub {
        /** Theme protocol version that getVersion() reports; 1 when the provider is attached. */
        public int themeVersion;
        /** Whether this launcher is the active home (getState() 1). */
        public boolean activeHome;
        /** JSON of the last applied theme ref, null before any. */
        public String appliedRef;
        Context context;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized int getVersion() {
            return themeVersion;
        }

        /** 1 when the ref names an installed package, else 0. */
        @Override
        public synchronized int getStatus(String ref) {
            JSONObject json = parse(ref);
            if (json == null || context == null) {
                return 0;
            }
            try {
                context.getPackageManager().getPackageInfo(json.optString("p"), 0);
                return 1;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        /** The applied ref, or the "no theme" ref (type -1) before any. */
        @Override
        public synchronized String getInfo() {
            return appliedRef != null ? appliedRef : "{\"t\":-1}";
        }

        @Override
        public synchronized int getState() {
            return activeHome ? 1 : 0;
        }

        /** 1 when the ref names the theme this launcher has applied, else 0. */
        @Override
        public synchronized int queryStatus(String ref) {
            JSONObject json = parse(ref);
            JSONObject applied = parse(appliedRef);
            return json != null && applied != null
                    && json.optInt("t") == applied.optInt("t")
                    && json.optString("p").equals(applied.optString("p")) ? 1 : 0;
        }

        /**
         * Keeps the ref. Returns 1 when this launcher, as the active home, shows it itself; 0 when
         * the caller has to bring the launcher up; -1 for an unreadable ref, which is not kept.
         */
        @Override
        public synchronized int applyTheme(String ref) {
            if (parse(ref) == null) {
                return -1;
            }
            appliedRef = ref;
            return activeHome ? 1 : 0;
        }

        private static JSONObject parse(String ref) {
            try {
                JSONObject json = new JSONObject(ref);
                json.getInt("t");
                return json;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
