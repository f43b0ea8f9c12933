package app.collect;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The theme this app carries in its own resources: the string theme_name, the drawable array
 * theme_previews in display order and the integer array theme_versions, whose first value is the
 * lowest launcher theme version the theme runs on.
 */
public final class ThemeSourceImpl extends ThemeSource {

    private CharSequence title;
    private List<ThemePreview> items;
    private int[] versions;

    ThemeSourceImpl(ThemeRef ref, Context context, ThemeManagerFactory host) {
        super(ref, context, host);
    }

    @Override
    protected void load() throws ThemeException {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int titleId = ResourceIds.getInstance(context).getStringId("theme_name");
        int previewsId = res.getIdentifier("theme_previews", "array", pkg);
        int versionsId = res.getIdentifier("theme_versions", "array", pkg);
        if (titleId == 0 || previewsId == 0 || versionsId == 0) {
            throw new ThemeException("no theme in " + pkg);
        }
        List<ThemePreview> previews = new ArrayList<ThemePreview>();
        TypedArray array = res.obtainTypedArray(previewsId);
        try {
            for (int i = 0; i < array.length(); i++) {
                int resId = array.getResourceId(i, 0);
                if (resId != 0) {
                    previews.add(new Preview(resId));
                }
            }
        } finally {
            array.recycle();
        }
        int[] needed = res.getIntArray(versionsId);
        if (previews.isEmpty() || needed.length == 0) {
            throw new ThemeException("no previews or versions in " + pkg);
        }
        title = res.getText(titleId);
        items = Collections.unmodifiableList(previews);
        versions = needed;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public List<ThemePreview> getItems() {
        return items;
    }

    @Override
    public boolean isAvailable() {
        return items != null && !items.isEmpty();
    }

    /**
     * [0] is the lowest launcher theme version this theme runs on.
     */
    public int[] getVersions() {
        return versions;
    }

    /**
     * Loads its drawable on first use and keeps it; each caller gets its own mutated copy, so that
     * one screen's bounds and alpha don't change what another draws.
     */
    private final class Preview extends ThemePreview {

        Preview(int resId) {
            this.resId = resId;
        }

        @Override
        public synchronized Drawable loadPreview() {
            if (preview == null) {
                preview = context.getResources().getDrawable(resId);
            }
            return preview.getConstantState().newDrawable(context.getResources()).mutate();
        }
    }
}
