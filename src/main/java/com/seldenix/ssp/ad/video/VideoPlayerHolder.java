package com.seldenix.ssp.ad.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.TextView;

public class VideoPlayerHolder {
    // 剩余播放时间
    public TextView timeView;
    public MediaPlayer mediaPlayer;
    // 每秒刷新剩余时间的 CountdownHandler
    public Handler timeHandler;
}
