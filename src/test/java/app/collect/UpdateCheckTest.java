/*
 * Exercises UpdateChecker against a local HTTP server: the once-a-day download on activity start,
 * picking texts by language, the version fields that gate the parse, dropping a recommendation
 * whose package is installed, and a failed download. UpdateChecker is a singleton whose fields
 * outlive a test, so setUp clears them. Work runs on BackgroundExecutor, so each step waits on
 * queued tasks before asserting.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanvavik.theme.HttpClientTestRunner;
import com.lanvavik.theme.ui.ThemeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HttpClientTestRunner.class)
public class UpdateCheckTest {
    /**
     * Two localized entries: English is the fallback, and German is the match under the de
     * qualifier.
     */
    private static final String TEXTS = "\"text\":[{\"lang\":\"en\",\"title\":\"New\",\"summary\":\"Faster\"},"
            + "{\"lang\":\"de\",\"title\":\"Neu\",\"summary\":\"Schneller\"}]";

    private Context context;
    private UpdateChecker checker;

    @Before
    public void setUp() throws InterruptedException {
        drainBackground(); // what earlier tests queued
        context = RuntimeEnvironment.getApplication();
        checker = UpdateChecker.getInstance();
        // Clears the singleton's results so that a later assertNotNull proves this test produced
        // them.
        checker.info = null;
        checker.hasPendingNotice = false;
    }

    @After
    public void tearDown() {
        // Stops the server even when a test fails, so the next test can start its own.
        UpdateServerStandIn.stop();
    }

    @Test
    public void startDownloadsAndParsesTheUpdateFileOncePerDay() throws Exception {
        // Confirms the sandbox reports a connection before the test expects a request.
        assertTrue(NetworkUtil.isConnected(context));
        UpdateServerStandIn.start(("{\"version\":7,\"forceVersion\":3," + TEXTS + "}")
                .getBytes(StandardCharsets.UTF_8), 200);
        startActivity();
        assertEquals(1, UpdateServerStandIn.getRequestCount());
        UpdateInfo info = checker.info;
        assertEquals(7, info.version);
        assertEquals(3, info.forceVersion);
        assertEquals("New", info.title);
        assertEquals("Faster", info.summary);
        // The check time is stored in milliseconds. Being within a minute of now shows this run
        // wrote it.
        long stored = context.getSharedPreferences("default", 0).getLong("sp_key_last_check_update_time", 0);
        assertTrue(System.currentTimeMillis() - stored < 60000L);

        // A second start on the same day sends no new request, so the count stays 1.
        startActivity();
        assertEquals(1, UpdateServerStandIn.getRequestCount());
    }

    @Test
    @Config(qualifiers = "de")
    public void deviceLanguageComesBeforeEnglishWhichIsTheFallback() throws Exception {
        assertEquals("Neu", parse("{\"version\":1,\"forceVersion\":1," + TEXTS + "}").title);
        // No German entry here, and lang is matched ignoring case, so EN serves as the fallback.
        UpdateInfo info = parse("{\"version\":1,\"forceVersion\":1,"
                + "\"text\":[{\"lang\":\"fr\",\"title\":\"Nouveau\",\"summary\":\"x\"},"
                + "{\"lang\":\"EN\",\"title\":\"New\",\"summary\":\"Faster\"}]}");
        assertEquals("New", info.title);
        assertEquals("Faster", info.summary);
    }

    @Test
    public void missingVersionOrForceVersionStopsTheParse() throws Exception {
        // Without forceVersion, parsing stops after version: version is 4 and title stays null.
        // Without version, forceVersion is never read and stays 0.
        UpdateInfo info = parse("{\"version\":4," + TEXTS + "}");
        assertEquals(4, info.version);
        assertNull(info.title);
        info = parse("{\"forceVersion\":4," + TEXTS + "}");
        assertEquals(0, info.forceVersion);
        assertNull(info.title);
    }

    @Test
    public void recommendationIsDroppedWhenItsPackageIsInstalled() throws Exception {
        String file = "{\"version\":1,\"forceVersion\":1," + TEXTS + ",\"r\":{\"pkg\":\"com.example.rec\","
                + "\"title\":\"t\",\"summary\":\"s\",\"icon\":\"i\",\"banner\":\"b\",\"url\":\"u\",\"btn\":\"Get\"}}";
        assertEquals("Get", parse(file).recommend.btn);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.rec";
        // Once the recommended package is installed, recommend is null while the texts still
        // parse.
        shadowOf(context.getPackageManager()).installPackage(installed);
        UpdateInfo info = parse(file);
        assertNull(info.recommend);
        assertEquals("New", info.title);
    }

    @Test
    public void non2xxAnswerReturnsFalseAndKeepsTheStoredFile() throws Exception {
        File file = new File(context.getFilesDir(), "t_update.dat");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        UpdateServerStandIn.start("gone".getBytes(StandardCharsets.UTF_8), 404);
        // A 404 returns false after exactly one request and leaves the old file content untouched.
        assertFalse(UpdateChecker.downloadUpdateFile(context));
        assertEquals(1, UpdateServerStandIn.getRequestCount());
        assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void startActivity() throws InterruptedException {
        // Starts the activity that the launch intent resolves to, then waits for its background
        // work.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup();
        drainBackground();
    }

    private UpdateInfo parse(String json) throws Exception {
        // Writes the JSON where checkUpdate reads it, so parsing needs no server.
        Files.write(new File(context.getFilesDir(), "t_update.dat").toPath(), json.getBytes(StandardCharsets.UTF_8));
        checker.checkUpdate(context);
        drainBackground();
        assertNotNull(checker.info);
        return checker.info;
    }

    /** Twice: a task may queue the parse behind the first latch. */
    private static void drainBackground() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // Fails the test instead of hanging if the marker task has not run within 60 seconds.
            assertTrue(latch.await(60, TimeUnit.SECONDS));
        }
    }
}
