// Stand-in for the SDK's network layer: holds the listeners registered for request stats. This app
// sends no requests through the SDK, so the stand-in only keeps them.
package app.collect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkRequest {

    static final List<StatsListener> listeners = new CopyOnWriteArrayList<StatsListener>();

    private NetworkRequest() {
    }

    public static void addListener(StatsListener listener) {
        listeners.add(listener);
    }
}
