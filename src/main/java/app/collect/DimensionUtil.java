package app.collect;

import android.content.Context;

public final class DimensionUtil {

    private DimensionUtil() {
    }

    /**
     * Converts density-independent pixels to whole pixels on this screen, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
