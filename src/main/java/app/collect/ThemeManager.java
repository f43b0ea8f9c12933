/*
 * Static facade over a core service that ServiceRegistry looks up by a fixed name. init must run
 * first: it installs a binder factory that answers that name with a new CoreService. install then
 * checks the config class, records the application context and calls registerService. If
 * registration fails, it schedules one more registerService call on ThreadPools.BACKGROUND after a
 * two-second delay. The query methods call getService on every use and fall back to a default when
 * the service is null or throws RemoteException, while report and sendBundle post their binder
 * calls to the background pool. All state is static and shared across the process.
 */
package app.collect;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    private static Context appContext;
    private static boolean initialized;
    private static volatile boolean installed;
    private static List<Settings2.Listener> pendingListeners = new ArrayList<Settings2.Listener>();

    /**
     * The service indexes values by the enum ordinal, so reordering StatsOption constants changes
     * which value each key reads. A missing service or a failed call returns the key's default.
     */
    public static long queryValue(final StatsOption key) {
        try {
            ICoreService service = getService(appContext);
            if (service != null) {
                return service.getValue(key.ordinal());
            }
        } catch (RemoteException e) {
            // silent
        }
        return key.getDefaultValue();
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * The converter turns whatever binder the registry hands back into an ICoreService through
     * CoreService.asInterface; the result may be null, and every caller checks for that.
     */
    public static ICoreService getService(final Context context) {
        return (ICoreService) ServiceRegistry.getService(context, "xAlex", new ServiceRegistry.BinderConverter() {
            @Override
            public IInterface convert(IBinder iBinder) {
                return CoreService.asInterface(iBinder);
            }
        });
    }

    /**
     * Wraps the key in a one-entry bundle, which sendBundle delivers asynchronously.
     */
    static void sendBackgroundKey(final int key) {
        Bundle data = new Bundle();
        data.putInt("a_bg_cad_key", key);
        sendBundle(data);
    }

    /**
     * The factory is set only while installed is false, but appContext is overwritten with the
     * given application on every call.
     */
    public static void init(Application application) {
        if (!installed) {
            ServiceRegistry.setBinderFactory(new ServiceRegistry.BinderFactory() {
                @Override
                public IBinder create(Context context, String name) {
                    if ("xAlex".equals(name)) {
                        return new CoreService();
                    }
                    return null;
                }
            });
            installed = true;
        }
        appContext = application;
    }

    public static void install(final Application application, final Class<? extends ClientConfig> clazz) {
        if (!installed) {
            // Calling install before init fails here, because only init sets installed.
            throw new InstallException("fail,Please first in the Application.attachBaseContext call Alex.install() method");
        }
        // The class lock plus initialized ensure that only the first install call gets past this
        // block; later calls return without registering again.
        synchronized (ThemeManager.class) {
            if (initialized) {
                return;
            }
            try {
                final String className = clazz.getName();
                // The instance is created only to prove that the class can be loaded and
                // constructed with no arguments, and it is then discarded. Any failure becomes a
                // RuntimeException.
                Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Must be a public static class。");
            }
            // Prefers the application context, keeping the application object only when
            // getApplicationContext returns null.
            Context c = application.getApplicationContext();
            if (c != null) {
                appContext = c;
            }
            initialized = true;
        }

        ProcessSetup.init(application);
        installedClass = clazz;
        // registerService returns false when the service is not yet available or setConfigClass
        // throws, and only then is the retry scheduled.
        if (!registerService(application, clazz)) {
            DelayedTask.delay(2000L)
                    .continueWith(new TaskContinuation() {
                        @Override
                        public Object then(DelayedTask task) {
                            registerService(application, clazz);
                            return null;
                        }
                    }, ThreadPools.BACKGROUND);
        }
    }

    private static Class<? extends ClientConfig> installedClass;
    private static boolean statsListenerAdded;

    /**
     * Runs on the background pool so the caller never waits on the binder; a missing service or a
     * RemoteException drops the bundle silently.
     */
    static void sendBundle(final Bundle data) {
        ThreadPools.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ICoreService service = getService(getContext());
                    if (service != null) {
                        service.send(data);
                    }
                } catch (RemoteException e) {
                    // silent
                }
            }
        });
    }

    /**
     * The key crosses the binder as its ordinal, and the call runs asynchronously on the
     * background pool.
     */
    public static void report(final StatsOption key, final int value) {
        ThreadPools.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ICoreService service = getService(getContext());
                    if (service != null) {
                        service.report(key.ordinal(), value);
                    }
                } catch (RemoteException e) {
                    // silent
                }
            }
        });
    }

    public static void setEnabled(boolean enabled) {
        try {
            ICoreService service = getService(appContext);
            if (service != null) {
                service.setEnabled(enabled);
            }
        } catch (RemoteException e) {
            // silent
        }
    }

    /**
     * Reports true when the service is unavailable or the call fails; isReady uses the same
     * fallback.
     */
    public static boolean isEnabled() {
        try {
            ICoreService service = getService(appContext);
            if (service != null) {
                return service.isEnabled();
            }
        } catch (RemoteException e) {
            // silent
        }
        return true;
    }

    /**
     * Falls back to the key's own isEnabledByDefault value rather than a fixed answer.
     */
    public static boolean isEnabledFor(final StatsOption key) {
        try {
            ICoreService service = getService(appContext);
            if (service != null) {
                return service.isEnabledFor(key.ordinal());
            }
        } catch (RemoteException e) {
            // silent
        }
        return key.isEnabledByDefault();
    }

    public static boolean isReady() {
        try {
            ICoreService service = getService(appContext);
            if (service != null) {
                return service.isReady();
            }
        } catch (RemoteException e) {
            // silent
        }
        return true;
    }

    /**
     * Returns true only when the service was found and setConfigClass succeeded. The stats listener
     * is added on the first call only, so the delayed retry does not add a second one.
     */
    private static boolean registerService(Application application, Class<? extends ClientConfig> clazz) {
        if (!statsListenerAdded) {
            statsListenerAdded = true;
            NetworkRequest.addListener(new StatsListener() {

                @Override
                public void onStats(RequestStats stats) {
                    // Each of requestSize and timestamp is clamped at zero before they are summed;
                    // for example, -1 and 500 give 0 + 500 = 500. Concatenating the exception with
                    // an empty string turns a null exception into the text "null".
                    StatsRecorder.record(stats.source, stats.url, Math.max(0, stats.requestSize) + Math.max(0L, stats.timestamp), stats.bodyLength,
                            stats.logId, stats.resultCode, stats.sendTime, stats.firstByteLatency,
                            stats.transferTime, stats.responseTime, stats.receiveTime, stats.totalTime,
                            stats.resultType, stats.dnsDuration, stats.exception + "");

                }
            });
        }

        ICoreService service = getService(application);
        if (service != null) {
            // Listeners queued before the service existed are handed to it under the list's lock,
            // and the list is cleared afterwards.
            synchronized (pendingListeners) {
                for (Settings2.Listener listener : pendingListeners) {
                    ICoreService currentService = getService(appContext);
                    if (currentService != null) {
                        try {
                            currentService.addListener(listener);
                        } catch (RemoteException e1) {

                        }
                    } else {
                        synchronized (pendingListeners) {
                            if (!pendingListeners.contains(listener)) {
                                pendingListeners.add(listener);
                            }
                        }
                    }

                }
                pendingListeners.clear();
            }
            try {
                // The config class crosses the binder by name only. After it is accepted, a bundle
                // carrying key value 4 and the current process name is sent and SessionTracker is
                // started; none of these steps run if setConfigClass throws.
                service.setConfigClass(clazz.getName());
                Bundle data = new Bundle();
                data.putInt("a_bg_cad_key", 4);
                data.putString("pro_s_n", ProcessUtils.getProcessName());
                sendBundle(data);
                SessionTracker.start(application);
                return true;
            } catch (RemoteException e) {
                // silent
            }
        }
        return false;
    }
}
