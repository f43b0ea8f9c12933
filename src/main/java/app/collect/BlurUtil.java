package app.collect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanvavik.theme.utils.ImgUtils;

/**
 * 模糊处理的util
 */
public final class BlurUtil {
    /**
     * 给Bitmap的做一次模糊处理.
     *
     * @param source     模板view的bitmap
     * @param blurRadius 模糊半径, 不大于0时使用5
     * @return 返回模糊后的bitmap, source为null或已回收时返回null
     */
    public static Bitmap blur(Bitmap source, int blurRadius) {
        // Returns null for a null or recycled source, or when applyBlur throws.
        if (null != source && !source.isRecycled()) {
            try {
                // The result is source itself, blurred in place, so callers needing the original
                // must copy it first.
                return applyBlur(source, blurRadius);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 在原图上模糊, 并叠加一层约10%的黑色
     *
     * @param radius Radius to use for the blur.
     * @return The same bitmap that was passed in.
     */
    private static Bitmap applyBlur(Bitmap source, int radius) {
        try {
            if (radius <= 0) {
                radius = 5;
            }

            // Errors here are swallowed, so source can come back unblurred and without the dark
            // layer.
            ImgUtils.applyBlur(source, radius);
            Canvas canvas = new Canvas(source);
            // 0x19 is 25 of 255, about 10% black.
            canvas.drawARGB(0x19, 0, 0, 0); // 黑色10%透明度，视觉反差
        } catch (Exception e) {
        }

        return source;
    }
}
