// Stand-in for the SDK's process helper: the name of the running process.
package app.collect;

import android.app.Application;
import android.os.Build;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    /** The process name, else the package name of the application ProcessSetup saw, else null. */
    public static String getProcessName() {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        if (name == null && ProcessSetup.application != null) {
            name = ProcessSetup.application.getPackageName();
        }
        return name;
    }
}
