/*
 * Robolectric tests for the manage screen. Its two contact rows start ACTION_SENDTO mailto:
 * intents only once some activity is registered to handle them. Before that, a click starts
 * nothing and shows an alert with the no-app message. Both the back icon and the system back
 * finish the screen. WebViewActivityTest also calls the static helpers installMailApp,
 * assertNoAppDialog and assertMail.
 */
package com.lanvavik.theme.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvavik.theme.HttpClientTestRunner;
import com.lanvavik.theme.neon_1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(HttpClientTestRunner.class)
public class ManageActivityTest {

    /** Installs an app whose activity takes ACTION_SENDTO mailto: intents. */
    static void installMailApp(Context context) throws Exception {
        // Any component name works, as long as it is registered with the shadow package manager
        // before its filter is added.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        // The filter needs both the action and the mailto scheme, because an intent that carries
        // data does not match a filter that declares no data scheme.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    static void assertNoAppDialog(Context context) {
        // getLatestAlertDialog gives the last alert created, so it must come right after the step
        // that should show one. If no alert was shown, it is null and isShowing throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.no_app_handles_request), shadowOf(dialog).getMessage().toString());
    }

    static void assertMail(String to, Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + to, intent.getDataString());
    }

    @Test
    public void mailRowsNeedAMailAppAndBackCloses() throws Exception {
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.findViewById(R.id.ll_manage_contact).performClick();
        // With no mail handler registered yet, the click starts nothing and shows the no-app alert
        // instead.
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertNoAppDialog(manage);

        // Registering the handler on the running activity's package manager is enough for the next
        // click to resolve; the activity is not rebuilt.
        installMailApp(manage);
        manage.findViewById(R.id.ll_manage_contact).performClick();
        assertMail("contact@vendor.example", shadowOf(manage).getNextStartedActivity());
        manage.findViewById(R.id.ll_query_contact).performClick();
        assertMail("request@vendor.example", shadowOf(manage).getNextStartedActivity());

        manage.findViewById(R.id.iv_manage_back).performClick();
        assertTrue(manage.isFinishing());
        // A fresh activity is needed here because the first one is already finishing.
        manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        manage.onBackPressed();
        assertTrue(manage.isFinishing());
    }
}
