/*
 * Shows a theme's preview images in an auto-scrolling pager with page dots, and offers buttons
 * that apply the theme to installed launcher packages, behind a first-run policy screen. onCreate
 * builds the views, restores the agreement state and wires the pager, the package receiver and the
 * update check. onResume and package broadcasts call refreshThemes, which reloads the installed
 * theme packages into themes, binds the buttons through bindApplyButton and sizes everything in
 * layoutViews. A button click goes through onClick to applyThemeOrUpgrade, which may show an
 * upgrade dialog, then to doApplyTheme and ApplyThemeTask. Both paths set appliedTheme and call
 * finish, which applies the theme again through ThemeQuery.
 */
package com.lanvavik.theme.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import org.neptune.extention.PlanetNeptune;

import app.collect.Analytics;
import app.collect.BackgroundExecutor;
import app.collect.BaseDialog;
import app.collect.BlurHelper;
import app.collect.BlurResultRunnable;
import app.collect.BlurTask;
import app.collect.BlurUtil;
import app.collect.DebugFlags;
import app.collect.DialogHelper;
import app.collect.DiffusionDialog;
import app.collect.DimensionUtil;
import app.collect.GuidePolicy;
import app.collect.ImageLoader;
import app.collect.LoadingDialog;
import app.collect.NetworkUtil;
import app.collect.PackageChecker;
import app.collect.PagerAdapterBase;
import app.collect.ResourceIds;
import app.collect.SharedPrefs;
import app.collect.StoreLauncher;
import app.collect.ThemeListAdapter;
import app.collect.ThemeManagerFactory;
import app.collect.ThemePackageLister;
import app.collect.ThemeQuery;
import app.collect.ThemeSource;
import app.collect.ThemeSourceImpl;
import app.collect.ToastUtil;
import app.collect.UpdateChecker;
import app.collect.UpdateCheckTask;
import app.collect.UpdateDialog;
import app.collect.UpdateInfo;
import app.collect.UrlProvider;
import app.collect.ViewPagerTransformer;

