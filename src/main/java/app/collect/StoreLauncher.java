/*
 * Opens the Play Store listing of a fixed launcher package, tagged with a referrer, and falls back
 * to a website when no launch succeeds. openStorePage() reuses a referrer saved in preferences or
 * builds one from this app's package name and channel. It then picks a route by installer source,
 * by region and by whether the store app is installed.
 */
package app.collect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class StoreLauncher {
    private static String buildReferrerParams(Context context) {
        String camp = "";
        String siteId = context.getPackageName();

        // Only package names made of the 19-character prefix plus at least three more characters
        // qualify. A suffix "abc_def" gives campaign "abc". A suffix without '_', an empty first
        // part or "i" leaves the fixed default.
        if (siteId.length() > 21 && siteId.startsWith("com.lanvavik.theme.")) {
            String prefix = siteId.substring(19);
            String[] items = prefix.split("_");
            if (items.length > 1) {
                String cid = items[0];
                //cid不能是"i"
                //cid不能为null
                //cid不能为空
                if (!TextUtils.isEmpty(cid)
                        && !TextUtils.equals(cid, "i")) {
                    camp = cid;
                }
            }
        }

        if (!TextUtils.isEmpty(camp)) {
            camp += "_" + ChannelUtil.getChannel(context);
        } else {
            camp = "100272";
        }

        try {
            final String utmSource = URLEncoder.encode(camp, "UTF-8");
            final String afSiteId = URLEncoder.encode(siteId, "UTF-8");
            // Current time in milliseconds, so each build yields a different referrer.
            final String utmContext = String.valueOf(System.currentTimeMillis());
            return String.format(Locale.US, "utm_source=%s&utm_campaign=group&af_siteid=%s&utm_content=%s",
                    utmSource, afSiteId, utmContext);
        } catch (UnsupportedEncodingException e) {
            // Fallback referrer used if UTF-8 encoding is unavailable.
            return "id=" + camp;
        }
    }

    public static void openStorePage(Context context) {
        boolean isStartSuccess = false;
        boolean isInstalledPlay = true;
        String originParams = "";
        String params = null;
        final String packageName = "com.lanvavik.launcher";
        try {
            originParams = SharedPrefs.getStringPref(context, "sp_key_param_chain_referrer_id", "");
            if (TextUtils.isEmpty(originParams)) {
                originParams = buildReferrerParams(context);
                // A freshly built referrer is URL-encoded once more so that it fits as the single
                // referrer value; a saved one is used as stored.
                originParams = URLEncoder.encode(originParams, "UTF-8");
            }

            final String strUrlFormat = "https://play.google.com/store/apps/details?id=%s&referrer=%s";
            final String afAppName = URLEncoder.encode(packageName, "UTF-8");
            params = String.format(Locale.US, strUrlFormat, afAppName, originParams);
        } catch (UnsupportedEncodingException e) {
        }

        // Installed from the store: try the store app if present, else any handler. China region:
        // website only. Otherwise: only when the store app exists.
        if (isInstalledFromPlay(context)) {
            //launcher 用Google play进入
            isInstalledPlay = PackageChecker.isInstalled(context, "com.android.vending");
            isStartSuccess = launchStoreOrFallback(context, params, isInstalledPlay);
        } else if (RegionUtil.isChinaRegion(context)) {
            //给出一个官网地址，找不到就算了
            isStartSuccess = launchIntent(context, "http://www.vendor.example/", null);
        } else if (PackageChecker.isInstalled(context, "com.android.vending")) {
            isStartSuccess = launchStoreOrFallback(context, params, isInstalledPlay);
        }

        // Covers a branch that failed and the case where no branch applied.
        if (!isStartSuccess) {
            launchIntent(context, "http://www.vendor.example/", null);
        }
    }

    private static boolean isInstalledFromPlay(Context context) {
        String installer = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            installer = packageManager.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
        }
        // A null installer, from a sideloaded install or a lookup error, counts as not from the
        // store.
        return TextUtils.equals(installer, "com.android.vending");
    }

    /**
     * Returns false when the activity cannot start, e.g. when no app handles the URI or the given
     * package has no matching activity.
     */
    public static boolean launchIntent(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean launchStoreOrFallback(Context context, String params, boolean isInstalledPlay) {
        // Prefers the store app when allowed, then retries with no package so that any handler can
        // open the link.
        return (isInstalledPlay && launchIntent(context, params, "com.android.vending"))
                || launchIntent(context, params, null);
    }
}
