package app.collect;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the app's downloads (HttpClient 4); callers set its parameters and shut it
 * down when done.
 */
public class ConfiguredHttpClient extends DefaultHttpClient {

    /** Asks for a fresh copy in the device language. */
    public static void addHeaders(HttpGet request) {
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("Accept-Language", Locale.getDefault().toLanguageTag());
    }

    /** Closes every connection of this client. */
    public void shutdown() {
        getConnectionManager().shutdown();
    }
}
