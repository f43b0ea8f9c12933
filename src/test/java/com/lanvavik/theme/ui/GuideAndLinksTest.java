/*
 * Covers the first-run guide on the theme detail screen and the links around it. The tests check
 * the policy links inside the guide text, agreeing, the guide coming back for a newer build,
 * activation logging, and the store and privacy links. setUp() only stamps today's update check,
 * so each test sets or leaves the agreement itself before start() builds the activity. Logged
 * events come from the CoreService returned by ThemeManager; each is a Bundle whose "name_s" holds
 * the event name.
 */
package com.lanvavik.theme.ui;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import app.collect.*;

@RunWith(HttpClientTestRunner.class)
public class GuideAndLinksTest {

    private Application app;
    private ResourceIds ids;
    private SharedPreferences prefs;
    private ThemeDetailActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ids = ResourceIds.getInstance(app);
        prefs = app.getSharedPreferences("default", 0);
        // Checked today: no update download.
        prefs.edit().putLong("sp_key_last_check_update_time", System.currentTimeMillis()).commit();
    }

    private void start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup().get();
    }

    private View view(String id) {
        return activity.findViewById(ids.getViewId(id));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<Bundle> events() {
        return ((CoreService) ThemeManager.getService(ThemeManager.getContext())).getEvents();
    }

    private List<String> eventNames() {
        return events().stream().map(e -> e.getString("name_s")).collect(toList());
    }

    private void assertGuide(boolean shown) {
        // The guide and the main row exclude each other: while the guide is VISIBLE, the launcher
        // row and the settings icon are GONE, and the reverse holds once agreed.
        assertEquals(shown ? View.VISIBLE : View.GONE, view("guide_ll_theme_start").getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, view("ll_theme_apus").getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, view("iv_setting").getVisibility());
    }

    private void assertLink(String linkText, int fromSource, int key) {
        TextView policy = (TextView) view("guide_tv_select_policy");
        // Fires the ClickableSpan that covers the first character of the link text. It must open
        // WebViewActivity with the given source and the URL for the given key, sliding in from the
        // right.
        int at = policy.getText().toString().indexOf(app.getString(ids.getStringId(linkText)));
        ((Spanned) policy.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(policy);
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fromSource, intent.getIntExtra("fromSource", -1));
        assertEquals(UrlProvider.getUrl(app, key), intent.getStringExtra("urlString"));
        assertEquals(ids.getAnimId("window_translate_in_right"),
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void guideLinksAndAgreeing() {
        start();
        assertGuide(true);
        // Before agreement only the start-page event is logged.
        assertTrue(eventNames().contains("start_page"));
        assertFalse(eventNames().contains("main_page"));
        // The terms link opens with source 0 and URL key 9, and the privacy notice with source 1
        // and key 7.
        assertLink("terms_of_service", 0, 9);
        assertLink("menu_privacy_notice", 1, 7);

        // Tapping the policy area records the agreement and the current version. It also
        // broadcasts the agree action, limited to this package, with extra_europe true.
        assertTrue(view("guide_fl_policy_parent").performClick());
        assertTrue(GuidePolicy.isAgreed(app));
        assertEquals(DialogHelper.getVersionCode(app), prefs.getInt("version", 0));
        Intent agree = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action.fantasy.agree".equals(i.getAction())).findFirst().get();
        assertEquals(app.getPackageName(), agree.getPackage());
        assertTrue(agree.getBooleanExtra("extra_europe", false));
        assertGuide(false);
        // The buttons are refreshed as agreed: no launcher, so the download button and the main-page event.
        assertEquals(app.getString(ids.getStringId("theme_download")), ((TextView) view("apply_theme_apus")).getText().toString());
        assertTrue(eventNames().contains("main_page"));

        // A second start after agreeing skips the guide.
        start();
        assertGuide(false);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startFitsA360x640ScreenWithNoLauncher() {
        start();
        View startButton = view("guide_tv_theme_start");
        int[] at = new int[2];
        startButton.getLocationInWindow(at);
        // On a 360 x 640 dp xhdpi screen the start button's bottom edge must fall within the decor
        // view.
        assertTrue(at[1] + startButton.getHeight() <= activity.getWindow().getDecorView().getHeight());
        assertTrue(view("guide_fl_policy_parent").performClick());
        assertTrue(GuidePolicy.isAgreed(app));
    }

    @Test
    public void newerBuildShowsTheGuideAgain() {
        GuidePolicy.setAgreed(app, true);
        // A stored version one below the current build brings the guide back and clears the
        // earlier agreement.
        prefs.edit().putInt("version", DialogHelper.getVersionCode(app) - 1).commit();
        start();
        assertGuide(true);
        assertFalse(GuidePolicy.isAgreed(app));
    }

    @Test
    public void activationIsLoggedOnceAgreed() {
        String action = app.getPackageName() + ".action.ACTIVATE_REGISTER";
        // Before agreement an activation broadcast logs nothing.
        app.sendBroadcast(new Intent(action).putExtra("packagename", "com.lanvavik.launcher"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events().isEmpty());

        GuidePolicy.setAgreed(app, true);
        // After agreeing, the empty package name is skipped. The named package yields a single
        // launcher_activate event that carries it in package_s.
        app.sendBroadcast(new Intent(action).putExtra("packagename", ""));
        app.sendBroadcast(new Intent(action).putExtra("packagename", "com.lanvavik.launcher"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("launcher_activate"), eventNames());
        assertEquals("com.lanvavik.launcher", events().get(0).getString("package_s"));
    }

    @Test
    public void moreThemesAndPrivacyLinks() {
        // No store app yet: the only activity that takes a web address is this browser's.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity fail for intents that nothing resolves, so
        // every intent started below must have a handler.
        shadowOf(app).checkActivities(true);
        start();

        // With no store app the more-themes link has no component and is left to any handler. The
        // privacy link is bound to the browser's package with the URL for key 7.
        assertTrue(view("tv_more").performClick());
        Intent more = nextStarted();
        assertNull(more.getComponent());
        assertEquals("https://play.google.com/store/search?q=apus%20theme&c=apps", more.getDataString());
        assertTrue(view("privacy").performClick());
        Intent privacy = nextStarted();
        assertEquals("com.android.chrome", privacy.getPackage());
        assertEquals(UrlProvider.getUrl(app, 7), privacy.getDataString());

        // Once a store activity also takes web addresses, the same link goes straight to that
        // component with unchanged data.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        pm.addActivityIfNotPresent(store);
        pm.addIntentFilterForActivity(store, web);
        view("tv_more").performClick();
        Intent inStore = nextStarted();
        assertEquals(store, inStore.getComponent());
        assertEquals(more.getData(), inStore.getData());
    }
}
