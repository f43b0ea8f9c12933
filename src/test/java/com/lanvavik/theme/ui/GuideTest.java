package com.lanvavik.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.collect.CoreService;
import app.collect.GuidePolicy;
import app.collect.ResourceIds;
import app.collect.ThemeManager;
import app.collect.UrlProvider;

@RunWith(HttpClientTestRunner.class)
public class GuideTest {

    private Application app;
    private ResourceIds ids;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ids = ResourceIds.getInstance(app);
        prefs = app.getSharedPreferences("default", 0);
        // Checked today: no update download in these tests.
        prefs.edit().putLong("sp_key_last_check_update_time", System.currentTimeMillis()).commit();
    }

    private ThemeDetailActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup().get();
    }

    private int versionCode() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    private int visibility(ThemeDetailActivity activity, String id) {
        return activity.findViewById(ids.getViewId(id)).getVisibility();
    }

    /** The values of name_s of the events the core service kept, in order. */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Bundle event : ((CoreService) ThemeManager.getService(ThemeManager.getContext())).getEvents()) {
            names.add(event.getString("name_s"));
        }
        return names;
    }

    private void assertGuide(ThemeDetailActivity activity, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, visibility(activity, "guide_ll_theme_start"));
        assertEquals(shown ? View.GONE : View.VISIBLE, visibility(activity, "ll_theme_apus"));
        assertEquals(shown ? View.GONE : View.VISIBLE, visibility(activity, "iv_setting"));
    }

    private void assertLink(ThemeDetailActivity activity, ClickableSpan span, int fromSource, int key) {
        span.onClick(activity.findViewById(ids.getViewId("guide_tv_select_policy")));
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fromSource, intent.getIntExtra("fromSource", -1));
        assertEquals(UrlProvider.getUrl(app, key), intent.getStringExtra("urlString"));
        assertEquals(ids.getAnimId("window_translate_in_right"), shadow.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void guideLinksAndAgreeing() throws Exception {
        ThemeDetailActivity activity = start();
        assertGuide(activity, true);
        assertTrue(events().contains("start_page"));
        assertFalse(events().contains("main_page"));

        Spanned text = (Spanned) ((TextView) activity.findViewById(ids.getViewId("guide_tv_select_policy"))).getText();
        String tos = app.getString(ids.getStringId("terms_of_service"));
        String privacy = app.getString(ids.getStringId("menu_privacy_notice"));
        int tosAt = text.toString().indexOf(tos);
        int privacyAt = text.toString().indexOf(privacy);
        assertLink(activity, text.getSpans(tosAt, tosAt + tos.length(), ClickableSpan.class)[0], 0, 9);
        assertLink(activity, text.getSpans(privacyAt, privacyAt + privacy.length(), ClickableSpan.class)[0], 1, 7);

        assertTrue(activity.findViewById(ids.getViewId("guide_fl_policy_parent")).performClick());
        assertTrue(GuidePolicy.isAgreed(app));
        assertEquals(versionCode(), prefs.getInt("version", 0));
        Intent agree = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("action.fantasy.agree".equals(sent.getAction())) {
                agree = sent;
            }
        }
        assertEquals(app.getPackageName(), agree.getPackage());
        assertTrue(agree.getBooleanExtra("extra_europe", false));
        assertTrue(agree.getBooleanExtra("extra_old_user", false));
        assertGuide(activity, false);
        // The buttons are refreshed with the agreement: no launcher, so the download button and the main-page event.
        assertEquals(app.getString(ids.getStringId("theme_download")),
                ((TextView) activity.findViewById(ids.getViewId("apply_theme_apus"))).getText().toString());
        assertTrue(events().contains("main_page"));

        assertGuide(start(), false);
    }

    @Test
    public void newerBuildShowsTheGuideAgain() throws Exception {
        GuidePolicy.setAgreed(app, true);
        prefs.edit().putInt("version", versionCode() - 1).commit();
        assertGuide(start(), true);
        assertFalse(GuidePolicy.isAgreed(app));
    }

    @Test
    public void activationIsLoggedOnceAgreed() {
        String action = app.getPackageName() + ".action.ACTIVATE_REGISTER";
        app.sendBroadcast(new Intent(action).putExtra("packagename", "com.lanvavik.launcher"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events().isEmpty());

        GuidePolicy.setAgreed(app, true);
        app.sendBroadcast(new Intent(action).putExtra("packagename", ""));
        app.sendBroadcast(new Intent(action).putExtra("packagename", "com.lanvavik.launcher"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Bundle> events = ((CoreService) ThemeManager.getService(ThemeManager.getContext())).getEvents();
        assertEquals(1, events.size());
        assertEquals("launcher_activate", events.get(0).getString("name_s"));
        assertEquals("com.lanvavik.launcher", events.get(0).getString("package_s"));
    }
}
