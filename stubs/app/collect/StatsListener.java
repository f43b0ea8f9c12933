// Stand-in for the SDK's network layer: told the stats of each finished request.
package app.collect;

public interface StatsListener {
    void onStats(RequestStats stats);
}
