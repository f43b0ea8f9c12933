/*
 * Builds the list of installed packages that can receive a theme, each with its label, icon, and
 * the content-provider authority and method used to reach it. Two fixed packages are checked by
 * name first and given their own authority and method. Then every package with a broadcast
 * receiver for a fixed identify intent is added, with an authority derived from its package name.
 * A TreeMap keyed by package name drops duplicates, and entryComparator puts the two fixed
 * packages first and orders the rest by name. The method returns null, not an empty list, when
 * nothing is found.
 */
package app.collect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ThemePackageLister {

    public static final class ThemePackageInfo {
        public CharSequence label;
        public String packageName;
        public Drawable icon;
        public String providerAuthority;
        public String providerMethod;
    }

    /**
     * Leaves the provider fields null for the caller to fill. It throws NameNotFoundException if
     * the package disappears between the install check and this lookup, and the caller catches
     * that and skips the package.
     */
    private static ThemePackageInfo loadPackageInfo(PackageManager pm, String pkg)
            throws PackageManager.NameNotFoundException {
        ThemePackageInfo packageInfo = new ThemePackageInfo();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        packageInfo.label = applicationInfo.loadLabel(pm);
        packageInfo.icon = applicationInfo.loadIcon(pm);
        packageInfo.packageName = pkg;
        return packageInfo;
    }

    public List<ThemePackageInfo> listThemePackages(Context context) {
        Map<String, ThemePackageInfo> packageInfos = new TreeMap<String, ThemePackageInfo>();
        PackageManager pm = context.getPackageManager();

        boolean installed;
        installed = PackageChecker.isInstalled(context, "com.lanvavik.launcher");
        if (installed) {
            try {
                ThemePackageInfo packageInfo =
                        loadPackageInfo(pm, "com.lanvavik.launcher");
                packageInfo.providerAuthority = "com.lanvavik.launcher.provider.core";
                packageInfo.providerMethod = "theme_mgr_ext";
                // Keying by package name lets the receiver scan below skip this entry, so a fixed
                // package keeps its specific authority and method even if it also has a matching
                // receiver.
                packageInfos.put("com.lanvavik.launcher", packageInfo);
            } catch (Exception e1) {
                // ignored
            }
        }
        installed = PackageChecker.isInstalled(context, "com.lanvavik.launcher.pro");
        if (installed) {
            try {
                ThemePackageInfo packageInfo =
                        loadPackageInfo(pm, "com.lanvavik.launcher.pro");
                packageInfo.providerAuthority = "com.lanvavik.launcher.provider.power";
                packageInfo.providerMethod = "ipc_power_theme_apply";
                packageInfos.put("com.lanvavik.launcher.pro", packageInfo);
            } catch (Exception e1) {
                // ignored
            }
        }


        Intent intent = new Intent();
        intent.setAction("com.lanvavik.theme.unity.IDENTIFY");
        intent.addCategory("com.lanvavik.theme.unity.DEFAULT");
        // Only receivers whose intent filter accepts this data scheme, as well as the action and
        // category, are returned.
        intent.setData(Uri.parse("apustheme://"));
        List<ResolveInfo> resolveInfos =
                pm.queryBroadcastReceivers(intent, 0);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkg = resolveInfo.activityInfo.packageName;
                // The first entry for a package wins, so a package with several matching receivers
                // is listed once.
                if (!packageInfos.containsKey(pkg)) {
                    ThemePackageInfo packageInfo = new ThemePackageInfo();
                    packageInfo.packageName = pkg;
                    packageInfo.label = resolveInfo.loadLabel(pm);
                    packageInfo.icon = resolveInfo.loadIcon(pm);
                    // other receivers use the ".provider.core" provider
                    packageInfo.providerAuthority = pkg + ".provider.core";
                    packageInfo.providerMethod = "theme_mgr_ext";
                    packageInfos.put(pkg, packageInfo);
                }
            }
        }

        // Callers must handle a null result rather than an empty list.
        if (packageInfos.isEmpty()) {
            return null;
        }
        List<Map.Entry<String, ThemePackageInfo>> entries = new ArrayList<Map.Entry<String, ThemePackageInfo>>(packageInfos.entrySet());
        // The TreeMap already orders keys by name, so this re-sort exists only to move the fixed
        // packages to the front. For example, keys com.a.theme, com.z.theme and the two fixed
        // packages end up as the base fixed package, then the .pro one, then com.a.theme, then
        // com.z.theme.
        Collections.sort(entries, entryComparator);
        Iterator<Map.Entry<String, ThemePackageInfo>> packageIter = entries.iterator();
        List<ThemePackageInfo> results = new ArrayList<ThemePackageInfo>();
        while (packageIter.hasNext()) {
            results.add(packageIter.next().getValue());
        }
        return results;
    }

    /**
     * Each fixed name is tested on both sides before the next name is considered. This keeps
     * compare(a, b) and compare(b, a) opposite in sign, which Collections.sort relies on.
     */
    private Comparator<Map.Entry<String, ThemePackageInfo>> entryComparator
            = new Comparator<Map.Entry<String, ThemePackageInfo>>() {
        @Override
        public int compare(Map.Entry<String, ThemePackageInfo> lhs,
                           Map.Entry<String, ThemePackageInfo> rhs) {
            String lhsName = lhs.getKey();
            String rhsName = rhs.getKey();
            if (lhsName.equals(rhsName)) {
                return 0;
            }
            if (lhsName.equals("com.lanvavik.launcher")) {
                return -1;
            }
            if (rhsName.equals("com.lanvavik.launcher")) {
                return 1;
            }
            if (lhsName.equals("com.lanvavik.launcher.pro")) {
                return -1;
            }
            if (rhsName.equals("com.lanvavik.launcher.pro")) {
                return 1;
            }
            return lhsName.compareTo(rhsName);
        }
    };
}
