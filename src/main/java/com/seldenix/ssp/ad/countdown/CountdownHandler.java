/*
 * Shows a video's remaining play time as MM:SS and refreshes it about once a second by posting
 * message 0 to the holder's timeHandler after each run. Each run reads the holder's mediaPlayer
 * and timeView. A paused player keeps the loop going without changing the text. The loop starts
 * only once some other code sends the first message.
 */
package com.seldenix.ssp.ad.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seldenix.ssp.ad.video.VideoPlayerHolder;

/**
 * 每秒刷新一次视频剩余播放时间
 */
public class CountdownHandler extends Handler {
    public final VideoPlayerHolder player;

    public CountdownHandler(VideoPlayerHolder player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            // A null view or player ends the loop, because no message is posted again.
            if (player.timeView == null) {
                return;
            }
            if (player.mediaPlayer == null) {
                return;
            }
            if (player.mediaPlayer != null) {
                // While paused, the handler only schedules the next check, so the countdown picks
                // up again when playback resumes.
                if (!player.mediaPlayer.isPlaying()) {
                    player.timeHandler.sendEmptyMessageDelayed(0, 1000);
                    return;
                }
            }
            // The remaining milliseconds are truncated to whole seconds, so 125900 ms left gives
            // 125.
            int sectotal = (int) ((player.mediaPlayer.getDuration() - player.mediaPlayer.getCurrentPosition()) * 0.001);
            // At or past the end, the text stays at 00:00 and polling continues.
            if (sectotal <= 0) {
                player.timeView.setText("00:00");
                player.timeHandler.sendEmptyMessageDelayed(0, 1000);
                return;
            }
            // For example, 125 s becomes 2 minutes and 5 seconds, shown as 02:05. Minutes above 99
            // print every digit.
            int mintues = sectotal / 60;
            int seconds = sectotal % 60;
            String mintuesMsg = mintues < 10 ? "0" + mintues : mintues + "";
            String secondsMsg = seconds < 10 ? "0" + seconds : seconds + "";
            player.timeView.setText(mintuesMsg + ":" + secondsMsg);
            // An exception thrown before this line is swallowed below, and the loop stops because
            // nothing is posted again.
            player.timeHandler.sendEmptyMessageDelayed(0, 1000);
        } catch (Exception e) { e.getMessage(); }
    }
}
