package app.collect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows and closes dialogs safely, reports theme states, and hands mail links to a mail app.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows the dialog unless it is null, already showing, or its activity is going away.
     */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(dialog.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /**
     * Closes the dialog if it is showing; null and closed dialogs are left alone.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * @return this app's version code, 0 when the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Reports the state a launcher theme button shows ("using" or "apply") for the launcher
     * labelled label.
     */
    public static void trackEvent(String label, String type, boolean flag) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "launcher_state");
        bundle.putString("type_s", type);
        bundle.putString("text_s", label);
        bundle.putString("flag_s", String.valueOf(flag));
        Analytics.getTracker("default").logEvent(67240565, bundle);
    }

    /**
     * Tells the user that no installed app can take the request.
     */
    public static void showNoHandlerDialog(Activity activity, ResourceIds ids) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(ids.getStringId("no_app_handles_request"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        show(dialog);
    }

    /**
     * A mailto: link is sent to a mail app (or the no-app dialog shown) instead of being loaded;
     * the page stays where it is.
     *
     * @return true when the link was handled here, false when the WebView should load it.
     */
    public static boolean interceptUrl(Activity activity, WebView webView, String url, ResourceIds ids) {
        if (url == null || !url.startsWith("mailto:")) {
            return false;
        }
        MailToParser mailTo = MailToParser.parse(url);
        String to = mailTo.getTo();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to.split(",\\s*"));
        }
        String subject = mailTo.params.get("subject");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        String body = mailTo.params.get("body");
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            showNoHandlerDialog(activity, ids);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
