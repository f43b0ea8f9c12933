/*
 * Drives the theme detail screen, its full-screen image viewer and the helpers behind them,
 * checking how previews load, the auto-scroll, the blurred wallpaper background, the page
 * indicator and the stack blur. Before each test, agree() marks the guide as agreed and stores the
 * current version and a fresh update-check time, so the screen opens on its main content.
 * Activities are built through start(), and page() finds a page by where it is laid out. idle()
 * and await() advance the main looper; await() also sleeps the test thread, which gives background
 * loaders real time to finish.
 */
package com.lanvavik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.lanvavik.theme.ui.MatrixImageViewActivity;
import com.lanvavik.theme.ui.ThemeDetailActivity;
import com.lanvavik.theme.utils.ImgUtils;
import com.lanvavik.theme.widget.IndicatorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.collect.BackgroundExecutor;
import app.collect.BlurUtil;
import app.collect.CrossfadeDrawable;
import app.collect.DialogHelper;
import app.collect.DimensionUtil;
import app.collect.GuidePolicy;
import app.collect.ImageLoader;
import app.collect.ResourceIds;
import app.collect.ThemeManagerFactory;
import app.collect.ThemeSource;
import app.collect.ZoomImageView;

@RunWith(HttpClientTestRunner.class)
public class ThemePreviewsTest {
    private Context ctx;
    private ResourceIds ids;

    @Before
    public void agree() {
        ctx = RuntimeEnvironment.getApplication();
        ids = ResourceIds.getInstance(ctx);
        GuidePolicy.setAgreed(ctx, true);
        // The current version code keeps the agreement from being reset, since a lower stored
        // version brings the guide back and clears it. A last-check time of now keeps the daily
        // update check from fetching.
        ctx.getSharedPreferences("default", 0).edit().putInt("version", DialogHelper.getVersionCode(ctx))
                .putLong("sp_key_last_check_update_time", System.currentTimeMillis()).commit();
    }

    @Test
    public void pagerLoadsPreviewsAndAutoScrollsOnceRound() {
        ThemeSource.ThemePreview first = ThemeManagerFactory.getInstance().getThemeSource().getItems().get(0);
        Activity activity;
        ImageView image;
        synchronized (first) { // holds the worker at the first preview
            activity = start();
            image = page(pager(activity), 0).findViewById(ids.getViewId("img"));
            // While the lock is held the loader cannot finish, so the page must still show the
            // LoadingDrawable; leaving the block lets it go on.
            assertTrue(image.getDrawable() instanceof ImageLoader.LoadingDrawable);
        }
        final ImageView shown = image;
        await(() -> shown.getDrawable() instanceof CrossfadeDrawable); // faded in once loaded
        // The faded-in drawable reports the same intrinsic width as a fresh loadPreview() of the
        // first item, which ties the page image to that preview.
        assertEquals(first.loadPreview().getIntrinsicWidth(), shown.getDrawable().getIntrinsicWidth());

        ViewPager pager = pager(activity);
        // Both the pager and the dot row hold three children.
        assertEquals(3, pager.getChildCount());
        assertEquals(90f, page(pager, 1).getRotationY(), 0.01f); // RotateYTransformer on the neighbour
        ViewGroup dots = activity.findViewById(ids.getViewId("view_pager_point"));
        assertEquals(3, dots.getChildCount());
        assertDot(dots, 0);
        // Polls in 100 ms steps for the first automatic move. The check before each step fails the
        // test if waited reaches 1500 while page 0 is still current.
        for (int waited = 0; pager.getCurrentItem() == 0; waited += 100) {
            assertTrue(waited < 1500);
            idle(100);
        }
        assertDot(dots, 1);
        // Having just reached page 1, the pager must stay there for another 1400 ms.
        idle(1400);
        assertEquals(1, pager.getCurrentItem());
        // After 100 more ms it moves to page 2, and 1500 ms later it wraps to page 0. After a
        // further 1500 ms it is still on page 0, so the automatic scroll makes one round and
        // stops.
        for (int expected : new int[]{2, 0, 0}) {
            idle(expected == 2 ? 100 : 1500);
            assertEquals(expected, pager.getCurrentItem());
            assertDot(dots, expected);
        }
    }

