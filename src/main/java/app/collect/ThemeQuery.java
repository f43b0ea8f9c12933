/*
 * Client helpers that call another package's IThemeExternal service. The service is obtained from
 * BinderProvider.query with a package name and provider authority, then cached per package in a
 * map of SoftReferences. Each helper maps a missing service or any exception to a fixed fallback:
 * -1 for applyTheme, getVersion and queryStatus; 0 for getOwnStatus; false for isOwnThemeApplied;
 * true for isThemeActive. Theme references cross the binder as JSON strings from ThemeRef.toJson.
 */
package app.collect;

import android.os.IBinder;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class ThemeQuery {

    private static Map<String, SoftReference<IThemeExternal>> cache = new HashMap<String, SoftReference<IThemeExternal>>(2);

    /**
     * 获取该主题是否已应用，只能在线程里面使用
     */
    public static int getOwnStatus(String targetPackageName, String targetProvider) {
        Looper mainLooper = Looper.getMainLooper();
        // Proxy calls block until the remote side replies, so this method refuses to run on the
        // main thread; the other helpers do not check.
        if (mainLooper == Looper.myLooper()) {
            throw new RuntimeException("waitForApplyThisTheme not be call in main thread!");
        }
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        int iRet = 0;
        if (null != iThemeExternal) {
            try {
                // Sends a default-type reference to this app's own package, so the remote side
                // reports the status of this app's theme.
                String json = ThemeRef.ofPackage(ThemeManager.getContext().getPackageName()).toJson();
                iRet = iThemeExternal.getStatus(json);
            } catch (Exception ee) {
                return 0;
            }
        }
        return iRet;
    }

    public static int applyTheme(String targetPackageName, String targetProvider, ThemeRef theme) {
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        if (null != iThemeExternal) {
            try {
                return iThemeExternal.applyTheme(theme.toJson());
            } catch (Exception ee) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Static synchronization serialises every read and write of the shared cache. The cache is
     * keyed by package name alone, so a later call with the same package but a different authority
     * gets the cached service. A null service is cached too, but get() then yields null, so the
     * next call queries again.
     */
    private static synchronized IThemeExternal getService(String packageName, String authority) {
        SoftReference<IThemeExternal> cacheObj = cache.get(packageName);
        if (cacheObj != null && cacheObj.get() != null) {
            return cacheObj.get();
        }
        IBinder serviceObj = BinderProvider.query(packageName, authority);
        IThemeExternal service = IThemeExternal.Stub.asInterface(serviceObj);
        cacheObj = new SoftReference<IThemeExternal>(service);
        cache.put(packageName, cacheObj);
        return service;
    }

    public static boolean isOwnThemeApplied(String targetPackageName, String targetProvider) {
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        if (null != iThemeExternal) {
            try {
                String info = iThemeExternal.getInfo();
                ThemeRef theme = ThemeRef.fromJson(info);
                // Counts as applied only when the remote reports a default-type theme from this
                // app's package. An UNSET reply (type -1) or unparseable text gives false.
                return theme != null && theme.type == ThemeRef.THEME_DEFAULT &&
                        ThemeManager.getContext().getPackageName().equals(theme.packageName);
            } catch (Exception ee) {
                return false;
            }
        }
        return false;
    }

    public static int getVersion(String targetPackageName, String targetProvider) {
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        if (null != iThemeExternal) {
            try {
                return iThemeExternal.getVersion();
            } catch (Exception ee) {
                return -1;
            }
        }
        return -1;
    }

    public static int queryStatus(String targetPackageName, String targetProvider, ThemeRef tr) {
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        if (null != iThemeExternal) {
            try {
                return iThemeExternal.queryStatus(tr.toJson());
            } catch (Exception ee) {
                return -1;
            }
        }
        return -1;
    }

    public static boolean isThemeActive(String targetPackageName, String targetProvider) {
        IThemeExternal iThemeExternal = getService(targetPackageName, targetProvider);
        if (null != iThemeExternal) {
            try {
                int state = iThemeExternal.getState();
                // Only state 1 counts as active; any other value gives false, while a failed call
                // gives true.
                return state == 1;
            } catch (Exception ee) {
                return true;
            }
        }
        return true;
    }

}
