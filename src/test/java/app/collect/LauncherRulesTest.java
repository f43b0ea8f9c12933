/*
 * Checks launcher rules under Robolectric: how ThemePackageLister orders installed launcher
 * packages, how ThemeQuery answers when no provider serves an authority, how ThemeRef round-trips
 * through JSON and a Parcel, and how StoreLauncher builds the store intent and its referrer.
 * Packages are installed into the package manager shadow through Start.installLauncher.
 */
package app.collect;

import static com.lanvavik.theme.Start.installLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HttpClientTestRunner.class)
public class LauncherRulesTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    @Test
    public void listerPutsTheNamedLaunchersFirstAndListsEachPackageOnce() {
        // Before any launcher is installed, the lister returns null, not an empty list.
        assertNull(new ThemePackageLister().listThemePackages(ctx));
        // The first three packages get the IDENTIFY receiver and the last does not, yet all four
        // are listed.
        installLauncher(ctx, "org.zed.home", true, false);
        installLauncher(ctx, "com.abc.home", true, false);
        installLauncher(ctx, "com.lanvavik.launcher.pro", true, false);
        installLauncher(ctx, "com.lanvavik.launcher", false, false);
        List<String> names = new ArrayList<String>();
        ThemePackageLister.ThemePackageInfo pro = null;
        for (ThemePackageLister.ThemePackageInfo info : new ThemePackageLister().listThemePackages(ctx)) {
            names.add(info.packageName);
            if (info.packageName.endsWith(".pro")) {
                pro = info;
            }
        }
        // Both named launcher packages come first. The other two follow as com.abc.home before
        // org.zed.home, which is the reverse of their install order.
        assertEquals("[com.lanvavik.launcher, com.lanvavik.launcher.pro, com.abc.home, org.zed.home]",
                names.toString());
        // The pro entry carries its package name plus .provider.power as its authority, with its
        // own method name.
        assertEquals("com.lanvavik.launcher.provider.power", pro.providerAuthority);
        assertEquals("ipc_power_theme_apply", pro.providerMethod);
    }

    @Test
    public void themeQueryDefaultsWhenNoProviderAnswers() throws Exception {
        final String authority = "org.absent.launcher.provider.core";
        final String method = "theme_mgr_ext";
        ThemeRef ref = ThemeRef.ofPackage(ctx.getPackageName());
        // No provider is registered under this authority. Each numeric query yields -1, the
        // own-theme check is false and the active check is true.
        assertEquals(-1, ThemeQuery.getVersion(authority, method));
        assertEquals(-1, ThemeQuery.queryStatus(authority, method, ref));
        assertEquals(-1, ThemeQuery.applyTheme(authority, method, ref));
        assertFalse(ThemeQuery.isOwnThemeApplied(authority, method));
        assertTrue(ThemeQuery.isThemeActive(authority, method));
        // The test body runs on Robolectric's main thread, where getOwnStatus must throw.
        try {
            ThemeQuery.getOwnStatus(authority, method);
            fail("getOwnStatus ran on the main thread");
        } catch (RuntimeException expected) {
        }
        // The value starts at 9, so the assertion below proves the worker overwrote it. The
        // one-element array lets the anonymous Runnable hand back a result that the test thread
        // reads after join.
        final int[] status = {9};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                status[0] = ThemeQuery.getOwnStatus(authority, method);
            }
        });
        worker.start();
        worker.join();
        assertEquals(0, status[0]);
    }

    @Test
    public void themeRefSurvivesJsonAndParcel() {
        ThemeRef ref = ThemeRef.ofPackage("com.example.theme");
        ref.uri = Uri.parse("content://com.example.theme/wall");
        assertEquals(ref, ThemeRef.fromJson(ref.toJson()));
        ThemeRef plain = ThemeRef.fromJson("{\"t\":0,\"p\":\"x.y\"}");
        assertEquals(ThemeRef.ofPackage("x.y"), plain);
        assertNull(plain.uri);
        // A type of -1 maps to the shared UNSET instance, checked by identity. A missing type or
        // text that is not JSON gives null.
        assertSame(ThemeRef.UNSET, ThemeRef.fromJson("{\"t\":-1,\"p\":\"x.y\"}"));
        assertNull(ThemeRef.fromJson("{\"p\":\"x.y\"}"));
        assertNull(ThemeRef.fromJson("not json"));

        // Both refs go into one parcel. After rewinding to position 0, they are read back in write
        // order, and the second one still has no uri.
        Parcel parcel = Parcel.obtain();
        ref.writeToParcel(parcel, 0);
        plain.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(ref, ThemeRef.CREATOR.createFromParcel(parcel));
        ThemeRef back = ThemeRef.CREATOR.createFromParcel(parcel);
        assertEquals(plain, back);
        assertNull(back.uri);
        parcel.recycle();
    }

    @Test
    public void storeReferrerNamesTheCampaignOfThePackage() {
        ctx.getSharedPreferences("default", 0).edit().putString("channel", "gp").commit();
        // The store package must be installed for the intent to target it.
        installLauncher(ctx, "com.android.vending", false, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreLauncher.openStorePage(activity);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        Uri url = store.getData();
        assertEquals("com.lanvavik.launcher", url.getQueryParameter("id"));
        // The referrer parameter holds a query string of its own, and the leading ? lets Uri read
        // its fields.
        Uri referrer = Uri.parse("?" + url.getQueryParameter("referrer"));
        // Pins the package name that the expected referrer values below rest on.
        assertEquals("com.lanvavik.theme.neon_1", ctx.getPackageName());
        assertEquals("neon_gp", referrer.getQueryParameter("utm_source"));
        assertEquals("group", referrer.getQueryParameter("utm_campaign"));
        assertEquals(ctx.getPackageName(), referrer.getQueryParameter("af_siteid"));

        // A stored referrer id replaces the built one. It is stored already encoded, so the
        // referrer parameter decodes to utm_source=kept.
        ctx.getSharedPreferences("default", 0).edit()
                .putString("sp_key_param_chain_referrer_id", "utm_source%3Dkept").commit();
        StoreLauncher.openStorePage(activity);
        assertEquals("utm_source=kept",
                shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("referrer"));
    }
}
