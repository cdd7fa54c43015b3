package com.seldenix.ssp.ad.countdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.seldenix.ssp.ad.video.VideoPlayerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownHandlerTest {

    @Test
    public void writesTheRemainingTimeEverySecondUntil0000() throws Exception {
        // The clip lasts 65 s, so the countdown shows 65 s minus the played time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("ad.mp4");
        mediaPlayer.prepare();
        mediaPlayer.start();
        VideoPlayerHolder player = new VideoPlayerHolder();
        player.mediaPlayer = mediaPlayer;
        player.timeView = new TextView(RuntimeEnvironment.getApplication());
        player.timeHandler = new CountdownHandler(player, Looper.getMainLooper());

        // Let half a second play first: 64.5 s remain, and the whole-second display drops the
        // half, giving 01:04.
        idle(500);
        player.timeHandler.sendEmptyMessage(0);
        idle(0);
        assertEquals("01:04", player.timeView.getText().toString());
        idle(1000);
        assertEquals("01:03", player.timeView.getText().toString());

        // While paused, the player position stands still, so five seconds later the text still
        // reads 01:03.
        mediaPlayer.pause();
        idle(5000);
        assertEquals("01:03", player.timeView.getText().toString());
        mediaPlayer.start();
        idle(1000);
        assertEquals("01:02", player.timeView.getText().toString());
        // Played time is now 0.5 + 1 + 1 + 62 = 64.5 s, with the paused 5 s not counted. The last
        // 0.5 s shows as 00:00.
        idle(62_000);
        assertEquals("00:00", player.timeView.getText().toString());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
