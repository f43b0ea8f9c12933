// Stand-in for the analytics SDK's core service: the in-process Binder that ThemeManager.init's
// factory creates. It keeps the user-experience switch in SharedPreferences (so it survives a restart),
// the option values reported by key, the config class, the listeners, the messages sent to it and the
// Analytics events, which it keeps only while the switch is on. Nothing is uploaded anywhere.
package app.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreService extends ICoreService.Stub {

    private static final String PREFS = "core_service";
    private static final String KEY_ENABLED = "user_experience_enabled";

    private final Map<Integer, Long> values = new HashMap<Integer, Long>();
    private final List<Settings2.Listener> listeners = new ArrayList<Settings2.Listener>();
    private final List<Bundle> events = new ArrayList<Bundle>();
    private final List<Bundle> messages = new ArrayList<Bundle>();
    private ClientConfig config;

    private static SharedPreferences prefs() {
        return ThemeManager.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized long getValue(int key) {
        Long value = values.get(key);
        return value != null ? value : StatsOption.values()[key].getDefaultValue();
    }

    /** Analytics events are kept only while the switch is on; other messages always. */
    @Override
    public void send(Bundle data) {
        if (data.containsKey(Analytics.KEY_EVENT_ID)) {
            if (isEnabled()) {
                synchronized (events) {
                    events.add(data);
                }
            }
        } else {
            synchronized (messages) {
                messages.add(data);
            }
        }
    }

    @Override
    public synchronized void report(int key, int value) {
        values.put(key, (long) value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == isEnabled()) {
            return;
        }
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
        List<Settings2.Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<Settings2.Listener>(listeners);
        }
        for (Settings2.Listener listener : copy) {
            listener.onEnabledChanged(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    @Override
    public synchronized boolean isEnabledFor(int key) {
        Long value = values.get(key);
        return value != null ? value != 0 : StatsOption.values()[key].isEnabledByDefault();
    }

    /** Ready once the config class has been handed over. */
    @Override
    public synchronized boolean isReady() {
        return config != null;
    }

    @Override
    public void addListener(Settings2.Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public synchronized void setConfigClass(String className) throws RemoteException {
        try {
            config = (ClientConfig) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new RemoteException("cannot create config " + className + ": " + e);
        }
    }

    public synchronized ClientConfig getConfig() {
        return config;
    }

    /** The Analytics events kept so far, oldest first. */
    public List<Bundle> getEvents() {
        synchronized (events) {
            return new ArrayList<Bundle>(events);
        }
    }

    /** The other bundles sent to the service (process announcement, background keys, request stats). */
    public List<Bundle> getMessages() {
        synchronized (messages) {
            return new ArrayList<Bundle>(messages);
        }
    }
}
