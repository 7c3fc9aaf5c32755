/*
 * Chains the start screens by hand. Each started intent is taken from the previous activity's
 * shadow, resolved to its class by name, then built and set up, so the run passes through splash,
 * tutorial, permission and home in that order. Each screen is drawn from its decor view into an
 * ARGB bitmap and written as a PNG under a path relative to the working directory. Native graphics
 * mode is what lets draw produce real pixels. The final count assert expects exactly those four
 * files.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host from the manifest's launcher entry, with the stand-in backend, walks the
 * first-start flow to the home screen and writes a screenshot of each screen into target/screenshots.
 * Run by the README's start command; not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "th-rTH-w411dp-h820dp-xhdpi")
public class StartApp extends AppTestBase {
    private final File folder = new File("target/screenshots");

    @Test
    public void start() throws Exception {
        // The mkdirs result is ignored. Files from an earlier run are overwritten by name, but any
        // other file in the folder would break the count asserted at the end.
        folder.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(LandingPage.class, launch).setup().get();
        screenshot(screen, "1-splash");

        screen = next(screen);
        screenshot(screen, "2-tutorial");
        // Next is clicked until the tutorial finishes itself, however many pages it has; a
        // tutorial that never finished would keep this loop running forever.
        while (!screen.isFinishing()) {
            screen.findViewById(R.id.btnNext).performClick();
        }
        screen = next(screen);
        screenshot(screen, "3-permission");
        // Declining the permission is the branch that leads straight to HomeV2.
        screen.findViewById(R.id.btnNoPermit).performClick();

        HomeV2 home = (HomeV2) next(screen);
        GridView grid = home.findViewById(R.id.gridView);
        // Home is captured only after all nine grid tiles exist and the last one's icon has
        // loaded, so the screenshot is not taken half-drawn.
        waitUntil(() -> grid.getChildCount() == 9
                && ((ImageView) grid.getChildAt(8).findViewById(R.id.imageView)).getDrawable() != null);
        screenshot(home, "4-home");
        assertEquals(4, folder.list().length);
    }

    private static Activity next(Activity from) {
        // peek leaves the intent queued, so the get that follows still returns it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        System.out.println("Started " + intent.getComponent().getShortClassName());
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component naming a class that cannot be found becomes an AssertionError, so the
            // run fails with the cause attached.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + file.getAbsolutePath());
    }
}
