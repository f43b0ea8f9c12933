/*
 * Abstract theme source built by create from a ThemeRef. Refs of type DEFAULT and DEVICE both get
 * a ThemeSourceImpl, which must load without a ThemeException before it is returned. Any other
 * type, or a failed load, yields null. Subclasses supply the title, preview items, availability
 * and loading, and may override release.
 */
package app.collect;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

public abstract class ThemeSource {
    private static final String TAG = "fx";
    private HashMap<String, Object> properties = new HashMap<String, Object>();
    protected final Context context;
    private final ThemeManagerFactory host;
    public ThemeRef reference;

    public abstract CharSequence getTitle();

    public abstract List<ThemePreview> getItems();

    protected abstract void load() throws ThemeException;

    public void release() {
    }

    public abstract boolean isAvailable();

    protected ThemeSource(ThemeRef ref, Context context, ThemeManagerFactory host) {
        this.reference = ref;
        this.context = context;
        this.host = host;
    }

    /**
     * Callers must handle null, which covers both an unsupported ref type and a load failure.
     */
    static ThemeSource create(ThemeManagerFactory host, Context context,
                              ThemeRef ref) {
        ThemeSource source = null;
        switch (ref.type) {
            case ThemeRef.THEME_DEFAULT:
            case ThemeRef.THEME_DEVICE:
                source = new ThemeSourceImpl(ref, context, host);
                break;
        }
        if (source != null) {
            try {
                source.load();
                return source;
            } catch (ThemeException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns 1 for every source unless a subclass overrides it; the value does not depend on
     * reference.type.
     */
    public int getType() {
        return 1;
    }

    abstract public static class ThemePreview {

        int resId;
        Drawable preview;

        public abstract Drawable loadPreview();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
