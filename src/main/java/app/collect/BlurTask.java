package app.collect;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;

/**
 * Reads the current wallpaper as a mutable bitmap, so it can be blurred in place, and hands it to
 * the listener. Nothing is handed on when the wallpaper can't be read.
 */
public final class BlurTask implements Runnable {
    private final BlurHelper helper;
    private final BlurHelper.BlurListener listener;

    public BlurTask(BlurHelper helper, BlurHelper.BlurListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap wallpaper = readWallpaper(WallpaperManager.getInstance(helper.activity));
        if (wallpaper != null) {
            listener.onBlurred(wallpaper);
        }
    }

    private static Bitmap readWallpaper(WallpaperManager manager) {
        try {
            ParcelFileDescriptor file = manager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            if (file != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor(),
                            null, options);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } finally {
                    file.close();
                }
            }
            // Without access to the file, the wallpaper as the system draws it
            Drawable drawable = manager.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception e) {
            // No permission or no wallpaper service: the screen keeps its plain background
        }
        return null;
    }
}
