/*
 * Robolectric tests for the settings screen, reached through the main screen's settings icon. Each
 * row starts its own screen with extras the tests check. The analytics events the page logs are
 * read back from the stub CoreService. The user-experience switch turns off only through a
 * confirmation popup, turns back on with a single tap, and stays off for a newly created App. Each
 * test begins in openFromMainScreen, which marks the policy as agreed and today's update check as
 * done before the main screen is built.
 */
package com.lanvavik.theme.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavik.core.app.App;
import com.lanvavik.theme.HttpClientTestRunner;
import com.lanvavik.theme.neon_1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.collect.Analytics;
import app.collect.CoreService;
import app.collect.DialogHelper;
import app.collect.GuidePolicy;
import app.collect.ThemeManager;
import app.collect.ThreadPools;

@RunWith(HttpClientTestRunner.class)
public class SettingActivityTest {

    private Application app;
    private SettingActivity settings;

    /** The settings icon of the main screen, with the policy agreed and today's update check done. */
    @Before
    public void openFromMainScreen() {
        app = RuntimeEnvironment.getApplication();
        GuidePolicy.setAgreed(app, true);
        // The "default" file and key names must match what the app reads. commit writes them
        // synchronously, before the main screen is built.
        app.getSharedPreferences("default", 0).edit().putInt("version", DialogHelper.getVersionCode(app))
                .putLong("sp_key_last_check_update_time", System.currentTimeMillis()).commit();
        // Starting from the package's launch intent gives the main screen the same intent a
        // launcher start would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        // The settings screen is built from the very intent the main screen started, so any extras
        // put there reach it.
        settings = Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class))
                .setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so each call checks the next start. If
        // nothing was started, the result is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private List<String> events() throws Exception {
        // Waiting on an empty task lets event logging queued earlier on the background pool finish
        // first, provided that pool runs its tasks in order.
        ThreadPools.BACKGROUND.submit(() -> { }).get();
        List<String> out = new ArrayList<>();
        for (Bundle e : ((CoreService) ThemeManager.getService(ThemeManager.getContext())).getEvents()) {
            // Only settings-page events are kept, each as "eventId:type". A missing type_s prints
            // as null, as in the expected "67240565:null".
            if ("setting_page".equals(e.getString("name_s"))) {
                out.add(e.getInt(Analytics.KEY_EVENT_ID) + ":" + e.getString("type_s"));
            }
        }
        return out;
    }

    private static int icon(SettingActivity activity) {
        // Reads the resource id the switch background was created from, so user_open and
        // user_close can be told apart.
        return shadowOf(activity.userSwitchIcon.getBackground()).getCreatedFromResId();
    }

    private static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    private float alpha() {
        // The popup dims the screen through the window's alpha. The tests check it returns to 1 on
        // every way the popup closes.
        return settings.getWindow().getAttributes().alpha;
    }

    private void turnOffThroughPopup() {
        click(R.id.iv_user_switch);
        // tv_btn_left confirms turning the switch off; tv_btn_right, in the switch test, only
        // closes the popup and leaves the switch on.
        settings.lockDialog.getContentView().findViewById(R.id.tv_btn_left).performClick();
    }

    @Test
    public void rowsStartTheirScreensAndBackCloses() throws Exception {
        assertEquals(R.drawable.user_open, icon(settings));
        click(R.id.rl_privacy_policy);
        Intent web = started(settings, WebViewActivity.class);
        // The privacy row passes fromSource 1 and the agreement row 0, and WebViewActivity picks
        // its title from this value.
        assertEquals(1, web.getIntExtra("fromSource", -1));
        assertEquals("http://static.themes.example/theme/privacypolicy.html", web.getStringExtra("urlString"));
        assertEquals(R.anim.window_translate_in_right, shadowOf(settings).getPendingTransitionEnterAnimationResourceId());
        click(R.id.rl_user_agreement);
        web = started(settings, WebViewActivity.class);
        assertEquals(0, web.getIntExtra("fromSource", -1));
        assertEquals("http://static.themes.example/theme/useragreement.html", web.getStringExtra("urlString"));
        click(R.id.rl_manage);
        started(settings, ManageActivity.class);
        // The 67240565 event comes before any row click. After it, each row click adds one
        // 67262581 event whose type names the row.
        assertEquals(Arrays.asList("67240565:null", "67262581:privacy_policy", "67262581:user_agreement",
                "67262581:data_manage"), events());

        click(R.id.iv_setting_back);
        assertTrue(settings.isFinishing());
        // Built from a bare intent, this also covers the second back target, ll_setting_back.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        other.findViewById(R.id.ll_setting_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void switchTurnsOffThroughPopupAndOnDirectly() throws Exception {
        click(R.id.iv_user_switch);
        PopupWindow popup = settings.lockDialog;
        assertTrue(popup.isShowing());
        // The popup sets alpha 0.6. The delta only allows for float rounding.
        assertEquals(0.6f, alpha(), 0.001f);
        View box = popup.getContentView();
        assertEquals(app.getString(R.string.whether_authorization), text(box, R.id.lock_dialog_title));
        assertEquals(app.getString(R.string.authorization_explain), text(box, R.id.lock_dialog_message));
        box.findViewById(R.id.tv_btn_right).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0f);
        // Tapping the whole user-experience row opens the same popup as the switch icon.
        click(R.id.rl_user_experience);
        assertTrue(popup.isShowing());
        // Dismissing from code still restores alpha 1, so the restore follows any dismissal, not
        // just the buttons.
        popup.dismiss();
        assertEquals(1f, alpha(), 0f);
        assertTrue(ThemeManager.isEnabled());

        turnOffThroughPopup();
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0f);
        assertFalse(ThemeManager.isEnabled());
        assertEquals(R.drawable.user_close, icon(settings));
        // Only user_plan is logged on turning off. Since CoreService keeps events only while the
        // switch is on, it must have been sent before the switch changed.
        assertEquals(Arrays.asList("67240565:null", "67262581:user_plan"), events());

        // Turning back on needs no confirmation: the popup stays closed.
        click(R.id.iv_user_switch);
        assertFalse(popup.isShowing());
        assertTrue(ThemeManager.isEnabled());
        assertEquals(R.drawable.user_open, icon(settings));
    }

    @Test
    public void switchStaysOffAfterAppRestarts() {
        turnOffThroughPopup();
        Object before = ThemeManager.getService(ThemeManager.getContext());
        // A new App attached to the same base context plays the restarted process. Its
        // getApplicationContext returns itself rather than the test application.
        Application restarted = new App() {
            { attachBaseContext(app.getBaseContext()); }
            @Override public Context getApplicationContext() { return this; }
        };
        // A different service instance shows nothing is carried over in memory, so the off state
        // read next must come from storage.
        assertNotSame(before, ThemeManager.getService(restarted));
        assertFalse(ThemeManager.isEnabled());
        // A freshly built settings screen reads that stored state and shows user_close.
        assertEquals(R.drawable.user_close, icon(Robolectric.buildActivity(SettingActivity.class).setup().get()));
    }
}
