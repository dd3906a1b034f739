/*
 * Starts the app once under Robolectric and records what it shows. The Backend rule runs a local
 * backend for the test and points the app's requests at it; the launcher intent, with optional
 * notification extras taken from system properties, starts MainActivity through Screen.start.
 * After two seconds the decor view is drawn into a PNG and the texts of all shown views are
 * printed, walking the view tree depth first.
 */
package net.brivaria.myuaevisa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host (README: mvn -q test -Dtest=AppStart): the backend
 * stand-in runs, MainActivity starts as the launcher starts it, and the screen is written to
 * target/screen.png and its texts printed. -Dnotification_type=... -Dnotification_id=... start it
 * as a notification would; -Dqualifiers=ar starts it in Arabic.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppStart {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        // The "+" adds the given qualifiers to the class's w400dp-h760dp instead of replacing
        // them, so -Dqualifiers=ar keeps the screen size.
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("qualifiers"));
        }
        // Action MAIN with category LAUNCHER is the intent a home-screen launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only properties that are set become extras, and always as strings.
        for (String extra : new String[]{"notification_type", "notification_id"}) {
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        MainActivity activity = Screen.start(intent);
        long end = System.currentTimeMillis() + 2000;
        // The condition turns true only when two seconds of clock time have passed, giving
        // requests that long before the screen is drawn.
        Screen.waitFor(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, so the image has the layout size set by the qualifiers.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png; texts on screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped with all its children, so only visible text is printed.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; newlines print as " / ", so a home row "name\nprice" prints as
        // "name / price".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
