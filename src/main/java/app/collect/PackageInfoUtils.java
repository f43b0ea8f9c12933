package app.collect;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {

    private PackageInfoUtils() {
    }

    /**
     * The app's versionName, or "" when the package manager cannot tell it.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
