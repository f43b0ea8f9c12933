/*
 * Holds one helper that closes any Closeable without making the caller catch the IOException that
 * close() can throw.
 */
package app.collect;

import java.io.Closeable;
import java.io.IOException;

public final class BrowserLauncher {

    /** Closes quietly; null is allowed. */
    public static void release(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
