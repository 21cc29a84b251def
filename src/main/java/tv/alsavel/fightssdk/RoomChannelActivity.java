/*
 * Ties the shared room connection to the activity's visibility: resuming registers this activity
 * for room messages and connects, pausing disconnects.
 */
package tv.alsavel.fightssdk;

import android.support.v7.app.AppCompatActivity;

public abstract class RoomChannelActivity extends AppCompatActivity implements IRoomCallback {

    @Override
    protected void onPause() {
        super.onPause();
        RoomChannel.getInstance().disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated resumes register this activity once, since duplicate callbacks are skipped;
        // connect does nothing while already connected or connecting.
        RoomChannel.getInstance().addRoomCallback(this).connect(this);
    }
}
