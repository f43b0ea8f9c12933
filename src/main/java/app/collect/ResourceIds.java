/*
 * Keeps one shared instance bound to the application context and turns a name and resource type
 * into an id through Resources.getIdentifier, looking only in the app's own package; each typed
 * getter just fixes the type string.
 */
package app.collect;

import android.content.Context;

/**
 * Resolves resource names to ids in the app's own package, so screens can look up views,
 * layouts, strings and the rest by name.
 */
public final class ResourceIds {

    private static ResourceIds instance;
    private final Context context;

    private ResourceIds(Context context) {
        // Holding the application context, when there is one, keeps the shared instance from
        // holding on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResourceIds getInstance(Context context) {
        // A new instance replaces the held one whenever the caller's application context is not
        // the one it holds.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ResourceIds(context);
        }
        return instance;
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so callers must check
        // for 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public int getAnimId(String name) {
        return getId(name, "anim");
    }

    public int getStyleId(String name) {
        return getId(name, "style");
    }
}
