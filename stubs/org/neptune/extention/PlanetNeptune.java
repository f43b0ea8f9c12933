// Stand-in for the remote-config SDK. It has no server: it keeps the context and options it is
// started with, and a_6() (called as a screen starts) answers whether the SDK runs at all.
package org.neptune.extention;

import android.content.Context;

import app.collect.NeptuneOptions;

public final class PlanetNeptune {

    private static volatile Context context;
    private static volatile NeptuneOptions options;

    private PlanetNeptune() {
    }

    public static void a(Context ctx) {
        context = ctx;
    }

    public static void a(Context ctx, NeptuneOptions neptuneOptions) {
        context = ctx;
        options = neptuneOptions;
    }

    /** True once started with options whose main switch is on. */
    public static boolean a_6() {
        NeptuneOptions o = options;
        return context != null && o != null && o.enabled;
    }
}
