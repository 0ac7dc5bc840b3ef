/*
 * Boots the app's launcher activity inside Robolectric and records what a user first sees. main
 * hands the class to JUnit so that the Robolectric runner and its configuration apply, prints any
 * failure traces and exits with 0 on success or 1 otherwise. The single test looks up the launcher
 * activity in the manifest and drives it through its start-up lifecycle. It then prints every
 * visible text and draws the window, plus any dialog open at start, into one bitmap that is
 * written out as a PNG.
 */
package com.dradador.xykey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its user does, with Robolectric as the Android host: the manifest's launcher
 * activity opens, the texts on its screen are printed and the screen is saved as
 * target/screen-main.png. Run it with `mvn -q -B test-compile exec:exec@start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The launch intent names the activity class; asSubclass fails at once if that class is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the tasks posted to the main looper during start-up, so the drawn screen includes
        // their effects.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + cls.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap matches the decor view's laid-out size, so exactly the window is captured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog that the screen opens at start (the unlock dialog) is drawn over it, centred.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            printTexts(window);
            canvas.drawColor(0x99000000);
            // Centres the dialog: for example, a 720-pixel-wide root and a 600-pixel-wide dialog
            // shift it right by (720 - 600) / 2 = 60.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The output directory can be changed with the start.out system property; save creates any
        // missing parent directories.
        save(bitmap, new File(System.getProperty("start.out", "target"), "screen-main.png"));
    }

    private static void printTexts(View view) {
        view.clearAnimation();
        // Only shown, non-empty TextViews are printed, but the walk still descends into every
        // ViewGroup, hidden ones included.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
