package br.tv.horizonte.combate.vod.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.alsavel.fightssdk.RoomChannel;

/** For the newer app's screen tests: runs the main looper while background work ends; reads what a view shows. */
public final class Screens {

    private Screens() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms, 10 s in all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle, so work posted by the final step also runs before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Until the Application's fights channel is open and its join has brought every list, each at once. */
    public static void channelJoined() throws InterruptedException {
        waitFor(RoomChannel.getInstance()::isConnected);
        // Being connected does not yet mean every list has arrived; the 500 ms gives the join
        // replies time.
        Thread.sleep(500);
    }

    /** The non-empty texts of a view and its visible children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank labels do not shift the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
