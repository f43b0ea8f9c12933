/*
 * Keeps the latest parsed update info in a lazily created singleton. downloadUpdateFile() saves
 * the remote file into the app's files directory, and checkUpdate() parses that file on
 * BackgroundExecutor with at most one parse pending at a time. parseUpdateFile() fills version
 * numbers, a title and summary in the device language or in English, optional display flags and an
 * optional recommendation. getOptions() returns the flags, or null when there is no info or no
 * flags.
 */
package app.collect;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {
	private static UpdateChecker instance = null;
    /**
     * Set under this object's lock and cleared on the executor thread, hence volatile.
     */
    private volatile boolean checking = false;
    public UpdateInfo info;
    /**
     * Cleared by UpdateCheckTask after each download attempt.
     */
    public boolean hasPendingNotice = false;

	private UpdateChecker() {

	}

    /**
     * Double-checked, so calls after creation skip the lock.
     */
    public static UpdateChecker getInstance() {
    	if (instance != null) {
            return instance;
        }
		synchronized (UpdateChecker.class) {
			if (instance == null) {
				instance = new UpdateChecker();
			}
		}

		return instance;
	}

    /**
     * info is left unchanged when the file is missing or empty. Once parsing starts, info is
     * replaced when the parse ends, and any JSON error leaves it partly filled, e.g. version set
     * but title null.
     */
    private void parseUpdateFile(Context context) {
        // Kept local so that the field changes only in the finally block, and only once parsing
        // has got past the empty-file checks.
        UpdateInfo info = null;
        try {
            File updateFile = new File (context.getFilesDir(), "t_update.dat");
            if (!updateFile.exists()) {
                return;
            }

            String jsonStr = FileUtil.readText(updateFile);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }

            info = new UpdateInfo();

            JSONObject json = new JSONObject(jsonStr);

            info.version = json.getInt("version");
            info.forceVersion = json.getInt("forceVersion");

            // Compared with each entry's lower-cased "lang", e.g. "en" or "de".
            String currentLang = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
            JSONArray arr = json.getJSONArray("text");
            if (arr != null) {
                final int len = arr.length();
                String defaultTitle = null;
                String defaultSummary = null;
                // The English entry is remembered as a fallback while scanning. The first entry in
                // the device language wins and ends the loop. For French with only "en" and "de"
                // entries, the English text is used.
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = arr.getJSONObject(i);
                    String langCode = jobj.getString("lang").toLowerCase(Locale.US);
                    if (langCode.equals("en")) {
                        defaultTitle = jobj.getString("title");
                        defaultSummary = jobj.getString("summary");
                    }

                    if (langCode.equals(currentLang)) {
                        info.title = jobj.getString("title");
                        info.summary = jobj.getString("summary");
                        break;
                    }
                }

                // With neither a match nor an English entry, both stay null.
                if (info.title == null || info.summary == null) {
                    info.title = defaultTitle;
                    info.summary = defaultSummary;
                }
            }

            // 换桌推荐横幅开关
            try {
                if (json.has("a")) {
                    JSONObject flagsObj = (JSONObject) json.get("a");
                    ThemeNoticeFlags flags = new ThemeNoticeFlags();
                    // Only the value 1 turns a switch on; a missing key throws and drops the whole
                    // flags object.
                    flags.banner = flagsObj.getInt("banner") == 1;
                    flags.backHome = flagsObj.getInt("back_home") == 1;
                    flags.appExit = flagsObj.getInt("app_exit") == 1;
                    flags.appEnter = flagsObj.getInt("app_enter") == 1;
                    info.options = flags;
                }
            } catch (Exception e) {}

            if (json.has("r")) {
                JSONObject jobj = (JSONObject) json.get("r");
                RecommendInfo
                        recommendInfo = new RecommendInfo();
                recommendInfo.packageName = jobj.getString("pkg");
                // The recommendation is kept only for a package that is not installed yet;
                // otherwise recommend stays null.
                if (!PackageChecker.isInstalled(context, recommendInfo.packageName)) {
                    recommendInfo.title = jobj.getString("title");
                    recommendInfo.summary = jobj.getString("summary");
                    recommendInfo.icon = jobj.getString("icon");
                    recommendInfo.banner = jobj.getString("banner");
                    recommendInfo.url = jobj.getString("url");
                    recommendInfo.btn = jobj.getString("btn");
                    info.recommend = recommendInfo;
                }
            }
        } catch (Exception e) {
        } finally {
            if (info != null) {
                this.info = info;
            }
        }
    }

    public final ThemeNoticeFlags getOptions() {
        if (info != null) {
            return info.options;
        }
        return null;
    }

    public final synchronized void checkUpdate(final Context context) {
        // A call during a running parse returns at once; the flag is reset on the executor after
        // parseUpdateFile.
        if (checking) {
            return;
        }

        checking = true;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                parseUpdateFile(context);
                checking = false;
            }
        });
    }

    /**
     * Returns true only for a 2xx response whose body was written; a null status, other codes and
     * exceptions give false.
     */
    static boolean downloadUpdateFile(Context context) {
        final ConfiguredHttpClient httpClient = new ConfiguredHttpClient();
        final String userAgent = UserAgentProvider.get();
        final HttpParams params = httpClient.getParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        // turn off waiting so that we don't need a byte after the request
        HttpProtocolParams.setUseExpectContinue(params, false);
        // Timeout in milliseconds for obtaining a connection from the manager.
        int timeoutConnection = 1000;
        // Waits up to 1 s for a pooled connection, 5 s to connect and 30 s for each read.
        ConnManagerParams.setTimeout(params, timeoutConnection);
        // Connection timeout and socket timeout (SO_TIMEOUT) in milliseconds.
        timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);

        HttpGet req = new HttpGet("https://static.themes.example/t_update.dat");
        ConfiguredHttpClient.addHeaders(req);

        try {
            HttpResponse resp = httpClient.execute(req);
            StatusLine status = resp.getStatusLine();
            if (status == null) {
                //error
                return false;
            }

            int statusCode = status.getStatusCode();
            if (statusCode >= 200 && statusCode < 300) {
                File updateFile = new File(context.getFilesDir(), "t_update.dat");
                HttpEntity entity = resp.getEntity();
                InputStream is = entity.getContent();
                // Overwrites the file that parseUpdateFile() reads.
                FileUtil.writeToFile(is, updateFile);
            } else {
                //other httpstatus, do nothing
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, so the client is shut down even after an error.
            BrowserLauncher.release(null);
            httpClient.shutdown();
        }
    }
}
