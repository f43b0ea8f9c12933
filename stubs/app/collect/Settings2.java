// Stand-in for the analytics SDK's settings holder: only the listener type that the core service
// keeps and tells when the user-experience switch changes.
package app.collect;

public final class Settings2 {

    private Settings2() {
    }

    public interface Listener {
        void onEnabledChanged(boolean enabled);
    }
}
