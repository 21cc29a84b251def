package br.tv.horizonte.combate.vod.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServers;

/**
 * The start, as the host would do it: `mvn -B -q test -Dtest=AppStart -Dstart=main`. Starts the stub servers,
 * lets Robolectric create the Application from the manifest, launches the chosen launcher Activity, runs the main
 * looper until the screen has its data, prints the texts it shows and writes its picture to target/start-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /**
     * A name, given by -Dstart, then its launcher Activity class; an unknown name fails the test.
     */
    private static final String[][] STARTS = {
            {"main", "br.tv.horizonte.vod.padrao.android.SplashActivity"},
            {"dispatch", "br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity"},
    };

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "main");
        String activityClass = null;
        for (String[] start : STARTS) {
            if (start[0].equals(name)) {
                activityClass = start[1];
            }
        }
        if (activityClass == null) {
            throw new IllegalArgumentException("no start named " + name);
        }
        // setup() drives the Activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(Class.forName(activityClass).asSubclass(Activity.class))
                .setup().get();
        // Up to 100 rounds of 100 ms, 10 s in all, ending early once the Activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) { // a start that asks a server first
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Only the first started Activity is followed; it is built from that Intent, so the extras
        // reach it.
        if (activity.isFinishing()) { // a dispatcher: what it started is the screen shown
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        List<String> texts = new ArrayList<>();
        int stable = 0;
        // Stops once the texts are unchanged and non-empty for 15 rounds (1.5 s); gives up after
        // 150 rounds (15 s).
        for (int i = 0; i < 150 && stable < 15; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
            List<String> now = Screens.texts(activity.getWindow().getDecorView());
            // Any change, or an empty screen, restarts the count.
            stable = now.equals(texts) && !now.isEmpty() ? stable + 1 : 0;
            texts = now;
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println(text);
        }
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out view: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + picture.getAbsolutePath());
    }
}
