/*
 * Checks what back does on the theme detail screen: with the guide agreed it shows a download
 * suggestion prompt, otherwise an exit prompt. Both prompts are DiffusionDialog instances held by
 * the activity. Each test builds a fresh activity with start(), which records the agreement and
 * the current version before setup and keeps the controller for focus calls. The animated
 * backgrounds are inspected through their animator and progress fields, with frames advanced in 10
 * ms steps by idle().
 */
package com.lanvavik.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanvavik.theme.HttpClientTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.collect.DialogHelper;
import app.collect.DiffusionDialog;
import app.collect.GuidePolicy;
import app.collect.ResourceIds;

@RunWith(HttpClientTestRunner.class)
public class BackPressTest {
    private ResourceIds ids;
    private ActivityController<ThemeDetailActivity> controller;

    @Test
    public void agreedBackShowsTheDiffusionPromptAndTryNowOpensTheSite() {
        ThemeDetailActivity activity = start(true);
        // Frames wait for the clock: idling must not run the repeating flash animation out.
        ShadowChoreographer.setPaused(true);
        // Gaining window focus starts the flash layout's animation, and the back press must clear
        // it before the prompt appears.
        controller.windowFocusChanged(true);
        FlashBgLayout flash = (FlashBgLayout) activity.findViewById(ids.getViewId("diffusion_bg_layout_apus"));
        assertTrue(flash.animator.isStarted());
        activity.onBackPressed();
        assertNull(flash.animator);
        DiffusionDialog dialog = activity.backPressDialog;
        assertTrue(dialog.isShowing());
        assertEquals(ids.getDrawableId("apus_themes"), shadowOf(dialog.icon.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(ids.getStringId("theme_title")), dialog.title.getText().toString());
        assertTexts(dialog, "tsuggest_download_apus", "later", "try_now");
        assertTrue(dialog.diffusionBg.animator.isStarted());

        // The right button dismisses the prompt, clears its background animator and fires an
        // ACTION_VIEW for the site while the activity stays. Only a second back press finishes it.
        click(dialog, "btn_right");
        assertFalse(dialog.isShowing());
        assertNull(dialog.diffusionBg.animator);
        assertFalse(activity.isFinishing());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://themes.example/"), browser.getData());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notAgreedBackShowsTheExitPromptWhoseSecondButtonOnlyCloses() {
        ThemeDetailActivity activity = start(false);
        activity.onBackPressed();
        DiffusionDialog dialog = activity.exitDialog;
        assertTrue(dialog.isShowing());
        // Here the right button only dismisses the prompt, and the next back press finishes the
        // activity.
        assertTexts(dialog, "exit_text", "exit", "wanna_use");
        click(dialog, "btn_right");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterExitAndBackInsideEitherPromptLeave() {
        // Each case uses a fresh activity: the left button of either prompt, or back inside it,
        // closes the prompt and finishes the activity.
        ThemeDetailActivity activity = start(true);
        activity.onBackPressed();
        click(activity.backPressDialog, "btn_left");
        assertNull(activity.backPressDialog.diffusionBg.animator);
        assertTrue(activity.isFinishing());

        activity = start(true);
        activity.onBackPressed();
        assertLeavesOnBackInside(activity, activity.backPressDialog);

        activity = start(false);
        activity.onBackPressed();
        click(activity.exitDialog, "btn_left");
        assertTrue(activity.isFinishing());

        activity = start(false);
        activity.onBackPressed();
        assertLeavesOnBackInside(activity, activity.exitDialog);
    }

    @Test
    public void diffusionAnimationDrivesProgressFromOneToZeroAndIsBuiltOnce() {
        ThemeDetailActivity activity = start(false);
        ShadowChoreographer.setPaused(true); // frames only as idle() moves the clock
        activity.onBackPressed();
        DiffusionDialog dialog = activity.exitDialog;
        DiffusionBgLayout layout = dialog.diffusionBg;
        ValueAnimator animator = layout.animator;
        // Starting the animation again reuses the animator built when the prompt opened.
        dialog.startDiffusionAnimation();
        assertSame(animator, layout.animator);

        shadowOf(layout).clearWasInvalidated();
        // Progress falls from 1 to 0. At 600 ms it lies between 0.5 and 1 and the layout has been
        // invalidated; 300 ms later it is lower but above 0; after 3000 ms more the animator has
        // stopped at exactly 0.
        idle(600);
        float early = layout.progress;
        assertTrue(early > 0.5f && early < 1f);
        assertTrue(shadowOf(layout).wasInvalidated());
        idle(300);
        assertTrue(layout.progress > 0f && layout.progress < early);
        idle(3000);
        assertFalse(animator.isRunning());
        assertEquals(0f, layout.progress, 0f);
    }

    private ThemeDetailActivity start(boolean agreed) {
        Context context = RuntimeEnvironment.getApplication();
        GuidePolicy.setAgreed(context, agreed);
        // Storing the current version code keeps the agreement just set from being reset at start.
        context.getSharedPreferences("default", 0).edit()
                .putInt("version", DialogHelper.getVersionCode(context)).apply();
        ids = ResourceIds.getInstance(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(ThemeDetailActivity.class, launch).setup();
        return controller.get();
    }

    private void assertTexts(DiffusionDialog dialog, String content, String left, String right) {
        // View ids and string names are paired by index: content, left button, right button.
        String[] views = {"content", "btn_left", "btn_right"};
        String[] strings = {content, left, right};
        for (int i = 0; i < views.length; i++) {
            TextView view = (TextView) dialog.findViewById(ids.getViewId(views[i]));
            assertEquals(dialog.getContext().getString(ids.getStringId(strings[i])), view.getText().toString());
        }
    }

    private void click(DiffusionDialog dialog, String button) {
        // performClick() returns true only when a click listener ran, so this also checks that the
        // button is wired.
        assertTrue(dialog.findViewById(ids.getViewId(button)).performClick());
    }

    private static void assertLeavesOnBackInside(ThemeDetailActivity activity, DiffusionDialog dialog) {
        // Only a down event is sent, and that alone must dismiss the prompt and finish the
        // activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** In 10 ms steps, so that each frame of the animation is drawn at its own time. */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