    @Test
    public void touchStopsAutoScroll() {
        Activity activity = start();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) sent through the activity is enough: 4000 ms later, well
        // past the first automatic move, page 0 is still current.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(4000);
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundFadesFromWallpaperToItsBlur() throws Exception {
        // The wallpaper is set before the activity starts, so its background is built from this
        // bitmap.
        WallpaperManager.getInstance(ctx).setBitmap(Start.wallpaper());
        Activity activity = start();
        final CountDownLatch drained = new CountDownLatch(1);
        // Waits up to 20 s for a no-op task on the shared background executor to run, then idles
        // the main looper so that results posted back are applied.
        BackgroundExecutor.getInstance().execute(drained::countDown);
        assertTrue(drained.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        Drawable background = activity.findViewById(ids.getViewId("root_view")).getBackground();
        assertTrue(background instanceof CrossfadeDrawable);
        Bitmap source = Start.wallpaper();
        // The expected end state is the wallpaper blurred with a radius of 10 dp, converted to
        // pixels for this activity.
        Bitmap expected = BlurUtil.blur(Start.wallpaper(), DimensionUtil.dpToPx(activity, 10f));
        Bitmap shot = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, shot.getWidth(), shot.getHeight());
        // Drawn once at the wallpaper's size, the background still equals the unblurred wallpaper.
        background.draw(new Canvas(shot));
        assertTrue(shot.sameAs(source));
        // Thirty more draws carry the crossfade to its end, where the pixels match the blurred
        // bitmap and no longer the original.
        for (int i = 0; i < 30; i++) {
            background.draw(new Canvas(shot));
        }
        assertTrue(shot.sameAs(expected));
        assertFalse(shot.sameAs(source));
    }