public class ThemeDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Tapping this container records policy agreement (see onClick); onCreate sizes it to 90% of
     * the screen width.
     */
    private FrameLayout policyParent;
    private FrameLayout applyParent;
    private FrameLayout pagerParent;
    ViewPager viewPager;
    private LinearLayout viewPagerPoints;
    private TextView themeDescription;
    private TextView applyButtonApus;
    private TextView applyButtonPro;
    private FlashBgLayout flashBgLayout;
    /**
     * Mirrors GuidePolicy.isAgreed. Analytics and usage reports are sent only while it is true.
     */
    private boolean policyAgreed;
    Dialog moreThemesDialog;
    /**
     * Stays true until layoutViews logs the main-page event once, so repeated refreshes do not log
     * it again.
     */
    private boolean startPageLogged = true;
    /**
     * True until reportUsage has tracked the first theme once. Later refreshes then skip the
     * report.
     */
    private boolean applyUsageReported = true;
    /**
     * The same one-shot flag for the second theme, checked inline in refreshThemes.
     */
    private boolean proUsageReported = true;
    /**
     * Set after the first back press shows a prompt, so a second back press leaves through the
     * normal back handling.
     */
    private boolean backPressPromptShown = false;
    private boolean exitPromptShown = false;
    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered and removed at
     * most once.
     */
    private boolean receiverRegistered = false;
    private static final String TAG = "ThemeDetailActivity";
    private static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * Non-null only while a task is running. doApplyTheme starts a new task only when this is
     * null, and onPostExecute clears it.
     */
    private ApplyThemeTask applyTask;
    private LoadingDialog loadingDialog;
    ResourceIds resourceIds;
    private ShapeDrawable applyButtonBackground;
    private ShapeDrawable inUseButtonBackground;
    private RoundRectShape roundRectShape;
    /**
     * Theme packages from the last listing. Null or empty selects the download state in
     * refreshThemes and the flash animation in onWindowFocusChanged.
     */
    private List<ThemePackageLister.ThemePackageInfo> themes;
    private ThemePackageLister themeRepository;
    /**
     * Set when a theme is applied, so finish can apply it again through ThemeQuery after the
     * activity closes.
     */
    private ThemePackageLister.ThemePackageInfo appliedTheme;
    /**
     * One dot per preview, in the same order as themePreviews. onPageSelected indexes it by pager
     * position.
     */
    ImageView[] pointImages;
    private ImageView pointImage;
    private LinearLayout themeApusLayout;
    private View themeListContainer;
    private TextView policySelectText;
    private TextView startButton;
    private RecyclerView themeListView;
    private ThemeListAdapter themeListAdapter;
    private UpdateDialog upgradeDialog;
    private LinearLayout guideStartLayout;
    private ImageView settingIcon;
    View rootView;

    private List<ThemeSource.ThemePreview> themePreviews;
    private ThemeSource themeSource;
    /**
     * Updated only when the pager comes to rest on a different item.
     */
    int currentPosition;
    /**
     * True when refreshThemes found no theme packages. layoutViews then logs the install page
     * instead of the apply page.
     */
    private boolean noThemes;

    /**
     * Returns six density-independent pixels as whole pixels. At density 3.0 a dot is 18 px
     * square.
     */
    private int getPointSize() {
        float density = getResources().getDisplayMetrics().density;
        return (int) (density * 6);
    }

    /**
     * Sizes the pager, dots, description and button row as fractions of the screen size. It also
     * logs the main-page event once after the user has agreed. refreshThemes calls it after
     * changing button and description visibility, because those choices affect the sizes.
     */
    private void layoutViews() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // True when the description is hidden (themes are installed) and the policy is agreed. The
        // pager frame is then larger; otherwise the description needs room below it.
        boolean isNew = themeDescription.getVisibility() != View.VISIBLE && GuidePolicy
                .isAgreed(this);

        // ViewPager - frameParent
        LinearLayout.LayoutParams fp = (LinearLayout.LayoutParams) pagerParent.getLayoutParams();
        // Top margin is 7.5% of the screen height, for example 144 px on a 1920 px tall screen.
        int space = (int) (screenHeight * .075);
        fp.setMargins(0, space, 0, 0);

        float heightRatio = isNew ? .72f : .62f;
        float frameRatio = isNew ? .6f : .54f;

        // On a 1080x1920 screen the frame becomes 648x1382 when isNew, or 583x1190 otherwise; each
        // product is truncated to an int.
        fp.width = (int) (screenWidth * frameRatio);
        fp.height = (int) (screenHeight * heightRatio);
        pagerParent.setLayoutParams(fp);

        // ViewPager - viewPager
        FrameLayout.LayoutParams fp1 = (FrameLayout.LayoutParams) viewPager.getLayoutParams();

        float topMarginRatio = isNew ? .063f : .055f;
        float bottomMarginRatio = isNew ? .08f : .07f;

        // Side margins are 2.85% of the width on both sides, about 30 px at 1080 wide. Top and
        // bottom margins use the ratios chosen above.
        int left = (int) (screenWidth * .0285);
        int top = (int) (screenHeight * topMarginRatio);

        int right = left;
        int bottom = (int) (screenHeight * bottomMarginRatio);
        fp1.setMargins(left, top, right, bottom);
        viewPager.setLayoutParams(fp1);

        // ViewPager Points
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPagerPoints
                .getLayoutParams();
        space = (int) (screenHeight * .024);
        lp.setMargins(0, space, 0, 0);
        viewPagerPoints.setLayoutParams(lp);

        // Description
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) themeDescription
                .getLayoutParams();
        space = (int) (screenHeight * 0.04);
        lp1.setMargins(0, space, 0, 0);
        themeDescription.setLayoutParams(lp1);

        // Two or more themes need two buttons side by side; otherwise a single narrower button is
        // centred.
        if (themes != null && themes.size() > 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) applyParent
                    .getLayoutParams();

            layoutParams.width = (int) (screenWidth * 0.9d);
            layoutParams.height = (int) (screenHeight * 0.08d);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            applyParent.setLayoutParams(layoutParams);

            // The subtraction in doubles gives slightly less than 0.1, so at width 1080 this is
            // 107 / 2 = 53 px. Each button is then (1080 - 159) / 2 = 460 px, inside a row 972 px
            // wide.
            int midSpace = (int) (screenWidth * (1 - 0.9d)) / 2;
            int btnWidth = (screenWidth - 3 * midSpace) / 2;

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) applyButtonApus
                    .getLayoutParams();
            params1.width = btnWidth;
            applyButtonApus.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) applyButtonPro
                    .getLayoutParams();
            params2.width = btnWidth;
            params2.leftMargin = midSpace;
            applyButtonPro.setLayoutParams(params2);
        } else {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) applyParent
                    .getLayoutParams();
            // The single-button row spans 76% of the width, for example 820 px at 1080.
            params1.width = (int) (screenWidth * 0.76d);
            params1.height = (int) (screenHeight * 0.08d);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            applyParent.setLayoutParams(params1);
        }

        // The event type tells the download state apart from the apply state. For the apply state
        // it also carries the number of installed themes as a string.
        if (policyAgreed && startPageLogged) {
            Bundle eventMap = new Bundle();
            eventMap.putString("name_s", "main_page");
            if (noThemes) {
                eventMap.putString("type_s", "install_page");
            } else {
                eventMap.putString("type_s", "apply_page");
                if (themes != null) {
                    eventMap.putString("flag_s", themes.size() + "");
                }
            }
            Analytics.getTracker("default").logEvent(67240565, eventMap);

            startPageLogged = false;
        }
    }

    /**
     * Starts the package's launch activity and then shows the retry-later toast. If the package
     * has no launch intent, the null intent makes addFlags or startActivity throw. That error,
     * like any other failure here, is caught and ignored.
     */
    private void launchPackage(Context context, String pkg) {
        final PackageManager pm = context.getPackageManager();
        try {
            final Intent intent = pm.getLaunchIntentForPackage(pkg);

            // Starting an activity from a context that is not an Activity needs NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            ToastUtil.showToast(this, resourceIds.getStringId("retry_later"));
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Sets up a button for one theme and stores the theme as the view's tag, which onClick reads
     * back. A null theme hides the button. A theme that is already in use gets a disabled, grey,
     * in-use button. Otherwise the button is enabled and routes clicks to onClick.
     */
    private void bindApplyButton(final TextView view,
            final ThemePackageLister.ThemePackageInfo theme) {

        if (theme == null) {
            view.setVisibility(View.GONE);
            return;
        }

        final Resources res = getResources();
        final String label = String.valueOf(theme.label);
        // Both strings format the theme label into a resource template. The label is passed
        // through String.valueOf, so a null label becomes the text "null".
        final String applied = res.getString(resourceIds.getStringId("launcher_is_using"), label);
        final String apply = res.getString(resourceIds.getStringId("apply_theme"), label);

        if (ThemeQuery.isOwnThemeApplied(theme.providerAuthority, theme.providerMethod)) {
            view.setText(applied);
            view.setOnClickListener(null);
            view.setEnabled(false);
            view.setBackgroundDrawable(inUseButtonBackground);
            view.setTextColor(getResources().getColor(
                    resourceIds.getColorId("text_444444_50_alpha")));
        } else {
            view.setText(apply);
            view.setBackgroundDrawable(applyButtonBackground);
            view.setOnClickListener(this);
            view.setEnabled(true);
            view.setTextColor(getResources().getColor(resourceIds.getColorId("white")));
        }

        view.setVisibility(View.VISIBLE);
        view.setTag(theme);
    }

    /**
     * Shows the upgrade prompt. Empty title or summary fall back to resource strings. The dialog
     * is built only on the first call, so the title, summary, force choice and the theme captured
     * by its listener all come from that call; later calls only show it again.
     */
    private void showUpgradeDialog(String title, String summary, boolean force,
            final ThemePackageLister.ThemePackageInfo theme) {

        if (this.upgradeDialog == null) {
            if (TextUtils.isEmpty(title)) {
                title = getString(resourceIds.getStringId("apus_launcher"));
            }
            if (TextUtils.isEmpty(summary)) {
                summary = getString(resourceIds.getStringId("upgrade_apus_des"));
            }

            this.upgradeDialog = new UpdateDialog(
                    this,
                    resourceIds.getDrawableId("x_apus_logo"),
                    title,
                    summary,
                    resourceIds.getStringId("upgrade"),
                    force ? 0 : resourceIds.getStringId("apply_anyway")
            );
            this.upgradeDialog.onButtonClickListener = new BaseDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which) {
                    // The left button opens the store page; the right button applies the theme
                    // without upgrading. Both then dismiss the dialog.
                    if (which == resourceIds.getViewId("btn_left")) {
                        StoreLauncher.openStorePage(ThemeDetailActivity.this);
                    } else if (which == resourceIds.getViewId("btn_right")) {
                        doApplyTheme(theme);
                    }
                    DialogHelper.dismiss(upgradeDialog);
                }
            };
        }

        DialogHelper.show(upgradeDialog);
    }

    /**
     * Tracks whether the first theme is in use or offered for apply. It does this at most once per
     * activity, and only after the policy is agreed.
     */
    private void reportUsage(
            final ThemePackageLister.ThemePackageInfo theme) {

        if (!policyAgreed) {
            return;
        }

        if (applyUsageReported) {
            DialogHelper.trackEvent(
                    String.valueOf(theme.label),
                    ThemeQuery.isOwnThemeApplied(theme.providerAuthority, theme.providerMethod) ? "using" : "apply",
                    policyAgreed);
            applyUsageReported = false;
        }
    }

    /**
     * Entry point for applying a theme from any button or list item. Only the launcher package
     * goes through the version gates below; other packages are logged and applied directly. Each
     * gate that shows a dialog returns without applying; the dialog's apply-anyway button calls
     * doApplyTheme itself.
     */
    final void applyThemeOrUpgrade(ThemePackageLister.ThemePackageInfo theme) {
        if ("com.lanvavik.launcher".equals(theme.packageName)) {
            // If the launcher is not installed, the store page opens and the apply is dropped.
            if (installLauncherIfMissing()) {
                return;
            }

            // Update info fetched by UpdateChecker sets two thresholds. A version below
            // forceVersion forces the upgrade; a version below version offers it as optional.
            final UpdateInfo upgradeInfo = UpdateChecker.getInstance().info;
            if (upgradeInfo != null) {
                final int currentVersion = PackageChecker
                        .getVersion(this, "com.lanvavik.launcher");
                if (currentVersion < upgradeInfo.forceVersion) {
                    showUpgradeDialog(upgradeInfo.title, upgradeInfo.summary, true, theme);
                    return;
                } else if (currentVersion < upgradeInfo.version) {
                    showUpgradeDialog(upgradeInfo.title, upgradeInfo.summary, false, theme);
                    return;
                }
            }

            // The source's first declared version is the minimum the launcher must report. For
            // example, a first version of 3 with a launcher reporting 2 forces an upgrade, while 3
            // with 5 passes on to the type check.
            int deviceVersion = ((ThemeSourceImpl) themeSource).getVersions()[0];
            int launcherVersion = ThemeQuery.getVersion(theme.providerAuthority,
                    theme.providerMethod);
            // A version of -1 is treated like a launcher older than this source's first version, and
            // both require a forced upgrade.
            if (launcherVersion == -1 || deviceVersion > launcherVersion) {
                showUpgradeDialog(null, null, true, theme);
                return;
            }

            // For example, a launcher reporting 5 with a source type of 6 gets the optional
            // upgrade dialog.
            final int themeType = themeSource.getType();
            // The source's type may not exceed the launcher's reported version. If it does, an
            // optional upgrade is offered instead.
            if (themeType > launcherVersion) {
                showUpgradeDialog(null, null, false, theme);
                return;
            }
        }

        Bundle eventMap = new Bundle();
        eventMap.putString("name_s", "launcher_button_apply");
        eventMap.putString("type_s", theme.label + "");
        Analytics.getTracker("default").logEvent(67262581, eventMap);
        doApplyTheme(theme);
    }

    /**
     * Applies a theme. If ThemeQuery reports it already active, appliedTheme is recorded and the
     * launcher may be opened, then the activity finishes at once. Otherwise the status query runs
     * off the UI thread in ApplyThemeTask behind the loading dialog.
     */
    private void doApplyTheme(ThemePackageLister.ThemePackageInfo theme) {
        if (ThemeQuery.isThemeActive(theme.providerAuthority, theme.providerMethod)) {
            appliedTheme = theme;
            boolean restarted = ThemeQuery.queryStatus(
                    theme.providerAuthority,
                    theme.providerMethod,
                    themeSource.reference
            ) == 1;
            // A status of 1 skips opening the launcher package; any other value opens it before
            // finishing.
            if (!restarted) {
                launchPackage(this, theme.packageName);
            }
            finish();
            return;
        }

        // The loading dialog is created once and reused. ApplyThemeTask shows and dismisses it.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setMessage(resourceIds.getStringId("theme_applying"));
        }

        // A click while a task is still running is ignored, so at most one apply task is in
        // flight.
        if (this.applyTask == null) {
            this.applyTask = new ApplyThemeTask(theme);
            this.applyTask.execute();
        }
    }

    /**
     * Returns true when the launcher package is missing, after logging the event and opening the
     * store page. Returns false with no side effects when the package is installed.
     */
    private boolean installLauncherIfMissing() {
        boolean missing = !PackageChecker.isInstalled(this, "com.lanvavik.launcher");
        if (missing) {
            Bundle eventMap = new Bundle();
            eventMap.putString("name_s", "install_launcher");
            Analytics.getTracker("default").logEvent(67262581, eventMap);

            StoreLauncher.openStorePage(this);
        }

        return missing;
    }

    /**
     * Rebuilds one dot per preview. The first dot starts in the selected style to match the
     * pager's initial item. Margins are raw pixels, while dot size depends on density.
     */
    private void initPoints() {
        this.viewPagerPoints.removeAllViews();
        this.pointImages = new ImageView[this.themePreviews.size()];

        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.setMargins(10, 0, 10, 0);
        for (int i = 0; i < this.themePreviews.size(); i++) {
            pointImage = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getPointSize(),
                    getPointSize()
            );
            pointImage.setLayoutParams(layoutParams);
            pointImages[i] = pointImage;

            if (i == 0) {
                pointImages[i].setBackgroundResource(resourceIds.getDrawableId(
                        "shape_viewpager_point_forced"));
            } else {
                pointImages[i].setBackgroundResource(
                        resourceIds.getDrawableId("shape_viewpager_point_unforced"));
            }

            this.viewPagerPoints.addView(pointImages[i], margins);
        }
    }

    /**
     * Cleared by any touch check in dispatchTouchEvent, a preview tap, or the end of the first
     * pass. Once cleared, auto-scroll does not restart in this activity.
     */
    private boolean autoScrollEnabled = true;
    /**
     * Message 1 advances the pager one page every 1.5 s. With three previews it moves 0 to 1 to 2.
     * The next step computes 3, which wraps to item 0 and stops scrolling, so the previews are
     * shown once. The modulo needs at least one preview.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            int size = themePreviews.size() - 1;
            if (msg.what == 1) {
                int currentIndex = viewPager.getCurrentItem() + 1;

                viewPager.setCurrentItem(currentIndex % (size + 1));
                if (currentIndex >= size + 1) {
                    autoScrollEnabled = false;
                    autoScrollHandler.removeMessages(1);
                }
                if (autoScrollEnabled) {
                    autoScrollHandler.sendEmptyMessageDelayed(1, 1500L);
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Fills the reused viewLocation array with the pager's screen position before the touch
        // coordinates are compared with it.
        viewPager.getLocationOnScreen(viewLocation);

        int l = viewLocation[0];
        int t = viewLocation[1];

        // When the pager is visible and the coordinate test passes, auto-scroll is turned off and
        // any pending step is removed. The event is always passed on to the normal dispatch.
        int visibility = viewPager.getVisibility();
        if (visibility == View.VISIBLE && (event.getX() > l || event.getX() < l + viewPager
                .getWidth() || event.getY() > t || event.getY() < t + viewPager.getHeight())) {
            autoScrollEnabled = false;
            autoScrollHandler.removeMessages(1);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reused for every touch so dispatchTouchEvent does not allocate an array per event.
     */
    private int[] viewLocation = new int[2];

    /**
     * Runs after the normal finish. If appliedTheme is set and ThemeQuery still reports it in use,
     * the theme is applied once more with the source's reference. This covers both the
     * already-active path and the ApplyThemeTask path.
     */
    @Override
    public void finish() {
        super.finish();
        if (appliedTheme != null && ThemeQuery
                .isOwnThemeApplied(appliedTheme.providerAuthority, appliedTheme.providerMethod)) {
            ThemeQuery.applyTheme(appliedTheme.providerAuthority, appliedTheme.providerMethod,
                    themeSource.reference);
        }
    }

    /**
     * Built on first use by onBackPressed and reused. Agreed users get backPressDialog, and users
     * who have not agreed get exitDialog.
     */
    DiffusionDialog backPressDialog = null;
    DiffusionDialog exitDialog = null;

    /**
     * The first back press shows a prompt instead of leaving; any later press leaves normally.
     * Which prompt appears depends on the stored policy agreement. The flash background animation
     * is stopped before either dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (GuidePolicy.isAgreed(this)) {
            if (!backPressPromptShown) {
                if (flashBgLayout != null) {
                    flashBgLayout.stopAnimation();
                }

                if (backPressDialog == null) {
                    backPressDialog = new DiffusionDialog(this,
                            resourceIds.getDrawableId("apus_themes"),
                            getString(resourceIds.getStringId("theme_title")),
                            getString(resourceIds.getStringId("tsuggest_download_apus")),
                            resourceIds.getStringId("later"), resourceIds.getStringId("try_now"));

                    backPressDialog.onButtonClickListener = new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which) {
                            // The dialog's diffusion animator is cancelled and cleared when either
                            // button is pressed, so it does not keep running after the dialog
                            // closes.
                            DialogHelper.dismiss(backPressDialog);
                            DiffusionBgLayout diffusionLayout = backPressDialog.diffusionBg;
                            if (diffusionLayout.animator != null
                                    && diffusionLayout.animator.isStarted()) {
                                diffusionLayout.animator.removeAllUpdateListeners();
                                diffusionLayout.animator.cancel();
                                diffusionLayout.animator = null;
                            }
                            // The left button leaves the activity; the right button opens the
                            // themes web page in a viewer and stays here.
                            if (which == resourceIds.getViewId("btn_left")) {
                                ThemeDetailActivity.super.onBackPressed();
                            } else if (which == resourceIds.getViewId("btn_right")) {
                                Uri uri = Uri.parse("http://themes.example/");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    };
                    // Pressing back while the prompt is showing dismisses it and leaves the
                    // activity. The key is consumed so the dialog does not handle it again.
                    backPressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                DialogHelper.dismiss(backPressDialog);
                                ThemeDetailActivity.super.onBackPressed();
                                return true;
                            }
                            return false;
                        }
                    });
                }
                backPressDialog.startDiffusionAnimation();
                DialogHelper.show(backPressDialog);
                backPressPromptShown = true;
            } else {
                super.onBackPressed();
            }
        } else {
            if (!exitPromptShown) {
                if (flashBgLayout != null) {
                    flashBgLayout.stopAnimation();
                }

                if (exitDialog == null) {
                    exitDialog = new DiffusionDialog(this,
                            resourceIds.getDrawableId("apus_themes"),
                            getString(resourceIds.getStringId("theme_title")),
                            getString(resourceIds.getStringId("exit_text")),
                            resourceIds.getStringId("exit"), resourceIds.getStringId("wanna_use"));

                    // Only the left button is handled; it leaves the activity.
                    exitDialog.onButtonClickListener = new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which) {
                            if (which == resourceIds.getViewId("btn_left")) {
                                ThemeDetailActivity.super.onBackPressed();
                            }
                        }
                    };
                    exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                DialogHelper.dismiss(exitDialog);
                                ThemeDetailActivity.super.onBackPressed();
                                return true;
                            }
                            return false;
                        }
                    });
                }
                exitDialog.startDiffusionAnimation();
                DialogHelper.show(exitDialog);
                exitPromptShown = true;
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Sends clicks to the right handler. Apply buttons act on their tag: a theme is applied,
     * "download" opens the store, and "more" lists the remaining themes. Other views open the
     * store search, the privacy page or settings, or record policy agreement.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == resourceIds.getViewId("apply_theme_apus") || id == resourceIds
                .getViewId("apply_theme_pro")) {
            if (view.getTag() instanceof ThemePackageLister.ThemePackageInfo) {
                applyThemeOrUpgrade((ThemePackageLister.ThemePackageInfo) view.getTag());
            } else if (view.getTag() instanceof String) {
                if ("download".equals(view.getTag())) {
                    installLauncherIfMissing();
                } else if ("more".equals(view.getTag())) {
                    // The list is reloaded and its first entry removed, because that theme is
                    // already on the main button. An empty list leaves without showing anything.
                    themes = themeRepository.listThemePackages(getApplicationContext());
                    if (themes == null || themes.size() == 0) {
                        return;
                    }
                    themes.remove(0);

                    // The dialog, its adapter and the captured list are built only on the first
                    // tap; later taps show the same dialog.
                    if (moreThemesDialog == null) {
                        themeListContainer = LayoutInflater.from(this).inflate(
                                resourceIds.getLayoutId("theme_list_window"), null
                        );
                        themeListView = themeListContainer.findViewById(
                                resourceIds.getViewId("theme_list"));

                        themeListAdapter = new ThemeListAdapter(this, themes, policyAgreed);
                        final List<ThemePackageLister.ThemePackageInfo> moreThemes = themes;
                        themeListAdapter.onItemClickListener =
                                new ThemeListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Positions index the captured list with the first theme
                                        // removed, so they match the adapter's items.
                                        applyThemeOrUpgrade(moreThemes.get(position));

                                        DialogHelper.dismiss(moreThemesDialog);
                                    }
                                };

                        LinearLayoutManager llm = new LinearLayoutManager(this);
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        themeListView.setLayoutManager(llm);
                        themeListView.setAdapter(themeListAdapter);

                        moreThemesDialog = new Dialog(this,
                                ResourceIds.getInstance(this).getStyleId("dialog"));
                        moreThemesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        moreThemesDialog.setContentView(themeListContainer);

                        WindowManager.LayoutParams p = moreThemesDialog.getWindow().getAttributes();
                        moreThemesDialog.getWindow().setWindowAnimations(
                                resourceIds.getStyleId("dialog_translate_anim")
                        );

                        moreThemesDialog.getWindow().setGravity(Gravity.BOTTOM);

                        moreThemesDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // More than four entries caps the bottom sheet at 46% of the screen
                        // height, for example 883 px on a 1920 px tall screen.
                        if (themes.size() > 4) {
                            p.height = (int) (getResources().getDisplayMetrics().heightPixels
                                    * 0.46d);
                            moreThemesDialog.getWindow().setAttributes(p);
                        }
                    }

                    DialogHelper.show(moreThemesDialog);
                }
            }
        } else {
            if (id == resourceIds.getViewId("tv_more")) {
                // The intent is aimed at the store app's browser activity. If starting it throws,
                // the plain view intent is sent without a component.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/search?q=apus%20theme&c=apps"));
                    intent.setComponent(new ComponentName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/search?q=apus%20theme&c=apps")));
                }
                return;
            } else if (id == resourceIds.getViewId("privacy")) {
                // Try the preferred browser, then Chrome, then any browser
                String url = "http://static.themes.example/theme/privacypolicy.html";
                // Each launch attempt returns whether it succeeded, and the next package is tried
                // only after a failure. The result of the last attempt is not checked.
                if (!StoreLauncher.launchIntent(this, url,
                        new String(new byte[]{99, 111, 109, 46, 97, 112, 117, 115, 97, 112, 112,
                                115, 46, 98, 114, 111, 119, 115, 101, 114}))) {
                    if (!StoreLauncher.launchIntent(this, url, "com.android.chrome")) {
                        StoreLauncher.launchIntent(this, url, "");
                    }
                }
                return;
            } else if (id == resourceIds.getViewId("iv_setting")) {
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(
                        resourceIds.getAnimId("window_translate_in_right"),
                        resourceIds.getAnimId("window_translate_out_left")
                );
            } else if (id == resourceIds.getViewId("guide_fl_policy_parent")) {
                // Agreement is saved and broadcast inside this app's own package, with fixed
                // extras.
                this.policyAgreed = true;
                GuidePolicy.setAgreed(this, true);

                final Intent intent = new Intent("action.fantasy.agree");
                intent.setPackage(this.getPackageName());
                intent.putExtra("extra_type", (String) null);
                intent.putExtra("extra_europe", true);
                intent.putExtra("extra_user_intent", false);
                intent.putExtra("extra_old_user", true);
                getApplicationContext().sendBroadcast(intent);

                // The current version code is stored under "version". The reset check in onCreate
                // and refreshThemes clears agreement only when the version code later rises above
                // this value.
                int lastVersion = DialogHelper.getVersionCode(this);
                SharedPreferences.Editor editor = this
                        .getSharedPreferences("default", Context.MODE_PRIVATE).edit();
                editor.putInt("version", lastVersion);
                editor.apply();

                // Swaps the guide for the theme screen and refreshes, which also sends the first
                // usage reports now that agreement is set.
                guideStartLayout.setVisibility(View.GONE);
                themeApusLayout.setVisibility(View.VISIBLE);
                settingIcon.setVisibility(View.VISIBLE);
                refreshThemes(true);
            }
        }
    }

    /**
     * Loads preview drawables by pager position for ThemePagerAdapter. Loading counts as cancelled
     * once the activity is finishing.
     */
    private ImageLoader<Integer> themePreviewLoader = new ImageLoader<Integer>("theme-preview") {

        @Override
        public final Drawable load(Integer position) {
            return themePreviews.get(position)
                    .loadPreview();
        }

        @Override
        public final boolean isCancelled() {
            return isFinishing();
        }
    };

    /**
     * Builds the UI and starts background work. It prepares rounded button backgrounds, blurs the
     * background, binds the views and loads previews from the shared theme source. It also fades
     * the root in, lays out the policy guide, restores agreement, wires the pager and dots,
     * registers the package receiver and schedules an update check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.resourceIds = ResourceIds.getInstance(getApplicationContext());
        this.themeRepository = new ThemePackageLister();

        // Both backgrounds share one shape with a 4 dp radius on all corners and differ only in
        // paint colour.
        int radiusSize = DimensionUtil.dpToPx(this, 4.0f);
        this.roundRectShape = new RoundRectShape(new float[]{
                radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize,
                radiusSize
        }, null, null);
        this.applyButtonBackground = new ShapeDrawable(this.roundRectShape);
        this.applyButtonBackground.getPaint().setColor(
                getResources().getColor(resourceIds.getColorId("apus_apply")));
        this.inUseButtonBackground = new ShapeDrawable(this.roundRectShape);
        this.inUseButtonBackground.getPaint().setColor(
                getResources().getColor(resourceIds.getColorId("theme_in_use")));
        setContentView(resourceIds.getLayoutId("viewpager_layout"));

        final BlurHelper blurHelper = new BlurHelper(this);
        rootView = findViewById(resourceIds.getViewId("root_view"));

        final View rootView = this.rootView;
        final BlurHelper.BlurListener listener = new BlurHelper.BlurListener() {
            @Override
            public final void onBlurred(final Bitmap blur) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        rootView.setBackgroundDrawable(new BitmapDrawable(blur));
                    }
                });

                // Blur a copy of the screenshot and hand the result to the UI thread
                int radius = DimensionUtil.dpToPx(blurHelper.activity, 10.0f);
                Bitmap copy = Bitmap.createBitmap(blur);
                Bitmap blurred = BlurUtil.blur(blur, radius);
                BitmapDrawable drawable = new BitmapDrawable(blurred);
                blurHelper.activity.runOnUiThread(
                        new BlurResultRunnable(blurHelper, copy, drawable, rootView));
            }
        };

        // The blur work runs on the background executor; the listener posts to the UI thread so
        // views are touched only there.
        BackgroundExecutor.getInstance().execute(new BlurTask(blurHelper, listener));

        pagerParent = findViewById(resourceIds.getViewId("pager_parent"));
        viewPager = findViewById(resourceIds.getViewId("viewpager"));
        viewPagerPoints = findViewById(resourceIds.getViewId("view_pager_point"));
        this.themeDescription = findViewById(resourceIds.getViewId("theme_des"));
        this.themeDescription.setText(resourceIds.getStringId("text_description"));
        applyParent = findViewById(resourceIds.getViewId("apply_parent"));
        flashBgLayout = findViewById(resourceIds.getViewId("diffusion_bg_layout_apus"));
        applyButtonApus = findViewById(resourceIds.getViewId("apply_theme_apus"));
        applyButtonPro = findViewById(resourceIds.getViewId("apply_theme_pro"));
        themeSource = ThemeManagerFactory.getInstance().getThemeSource();
        // Previews come from the shared source, and initPoints needs them to create the dots.
        themePreviews = themeSource.getItems();
        initPoints();

        // The root starts fully transparent and fades in linearly over 300 ms.
        rootView.setAlpha(0.0f);
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                rootView.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        animator.start();

        this.guideStartLayout = findViewById(
                resourceIds.getViewId("guide_ll_theme_start"));
        this.themeApusLayout = findViewById(
                resourceIds.getViewId("ll_theme_apus"));

        this.policyParent = findViewById(
                resourceIds.getViewId("guide_fl_policy_parent"));
        this.policySelectText = findViewById(
                resourceIds.getViewId("guide_tv_select_policy"));
        settingIcon = findViewById(
                resourceIds.getViewId("iv_setting"));
        this.policyParent.setOnClickListener(this);
        settingIcon.setOnClickListener(this);

        this.startButton = findViewById(resourceIds.getViewId("guide_tv_theme_start"));
        this.startButton.setText(resourceIds.getStringId("start"));
        this.startButton.setBackgroundDrawable(applyButtonBackground);

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.policyParent
                .getLayoutParams();
        // The policy button and the guide layout share a width of 90% of the screen. The button
        // height is 8% of the screen height.
        int width = (int) (widthPixels * 0.9d);
        layoutParams.width = width;
        layoutParams.height = (int) (heightPixels * 0.08d);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.policyParent.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) guideStartLayout
                .getLayoutParams();
        p2.width = width;
        p2.setMargins(0, (int) (heightPixels * 0.024), 0, 0);
        guideStartLayout.setLayoutParams(p2);

        final String tos = getString(resourceIds.getStringId("terms_of_service"));
        final String privacy = getString(resourceIds.getStringId("menu_privacy_notice"));
        // The agreement text embeds both link labels, and each gets a span found with indexOf. If
        // a label is not in the formatted text, indexOf returns -1 and setSpan throws. The catch
        // then leaves the text without links.
        final String msg = getString(resourceIds.getStringId("license_agreement"), tos, privacy);
        final SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        try {
            int tosIndex = msg.indexOf(tos);

            builder.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(View widget) {
                    Intent intent = new Intent(ThemeDetailActivity.this, WebViewActivity.class);
                    // fromSource 0 opens the terms page; the privacy span below passes 1.
                    intent.putExtra("fromSource", 0);
                    intent.putExtra("urlString", UrlProvider.getUrl(ThemeDetailActivity.this, 9));
                    startActivity(intent);
                    overridePendingTransition(
                            resourceIds.getAnimId("window_translate_in_right"),
                            resourceIds.getAnimId("window_translate_out_left"));
                }

                @Override
                public final void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(0xff9932cc);
                    paint.setUnderlineText(true);
                }
            }, tosIndex, tosIndex + tos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyIndex = msg.indexOf(privacy);

            builder.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(View widget) {
                    Intent intent = new Intent(ThemeDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("fromSource", 1);
                    intent.putExtra("urlString", UrlProvider.getUrl(ThemeDetailActivity.this, 7));
                    startActivity(intent);
                    overridePendingTransition(
                            resourceIds.getAnimId("window_translate_in_right"),
                            resourceIds.getAnimId("window_translate_out_left"));
                }

                @Override
                public final void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(0xff9932cc);
                    paint.setUnderlineText(true);
                }
            }, privacyIndex, privacyIndex + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {

        }

        this.policySelectText.setText(builder);
        // A transparent highlight hides the tap flash, and LinkMovementMethod makes the spans
        // clickable.
        this.policySelectText.setHighlightColor(Color.TRANSPARENT);
        this.policySelectText.setMovementMethod(LinkMovementMethod.getInstance());

        // A higher installed version code than the one stored at agreement clears agreement, so
        // the policy guide is shown again after an upgrade.
        int lastVersion = DialogHelper.getVersionCode(this);
        int thisVersion = SharedPrefs.getIntPref(this, "version");
        if (lastVersion > thisVersion) {
            GuidePolicy.setAgreed(this, false);
        }

        if (GuidePolicy.isAgreed(this)) {
            guideStartLayout.setVisibility(View.GONE);
            themeApusLayout.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
            policyAgreed = true;
        } else {
            Bundle eventMap = new Bundle();
            eventMap.putString("name_s", "start_page");
            Analytics.getTracker("default").logEvent(67240565, eventMap);

            guideStartLayout.setVisibility(View.VISIBLE);
            themeApusLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            policyAgreed = false;
        }

        // Two pages are kept on each side of the current one, and padding is not clipped, so the
        // pages next to the current one stay visible for the page transformer.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ViewPagerTransformer());
        viewPager.setAdapter(new ThemePagerAdapter());
        viewPager.setClipToPadding(false);

        // Auto-scroll starts 1.5 s after the first layout. The listener removes itself so later
        // layouts do not queue more steps.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        autoScrollHandler.sendEmptyMessageDelayed(1, 1500L);
                    }
                });

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is reset first, then only the selected position is marked.
                for (int i = 0; i < pointImages.length; i++) {
                    pointImages[i].setBackgroundResource(
                            resourceIds.getDrawableId("shape_viewpager_point_unforced"));
                    if (position == i) {
                        pointImages[position].setBackgroundResource(
                                resourceIds.getDrawableId("shape_viewpager_point_forced"));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The position is recorded only when the pager comes to rest and the item has
                // changed.
                if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
                    int currentIndex = viewPager.getCurrentItem();
                    if (currentPosition != currentIndex) {
                        currentPosition = viewPager.getCurrentItem();
                    }
                }
            }
        });
        // Package add, replace and remove broadcasts need the package data scheme to match. The
        // receiver only reacts to the launcher being added or removed.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("package");

            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);

            filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);

            try {
                registerReceiver(packageReceiver, filter);
            } catch (Exception ignored) {

            }
        }

        // Check for updates at most once a day, and only when a network is available
        UpdateChecker updateChecker = UpdateChecker.getInstance();
        Context applicationContext = getApplicationContext();
        long lastCheckTime = applicationContext.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getLong("sp_key_last_check_update_time", 0L);
        long elapsed = System.currentTimeMillis() - lastCheckTime;
        // elapsed is at least a day when no check was ever stored (the time defaults to 0), and at
        // most 0 if the clock moved back. hasPendingNotice keeps a second check from starting
        // before the first has finished.
        if ((elapsed <= 0L || elapsed >= DateUtils.DAY_IN_MILLIS) && NetworkUtil.isConnected(applicationContext)
                && !updateChecker.hasPendingNotice) {
            updateChecker.hasPendingNotice = true;
            BackgroundExecutor.getInstance().execute(
                    new UpdateCheckTask(updateChecker, applicationContext));
        }

        // This call runs on every creation, separate from the daily UpdateCheckTask above.
        UpdateChecker.getInstance().checkUpdate(getApplicationContext());
        // Clears any queued auto-scroll step. The global layout listener posts the first step
        // after this method returns, so scrolling still starts.
        this.autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialogs and cancels a running apply task so its result does not reach a
        // destroyed activity, then removes the receiver.
        DialogHelper.dismiss(loadingDialog);
        DialogHelper.dismiss(upgradeDialog);
        if (applyTask != null) {
            applyTask.cancel(true);
            applyTask = null;
        }
        if (receiverRegistered) {
            unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
        // Removes pending auto-scroll steps so the handler does not call the pager after
        // destruction.
        this.autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, because themes may have been installed or applied elsewhere.
        // The one-shot flags stop usage reports from repeating.
        refreshThemes(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlanetNeptune.a_6();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flash animation runs only while visible; onWindowFocusChanged restarts it.
        if (flashBgLayout != null) {
            flashBgLayout.stopAnimation();
        }
    }

    /**
     * Reloads installed themes and rebuilds the buttons for 0, 1, 2, or 3 or more themes. Tags are
     * cleared first so onClick never acts on a stale theme. report controls whether usage is
     * tracked; the package receiver passes false.
     */
    private void refreshThemes(boolean report) {
        final int lastVersion = DialogHelper.getVersionCode(this);
        final int thisVersion = SharedPrefs.getIntPref(this, "version");
        if (lastVersion > thisVersion) {
            GuidePolicy.setAgreed(this, false);
        }

        this.themes = themeRepository.listThemePackages(getApplicationContext());
        this.applyButtonApus.setTag(null);
        this.applyButtonPro.setTag(null);

        // The download state logs the start-page event on every refresh and turns the first button
        // into a store link tagged "download".
        if (themes == null || themes.isEmpty()) {
            this.noThemes = true;

            Bundle eventMap = new Bundle();
            eventMap.putString("name_s", "start_page");
            Analytics.getTracker("default").logEvent(67240565, eventMap);

            this.applyButtonApus.setText(resourceIds.getStringId("theme_download"));
            this.applyButtonApus.setOnClickListener(this);
            this.applyButtonApus.setEnabled(true);
            this.applyButtonApus.setBackgroundDrawable(applyButtonBackground);

            this.applyButtonPro.setVisibility(View.GONE);
            this.themeDescription.setVisibility(View.VISIBLE);
            this.applyButtonApus.setTag("download");
            layoutViews();
            return;
        }
        this.noThemes = false;
        this.themeDescription.setVisibility(View.GONE);

        int count = this.themes.size();
        // Both buttons are hidden first; bindApplyButton shows each one that gets a theme.
        this.applyButtonApus.setVisibility(View.GONE);
        this.applyButtonPro.setVisibility(View.GONE);
        if (count == 1) {
            bindApplyButton(this.applyButtonApus, this.themes.get(0));
            if (report) {
                reportUsage(this.themes.get(0));
            }
        } else if (count == 2) {
            bindApplyButton(this.applyButtonApus, this.themes.get(0));
            bindApplyButton(this.applyButtonPro, this.themes.get(1));
            if (report) {
                reportUsage(this.themes.get(0));

                ThemePackageLister.ThemePackageInfo theme = themes.get(1);
                // The second theme has its own one-shot flag, because reportUsage covers only the
                // first.
                if (policyAgreed && proUsageReported) {
                    DialogHelper.trackEvent(
                            String.valueOf(theme.label),
                            ThemeQuery.isOwnThemeApplied(theme.providerAuthority,
                                    theme.providerMethod) ? "using" : "apply",
                            policyAgreed);
                    proUsageReported = false;
                }
            }
        } else {
            // With three or more themes, the first button applies the first theme and the second
            // button opens the list of the rest (tag "more").
            bindApplyButton(this.applyButtonApus, this.themes.get(0));
            if (report) {
                reportUsage(this.themes.get(0));
            }
            this.applyButtonPro.setText(
                    ResourceIds.getInstance(getApplication()).getStringId("global_more"));
            this.applyButtonPro.setBackgroundDrawable(applyButtonBackground);
            this.applyButtonPro.setOnClickListener(this);
            this.applyButtonPro.setEnabled(true);
            this.applyButtonPro.setTextColor(getResources().getColor(resourceIds.getColorId("white")));
            this.applyButtonPro.setVisibility(View.VISIBLE);
            this.applyButtonPro.setTag("more");
        }
        layoutViews();
    }

    /**
     * Pages come from themePreviews, with images from themePreviewLoader's cache or its background
     * worker. Each page view is its own key object, so isViewFromObject compares identity.
     */
    final class ThemePagerAdapter extends PagerAdapterBase {

        @Override
        public int getCount() {
            if (themePreviews == null) {
                return 0;
            } else {
                return themePreviews.size();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View root = getLayoutInflater()
                    .inflate(resourceIds.getLayoutId("theme_detail_pager_item"), container, false);
            ImageView image = root.findViewById(resourceIds.getViewId("img"));
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoader<Integer> loader = themePreviewLoader;
            Integer key = position;
            // A cache hit is shown at once. Otherwise a placeholder holds a weak reference to the
            // request, and the request holds a weak reference to the image view, so a removed page
            // does not keep either alive.
            Drawable cached = loader.cache.get(key);
            if (cached != null) {
                image.setImageDrawable(cached);
            } else {
                // Show a placeholder and queue the preview for loading in the background
                ImageLoader.LoadRequest request = new ImageLoader.LoadRequest();
                request.imageViewRef = new WeakReference<>(image);
                request.key = key;
                ImageLoader.LoadingDrawable placeholder =
                        new ImageLoader.LoadingDrawable(loader.placeholder);
                placeholder.requestRef = new WeakReference<>(request);
                image.setImageDrawable(placeholder);
                // The pending list is locked while the request is added, and only then is the
                // worker woken to take it.
                synchronized (loader.pendingRequests) {
                    loader.pendingRequests.add(request);
                }
                loader.worker.wakeUp();
            }

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ThemeDetailActivity.this,
                            MatrixImageViewActivity.class);
                    // The full-screen viewer opens at the tapped position, and auto-scroll stops
                    // for good.
                    intent.putExtra("image_index_intent_flag", position);
                    startActivity(intent);
                    overridePendingTransition(
                            resourceIds.getAnimId("window_translate_in_right"),
                            resourceIds.getAnimId("window_translate_out_left"));
                    autoScrollEnabled = false;
                    autoScrollHandler.removeMessages(1);
                }
            });
            container.addView(root);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String data = intent.getDataString();
            // The data string has the form scheme:package, so the package name is everything after
            // the first colon.
            String pkg = data.substring(data.indexOf(':') + 1);
            if (!TextUtils.isEmpty(pkg) && pkg.equals("com.lanvavik.launcher")) {
                // Replace broadcasts match the filter but are ignored here. A refresh here does
                // not send usage reports.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED
                        .equals(action)) {
                    refreshThemes(false);
                }
            }
        }
    };

    /**
     * Lazily loads themes if nothing has loaded them yet. The flash animation runs only when the
     * window gains focus and no theme is installed, which highlights the download button.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (themes == null) {
            themes = themeRepository.listThemePackages(getApplicationContext());
        }
        final boolean isListEmpty = themes == null || themes.isEmpty();

        if (hasFocus && this.flashBgLayout != null && isListEmpty) {
            FlashBgLayout layout = this.flashBgLayout;
            if (layout.animator == null) {
                // An unmeasured layout uses half the screen width, for example 540 px on a 1080 px
                // wide screen.
                int width = layout.getWidth();
                if (width == 0) {
                    width = layout.getContext().getResources().getDisplayMetrics().widthPixels / 2;
                }
                // The value ramps from 0 to width in the first sixth of each cycle and then holds.
                // The cycle repeats forever, starting after 1 s.
                layout.animator = ValueAnimator.ofInt(0, width, width, width, width, width, width);
                layout.animator.setDuration(layout.duration).setInterpolator(new LinearInterpolator());
                layout.animator.setRepeatCount(ValueAnimator.INFINITE);
                layout.animator.setStartDelay(1000L);
                layout.animator.addUpdateListener(new FlashBgUpdateListener(layout));
                layout.animator.addListener(new FlashBgAnimatorListener(layout));
            } else {
                // An existing animator is reused: the layout's phase is reset to 1 and it is
                // redrawn before start runs again.
                layout.phase = 1;
                layout.invalidate();
            }
            layout.animator.start();
        }
    }

    /**
     * Queries the theme's status on a background thread, then on the UI thread reports the result
     * and applies the theme on success. Only doApplyTheme starts it, and it clears applyTask when
     * done so another apply can start.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    final class ApplyThemeTask extends AsyncTask<Void, Void, Integer> {
        private ThemePackageLister.ThemePackageInfo theme;

        public ApplyThemeTask(ThemePackageLister.ThemePackageInfo themeInfo) {
            this.theme = themeInfo;
        }

        @Override
        protected final void onPreExecute() {
            DialogHelper.show(loadingDialog);
        }

        @Override
        protected final Integer doInBackground(Void[] params) {
            // The status comes from ThemeQuery for the theme's provider authority and method; only
            // 1 is treated as success.
            return ThemeQuery
                    .getOwnStatus(this.theme.providerAuthority, this.theme.providerMethod);
        }

        @Override
        protected final void onPostExecute(Integer res) {
            DialogHelper.dismiss(loadingDialog);
            applyTask = null;

            // Recorded before the result is checked, so finish applies it again only if ThemeQuery
            // reports it in use.
            appliedTheme = theme;

            if (res == 1) {
                Toast.makeText(ThemeDetailActivity.this,
                        resourceIds.getStringId("theme_apply_success"), Toast.LENGTH_SHORT).show();
                // After a successful apply, a result of 1 skips opening the launcher package; any
                // other result opens it. The activity then finishes.
                boolean restarted = ThemeQuery.applyTheme(
                        this.theme.providerAuthority,
                        this.theme.providerMethod,
                        themeSource.reference
                ) == 1;
                if (!restarted) {
                    launchPackage(ThemeDetailActivity.this, this.theme.packageName);
                }
                finish();
            } else {
                // On failure the activity stays open and the toast names the theme source's title.
                Toast.makeText(ThemeDetailActivity.this,
                        getString(resourceIds.getStringId("theme_apply_failed"),
                                themeSource.getTitle()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
