/*
 * Exercises how the theme detail screen hands its theme to installed launchers. The apply buttons
 * follow which launchers are installed, applying writes a theme reference into the launcher's
 * provider, an old launcher theme version asks for an upgrade, and the more-themes rows bind per
 * position. setUp() marks the guide agreed with today's update check, waits for the shared
 * background executor, clears the stored update info and sends AsyncTask work to a private
 * single-thread executor. drain() waits on that executor and then idles the main looper, so both
 * steps of the apply task end before the assertions.
 */
package com.lanvavik.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lanvavik.theme.Start.installLauncher;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvavik.launcher.LauncherThemeProvider;
import com.lanvavik.theme.HttpClientTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.collect.BackgroundExecutor;
import app.collect.GuidePolicy;
import app.collect.ResourceIds;
import app.collect.ThemeListAdapter;
import app.collect.ThemeManagerFactory;
import app.collect.ThemePackageLister;
import app.collect.ThemePackageLister.ThemePackageInfo;
import app.collect.ThemeRef;
import app.collect.ThemeSourceImpl;
import app.collect.UpdateChecker;
import app.collect.UpdateDialog;

@RunWith(HttpClientTestRunner.class)
public class LauncherApplyTest {
    private static final String LAUNCHER = "com.lanvavik.launcher";
    /**
     * Provider authority of the main launcher, used to read its applied theme and to set its theme
     * version.
     */
    private static final String CORE = LAUNCHER + ".provider.core";
    private Context ctx;
    private ResourceIds ids;
    private ExecutorService worker;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ids = ResourceIds.getInstance(ctx);
        GuidePolicy.setAgreed(ctx, true);
        // A check time of now keeps the daily update check from fetching.
        ctx.getSharedPreferences("default", 0).edit()
                .putInt("version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode)
                .putLong("sp_key_last_check_update_time", System.currentTimeMillis()).commit();
        // An earlier test's update parse on the shared worker ends before info is cleared.
        final CountDownLatch idle = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                idle.countDown();
            }
        });
        idle.await();
        UpdateChecker.getInstance().info = null;
        worker = Executors.newSingleThreadExecutor();
        // AsyncTask work now runs on this test's own thread, which tearDown() shuts down.
        ShadowPausedAsyncTask.overrideExecutor(worker);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /** Installs a package, with the IDENTIFY receiver and the launcher stand-in as asked. */

    private ActivityController<ThemeDetailActivity> start() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup();
    }

    private TextView button(ThemeDetailActivity a, String name) {
        return (TextView) a.findViewById(ids.getViewId(name));
    }

    /** Waits for ApplyThemeTask's getStatus, then runs its onPostExecute. */
    private void drain() throws Exception {
        // A single-thread executor runs tasks in submission order, so once this empty task
        // returns, all work submitted before it has run. Idling the main looper then delivers the
        // posted results.
        worker.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String appliedPackage(String authority) throws Exception {
        // appliedRef is JSON whose "p" field names the applied theme package.
        return new JSONObject(LauncherThemeProvider.launcher(authority).appliedRef).getString("p");
    }

    @Test
    public void buttonsFollowTheInstalledLaunchers() throws Exception {
        ActivityController<ThemeDetailActivity> c = start();
        ThemeDetailActivity a = c.get();
        TextView first = button(a, "apply_theme_apus");
        TextView second = button(a, "apply_theme_pro");
        // With no launcher installed, the first button offers the download and the second is
        // hidden.
        assertEquals(ctx.getString(ids.getStringId("theme_download")), first.getText().toString());
        assertEquals(View.GONE, second.getVisibility());
        FlashBgLayout flash = (FlashBgLayout) a.findViewById(ids.getViewId("diffusion_bg_layout_apus"));
        // The flash animation is created only once the window gains focus.
        assertNull(flash.animator);
        a.onWindowFocusChanged(true);
        assertTrue(flash.animator.isStarted());
        // With a store app installed, the download button opens it with the launcher package as
        // the id query parameter.
        installLauncher(ctx, "com.android.vending", false, false);
        first.performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(LAUNCHER, store.getData().getQueryParameter("id"));

        installLauncher(ctx, LAUNCHER, false, true);
        // The PACKAGE_ADDED broadcast alone rebinds the first button to the new launcher, whose
        // info becomes its tag.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LAUNCHER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LAUNCHER, ((ThemePackageInfo) first.getTag()).packageName);
        assertEquals(View.GONE, second.getVisibility());

        installLauncher(ctx, "org.other.home", true, true);
        installLauncher(ctx, "net.some.home", true, true);
        // The two extra launchers are picked up on resume: the first button stays on the main
        // launcher and the second becomes the more button.
        c.pause().resume();
        assertEquals(LAUNCHER, ((ThemePackageInfo) first.getTag()).packageName);
        assertEquals(ctx.getString(ids.getStringId("global_more")), second.getText().toString());
        // The more dialog lists two rows. Tapping the row at index 1 applies the theme to the
        // org.other.home provider and leaves the net.some.home provider untouched.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.moreThemesDialog.isShowing());
        RecyclerView list = (RecyclerView) a.moreThemesDialog.findViewById(ids.getViewId("theme_list"));
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        drain();
        assertEquals(ctx.getPackageName(), appliedPackage("org.other.home.provider.core"));
        assertNull(LauncherThemeProvider.launcher("net.some.home.provider.core").appliedRef);
    }

    @Test
    public void applyingHandsThisThemeToTheLauncher() throws Exception {
        installLauncher(ctx, LAUNCHER, false, true);
        ThemeDetailActivity a = start().get();
        button(a, "apply_theme_apus").performClick();
        // After drain() the launcher's provider holds this package, a success toast shows and the
        // activity finishes.
        drain();
        assertEquals(ctx.getPackageName(), appliedPackage(CORE));
        assertEquals(ctx.getString(ids.getStringId("theme_apply_success")), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOldLauncherThemeVersionForcesTheUpgrade() throws Exception {
        installLauncher(ctx, LAUNCHER, false, true);
        // The needed version is the first of the source's versions. One below it makes apply show
        // an UpdateDialog whose right button is not visible; nothing is applied and the activity
        // stays open.
        int needed = ((ThemeSourceImpl) ThemeManagerFactory.getInstance().getThemeSource()).getVersions()[0];
        LauncherThemeProvider.launcher(CORE).themeVersion = needed - 1;
        ThemeDetailActivity a = start().get();
        button(a, "apply_theme_apus").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        TextView upgrade = (TextView) dialog.findViewById(ids.getViewId("btn_left"));
        assertEquals(ctx.getString(ids.getStringId("upgrade")), upgrade.getText().toString());
        assertNotEquals(View.VISIBLE, dialog.findViewById(ids.getViewId("btn_right")).getVisibility());
        assertNull(LauncherThemeProvider.launcher(CORE).appliedRef);
        assertFalse(a.isFinishing());
    }

    @Test
    public void aRecycledRowFollowsTheThemeItIsBoundTo() {
        installLauncher(ctx, LAUNCHER, false, true);
        installLauncher(ctx, "org.other.home", true, true);
        // Marks the main launcher as already using this theme.
        LauncherThemeProvider.launcher(CORE).appliedRef = ThemeRef.ofPackage(ctx.getPackageName()).toJson();
        ThemeListAdapter adapter = new ThemeListAdapter(ctx, new ThemePackageLister().listThemePackages(ctx), false);
        final List<Integer> taps = new ArrayList<Integer>();
        adapter.onItemClickListener = new ThemeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                taps.add(pos);
            }
        };
        FrameLayout parent = new FrameLayout(ctx);
        // The text colour of a fresh, unbound row is the plain colour to compare against.
        int plainColor = ((TextView) adapter.onCreateViewHolder(parent, 0).itemView
                .findViewById(ids.getViewId("tv_theme_item_text"))).getCurrentTextColor();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        TextView text = (TextView) row.itemView.findViewById(ids.getViewId("tv_theme_item_text"));
        // One holder is bound to 1, then 0, then 1 again, so the next binding must undo any state
        // left by position 0. At 0 the row is not clickable and reports no tap.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertFalse(row.itemView.performClick());
        assertFalse(row.itemView.isClickable());
        assertTrue(taps.isEmpty());
        adapter.onBindViewHolder(row, 1);
        assertEquals(plainColor, text.getCurrentTextColor());
        // Bound to 1 again, the row has the plain colour back and a click reports position 1 to
        // the listener.
        assertTrue(row.itemView.performClick());
        assertEquals(Arrays.asList(1), taps);
    }
}