    @Test
    public void tapOpensViewerThatFollowsPagesAndClosesOnTap() {
        Activity main = start();
        // Tapping page 1 starts the viewer with 1 in the "image_index_intent_flag" extra.
        page(pager(main), 1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MatrixImageViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("image_index_intent_flag", -1));
        idle(4000);
        assertEquals(0, pager(main).getCurrentItem()); // opening the viewer stopped auto-scroll

        // The viewer is built from the intent the tap produced, so it opens on page 1 with dot 1
        // showing.
        Activity viewer = Robolectric.buildActivity(MatrixImageViewActivity.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(ids.getViewId("view_pager"));
        IndicatorView indicator = viewer.findViewById(ids.getViewId("indicator_view"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getChildCount());
        assertTrue(page(pager, 1) instanceof ZoomImageView);
        assertEquals(View.VISIBLE, dot(indicator, 1).getVisibility());
        assertEquals(View.INVISIBLE, dot(indicator, 2).getVisibility());
        // A jump to page 2 without smooth scrolling moves the indicator after 100 ms of looper
        // time.
        pager.setCurrentItem(2, false);
        idle(100);
        assertEquals(View.VISIBLE, dot(indicator, 2).getVisibility());

        View image = page(pager, 2);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap on the zoom image. The tap
        // finishes the viewer with the window_translate_out exit animation.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(viewer.isFinishing());
        assertEquals(ids.getAnimId("window_translate_out"), shadowOf(viewer).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewFillsItsPageAfterTheViewerClosed() {
        Activity main = start();
        final ImageView image = page(pager(main), 0).findViewById(ids.getViewId("img"));
        await(() -> image.getDrawable() instanceof CrossfadeDrawable);
        // The preview is loaded before the viewer opens, and the viewer then goes through its
        // whole lifecycle to destroy.
        page(pager(main), 0).performClick();
        Robolectric.buildActivity(MatrixImageViewActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        idle(100);

        // After thirty draws the bottom-right pixel must be opaque and equal to the top-left one,
        // so the image still reaches the far corner of the view.
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) { // past the fade-in
            image.draw(new Canvas(shot));
        }
        int corner = shot.getPixel(shot.getWidth() - 1, shot.getHeight() - 1);
        assertEquals(255, Color.alpha(corner));
        assertEquals(shot.getPixel(0, 0), corner);
    }

    @Test
    public void viewerHidesDotsForOnePreview() throws Exception {
        final ThemeSource.ThemePreview only = ThemeManagerFactory.getInstance().getThemeSource().getItems().get(0);
        // A source with a single preview: load() does nothing and the other overrides return fixed
        // values.
        ThemeSource single = new ThemeSource(null, ctx, null) {
            public CharSequence getTitle() { return "one"; }
            public List<ThemePreview> getItems() { return Collections.singletonList(only); }
            protected void load() { }
            public boolean isAvailable() { return true; }
        };
        // Replaces the factory's private themeSource through reflection, so the viewer, started
        // without an intent, reads the one-item source. With one preview the indicator is
        // INVISIBLE.
        Field field = ThemeManagerFactory.class.getDeclaredField("themeSource");
        field.setAccessible(true);
        field.set(ThemeManagerFactory.getInstance(), single);
        Activity viewer = Robolectric.buildActivity(MatrixImageViewActivity.class).setup().get();
        assertEquals(View.INVISIBLE, viewer.findViewById(ids.getViewId("indicator_view")).getVisibility());
    }

    @Test
    public void imageLoaderFadesInTheLoadedDrawableAndLoadsNothingOnceCancelled() {
        // The intrinsic width of 7 lets the crossfade be traced back to this drawable. loads
        // counts load() calls and cancelled drives isCancelled().
        final ShapeDrawable loaded = new ShapeDrawable();
        loaded.setIntrinsicWidth(7);
        final AtomicInteger loads = new AtomicInteger();
        final AtomicBoolean cancelled = new AtomicBoolean();
        final ImageLoader<String> loader = new ImageLoader<String>("test") {
            public Drawable load(String key) {
                loads.incrementAndGet();
                return loaded;
            }

            public boolean isCancelled() { return cancelled.get(); }
        };
        final ImageView view = queue(loader, "a");
        // Layer 0 of the placeholder is the loader's placeholder, a light grey ColorDrawable.
        Drawable placeholder = ((ImageLoader.LoadingDrawable) view.getDrawable()).getDrawable(0);
        assertEquals(Color.LTGRAY, ((ColorDrawable) placeholder).getColor());
        await(() -> view.getDrawable() instanceof CrossfadeDrawable);
        assertEquals(7, view.getDrawable().getIntrinsicWidth());
        // The loaded drawable is cached under its key as the same instance.
        assertSame(loaded, loader.cache.get("a"));

        // Once isCancelled() is true, a newly queued request leaves the pending list without
        // load() running. loads stays 1 and the view keeps its placeholder.
        cancelled.set(true);
        ImageView late = queue(loader, "b");
        await(() -> {
            synchronized (loader.pendingRequests) {
                return loader.pendingRequests.isEmpty();
            }
        });
        assertEquals(1, loads.get());
        assertTrue(late.getDrawable() instanceof ImageLoader.LoadingDrawable);
    }

    /** Queues a key as ThemeDetailActivity's pager does. */
    private ImageView queue(ImageLoader<String> loader, String key) {
        // The placeholder points back at its request, and the request holds the view only weakly.
        // The request is added under the pendingRequests monitor, which is also how the test reads
        // the list, and only then is the worker woken.
        ImageView view = new ImageView(ctx);
        ImageLoader.LoadRequest request = new ImageLoader.LoadRequest();
        request.imageViewRef = new WeakReference<>(view);
        request.key = key;
        ImageLoader.LoadingDrawable placeholder = new ImageLoader.LoadingDrawable(loader.placeholder);
        placeholder.requestRef = new WeakReference<>(request);
        view.setImageDrawable(placeholder);
        synchronized (loader.pendingRequests) {
            loader.pendingRequests.add(request);
        }
        loader.worker.wakeUp();
        return view;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stackBlurSmoothsAnEdgeAndKeepsAlpha() {
        // A 20 x 5 bitmap with half-transparent black in the left ten columns and half-transparent
        // white in the right ten gives one edge between x = 9 and x = 10.
        Bitmap bitmap = Bitmap.createBitmap(20, 5, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 5; y++) {
                bitmap.setPixel(x, y, x < 10 ? 0x80000000 : 0x80ffffff);
            }
        }
        // applyBlur works in place and returns the same bitmap.
        assertSame(bitmap, ImgUtils.applyBlur(bitmap, 3));
        // With radius 3 only columns within three of the edge mix: x = 7 reaches x = 10 and x = 12
        // reaches x = 9. So x < 7 keeps red 0, x > 12 keeps 255, x from 7 to 12 lies strictly
        // between, and alpha stays 0x80.
        for (int x = 0; x < 20; x++) {
            int pixel = bitmap.getPixel(x, 2);
            assertEquals(0x80, Color.alpha(pixel));
            int red = Color.red(pixel);
            assertTrue("x " + x + ": " + red, x < 7 ? red == 0 : x > 12 ? red == 255 : red > 0 && red < 255);
        }
        // A radius of 0 gives null.
        assertNull(ImgUtils.applyBlur(bitmap, 0));
    }

    @Test
    public void indicatorRebuildsItsDotsAndMovesTheSelection() {
        IndicatorView indicator = new IndicatorView(ctx, null);
        // Going from four dots to three leaves exactly three children, with only the first
        // visible.
        indicator.setCount(4);
        indicator.setCount(3);
        assertEquals(3, indicator.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, dot(indicator, i).getVisibility());
        }
        indicator.setIndicatorSelected(2);
        assertEquals(View.VISIBLE, dot(indicator, 2).getVisibility());
        // The old dot hides only when its shrink animation ends, so the animation is driven by
        // hand from time 0 to 1000.
        Animation shrink = dot(indicator, 0).getAnimation();
        shrink.getTransformation(0, new Transformation());
        shrink.getTransformation(1000, new Transformation()); // ends: the old dot hides
        assertEquals(View.INVISIBLE, dot(indicator, 0).getVisibility());
        assertEquals(View.INVISIBLE, dot(indicator, 1).getVisibility());
    }

    private Activity start() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // setup() takes the activity built from the package's launch intent through to resumed.
        return Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup().get();
    }

    private ViewPager pager(Activity activity) {
        return activity.findViewById(ids.getViewId("viewpager"));
    }

    /** The pager's child laid out at the given page. */
    private static View page(ViewPager pager, int position) {
        // Pages lie one pager width apart, counted from the current one. With scrollX 0, current
        // item 0 and width 1080, page 1 is the child whose left is 1080. Every child is checked,
        // and no match fails the test.
        int left = pager.getScrollX() + (position - pager.getCurrentItem()) * pager.getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == left) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private View dot(IndicatorView indicator, int i) {
        return indicator.getChildAt(i).findViewById(ids.getViewId("TextView_dot"));
    }

    private void assertDot(ViewGroup dots, int selected) {
        // Drawables from one resource share a ConstantState, so identity with the forced-dot state
        // marks the selected dot; exactly that dot must match.
        Drawable.ConstantState forced = ctx.getDrawable(ids.getDrawableId("shape_viewpager_point_forced"))
                .getConstantState();
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals("dot " + i, i == selected, dots.getChildAt(i).getBackground().getConstantState() == forced);
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) {
        // Makes up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, so that
        // background threads can finish. The final check fails if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
