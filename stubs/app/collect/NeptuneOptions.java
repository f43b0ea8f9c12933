// Stand-in for the config SDK's start options: the app's package and context, and the two switches
// that PlanetNeptune.a(ctx, options) reads.
package app.collect;

import android.content.Context;

public class NeptuneOptions {
    public final String packageName;
    public final Context context;
    public boolean enabled = true;
    public boolean extraEnabled = true;

    public NeptuneOptions(String packageName, Context context) {
        this.packageName = packageName;
        this.context = context;
    }
}
