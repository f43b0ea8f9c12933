// Stand-in for the analytics SDK's event logger: getTracker(name).logEvent(id, params) hands the event
// to ThemeManager's core service, which keeps it while the user-experience switch is on.
package app.collect;

import android.os.Bundle;
import android.os.RemoteException;

public final class Analytics {

    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_TRACKER = "tracker";

    private final String name;

    private Analytics(String name) {
        this.name = name;
    }

    public static Analytics getTracker(String name) {
        return new Analytics(name);
    }

    /** The event is the params with the event id and tracker name added; dropped when there is no service. */
    public void logEvent(int id, Bundle params) {
        Bundle event = params != null ? new Bundle(params) : new Bundle();
        event.putInt(KEY_EVENT_ID, id);
        event.putString(KEY_TRACKER, name);
        try {
            ICoreService service = ThemeManager.getService(ThemeManager.getContext());
            if (service != null) {
                service.send(event);
            }
        } catch (RemoteException e) {
            // dropped, as ThemeManager drops failed calls
        }
    }
}
