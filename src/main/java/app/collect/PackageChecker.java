package app.collect;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker {

    /** The version of a package that is not installed, below every real version code. */
    public static final int NOT_INSTALLED = -1;

    public static boolean isInstalled(Context context, String packageName) {
        return getVersion(context, packageName) != NOT_INSTALLED;
    }

    public static int getVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return NOT_INSTALLED;
        }
    }
}
