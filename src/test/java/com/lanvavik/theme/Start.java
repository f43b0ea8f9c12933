package com.lanvavik.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.launcher.LauncherThemeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.collect.UpdateServerStandIn;

/**
 * The app's start, with Robolectric as the host: the App of the manifest, then the activity that
 * the launcher intent resolves to, with the launcher stand-in installed, a wallpaper set and the
 * update server stand-in running. Prints the texts on the screen and saves target/start-screen.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    static final String UPDATE_FILE = "{\"version\":5,\"forceVersion\":1,"
            + "\"text\":[{\"lang\":\"en\",\"title\":\"A new launcher\",\"summary\":\"Faster and smoother.\"}]}";

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installLauncher(context, "com.lanvavik.launcher", false, true);
        WallpaperManager.getInstance(context).setBitmap(wallpaper());
        UpdateServerStandIn.start(UPDATE_FILE.getBytes(StandardCharsets.UTF_8), 200);
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            for (int i = 0; i < 10; i++) {
                // Lets the preview loader and the wallpaper blur, which run off the UI thread, post back
                // and fade in: one second of the app's time, before its pager starts scrolling.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen " + main.getSimpleName() + " shows:");
            printTexts(decor);
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            for (int frame = 0; frame < 25; frame++) {
                // The screen's fades advance one step a drawn frame; Robolectric draws none by itself.
                decor.draw(new Canvas(shot));
            }
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            UpdateServerStandIn.stop();
        }
    }

    /**
     * Installs a launcher package, optionally with the IDENTIFY receiver that announces other launchers,
     * and registers the launcher stand-in's provider under its authority.
     */
    public static void installLauncher(Context ctx, String pkg, boolean identify, boolean provider) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.installPackage(info);
        if (identify) {
            ComponentName receiver = new ComponentName(pkg, pkg + ".Identify");
            pm.addReceiverIfNotPresent(receiver);
            IntentFilter filter = new IntentFilter("com.lanvavik.theme.unity.IDENTIFY");
            filter.addCategory("com.lanvavik.theme.unity.DEFAULT");
            filter.addDataScheme("apustheme");
            pm.addIntentFilterForReceiver(receiver, filter);
        }
        if (provider) {
            Robolectric.setupContentProvider(LauncherThemeProvider.class, pkg + ".provider.core");
        }
    }

    static Bitmap wallpaper() {
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 360, 640, Color.rgb(30, 60, 160), Color.rgb(240, 140, 40),
                Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, 360, 640, paint);
        new Canvas(bitmap).drawRect(120, 200, 240, 440, new Paint(Paint.ANTI_ALIAS_FLAG));
        return bitmap;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
