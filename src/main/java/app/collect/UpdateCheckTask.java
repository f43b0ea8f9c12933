/*
 * Downloads the update file. On success it stores the time in the default preferences and asks
 * updateChecker to parse the file in the background. hasPendingNotice is cleared whether or not
 * the download worked.
 */
package app.collect;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateCheckTask implements Runnable {
    final UpdateChecker updateChecker;
    final Context context;

    public UpdateCheckTask (UpdateChecker updateChecker, Context context) {
        this.updateChecker = updateChecker;
        this.context = context;
    }

    @Override
    public void run() {
        boolean ok = UpdateChecker.downloadUpdateFile(context);
        if (ok) {
            long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit();
            editor.putLong("sp_key_last_check_update_time", now);
            editor.apply();
            // Has no effect while an earlier parse is still running.
            updateChecker.checkUpdate(context);
        }
        updateChecker.hasPendingNotice = false;
    }
}
