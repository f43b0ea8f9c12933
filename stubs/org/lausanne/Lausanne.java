// Stand-in for the crash/config SDK started in App.onCreate: it only keeps the application context.
package org.lausanne;

import android.content.Context;

public final class Lausanne {

    private static volatile Context context;

    private Lausanne() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
