/*
 * Handles a broadcast, and only after GuidePolicy reports agreement, logs a launcher-activation
 * event to the "fantasy" tracker with the package name from the intent's "packagename" extra.
 */
package com.lanvavik.theme.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.collect.GuidePolicy;
import app.collect.NullChecks;
import app.collect.Analytics;

@SuppressLint("LongLogTag")
public final class ActivateRegisterReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NullChecks.checkNotNull(context, "context");
        NullChecks.checkNotNull(intent, "intent");
        if (GuidePolicy.isAgreed(context)) {
            String packageName = intent.getStringExtra("packagename");
            // TextUtils.isEmpty is true for both a missing extra (null) and an empty string, so
            // neither case is logged.
            if (!TextUtils.isEmpty(packageName)) {
                Bundle bundle = new Bundle();
                bundle.putString("name_s", "launcher_activate");
                bundle.putString("type_s", "apus_pro");
                bundle.putString("package_s", packageName);
                Analytics.getTracker("fantasy").logEvent(67244405, bundle);
            }
        }
    }
}
