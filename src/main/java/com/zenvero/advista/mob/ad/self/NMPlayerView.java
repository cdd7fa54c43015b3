/*
 * Plays one video URL on a TextureView through a MediaPlayer and reports each stage to a
 * NativeVideoViewListener. The constructor inflates the layout, builds the player with its
 * prepared, completion and error callbacks, and waits for the texture's surface. When the surface
 * arrives the source is set and prepared asynchronously. Once prepared, the video is fitted to the
 * view, given full volume and started, and a one-second progress task is posted. The position,
 * progress and duration fields are shared by that task and the getters. After destroy the player
 * field is null, so the playback controls do nothing.
 */
package com.zenvero.advista.mob.ad.self;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvero.advista.R;
import com.zenvero.advista.log.LogUtils;

public class NMPlayerView extends ConstraintLayout {

    public final String videoUrl;
    public MediaPlayer mediaPlayer;
    public NativeVideoViewListener listener;
    public TextureView textureView;
    /**
     * Last playback position in milliseconds, refreshed by each progress tick and by
     * getVideoCurrentPosition.
     */
    public long position;
    /**
     * Percentage of the video played, from 0 to 100, written only by the progress task.
     */
    public int progress;
    /**
     * Stays 0 until the player is prepared.
     */
    public long duration;
    /**
     * The single pending progress chain; each start cancels the previous one before posting a new
     * one, so ticks never run twice in parallel.
     */
    public Runnable progressTask;
    /**
     * Built from the TextureView's SurfaceTexture and released when that texture is destroyed.
     */
    public Surface surface;

    public NMPlayerView(Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
        try {
            LayoutInflater.from(getContext()).inflate(R.layout.nm_player_view, this, true);
            textureView = findViewById(R.id.video_view);
            // These callbacks fire once the view is attached and its texture exists, which is
            // after this constructor has created the player below.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    try {
                        // setDataSource needs an idle player; the reset in
                        // onSurfaceTextureDestroyed returns the player to idle so a recreated
                        // surface can run this again.
                        mediaPlayer.setDataSource(videoUrl);
                        surface = new Surface(surfaceTexture);
                        mediaPlayer.setSurface(surface);
                        // Returns at once; onPrepared below continues the start-up when loading
                        // ends.
                        mediaPlayer.prepareAsync();
                        if (listener != null) {
                            listener.onVideoLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            // -1 marks a failure during setup rather than a MediaPlayer error
                            // code.
                            listener.onVideoError(-1);
                        }
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        if (listener != null) {
                            listener.onVideoReady();
                        }
                        NMPlayerView.this.mediaPlayer = player;
                        duration = player.getDuration();
                        // Video width and height are only known after prepare, so fitting has to
                        // wait until now.
                        fitVideoToView(NMPlayerView.this);
                        setVideoMute(true);
                        mediaPlayer.start();
                        if (listener != null) {
                            listener.onVideoStart();
                        }

                        // Drops any chain left from an earlier prepare so only one progress loop
                        // runs.
                        if (progressTask != null) {
                            removeCallbacks(progressTask);
                        }
                        progressTask = new Runnable() {
                            @Override
                            public void run() {
                                MediaPlayer mp = mediaPlayer;
                                if (mp == null) {
                                    return;
                                }
                                try {
                                    position = mp.getCurrentPosition();
                                    // For example, position 7500 and duration 30000 give 7500 /
                                    // 30000 * 100 = 25.
                                    progress = (int) (position / (float) duration * 100);
                                    if (listener != null) {
                                        listener.onVideoProgress(progress);
                                    }
                                    // Reschedules only while playing, so a pause, stop or
                                    // completion ends the chain on its next tick.
                                    if (mediaPlayer.isPlaying()) {
                                        postDelayed(this, 1000);
                                    }
                                } catch (Exception e) {
                                    LogUtils.reportErrorAsync("NMPlayerView", e);
                                }
                            }
                        };
                        // The first report comes one second after start, not at once.
                        postDelayed(progressTask, 1000);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (listener != null) {
                            // The listener hears of completion before the player is paused.
                            listener.onVideoCompleted();
                        }
                        NMPlayerView.this.mediaPlayer = mediaPlayer;
                        mediaPlayer.pause();
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (listener != null) {
                            listener.onVideoError(what);
                        }
                        // Returning false makes MediaPlayer also call the completion listener, so
                        // onVideoCompleted follows an error.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // A failure here is only logged; the view remains, possibly without a player or
            // surface listener.
            LogUtils.reportErrorAsync("NMPlayerView", e);
        }
    }

    // Scales the video to fit inside the view, keeping its aspect ratio, and centres it.
    public static void fitVideoToView(NMPlayerView nmPlayerView) {
        // TextureView stretches the video to fill the view, so the first preScale undoes that
        // stretch and the second applies one uniform scale, the smaller of the two ratios, before
        // centring. For a 1080x1920 view and 1920x1080 video, scaleWidth is 0.5625 and scaleHeight
        // about 1.78, so the else branch scales by 0.5625, the video becomes 607.5 pixels high,
        // and dy = (1920 - 607.5) / 2 = 656.25.
        try {
            Matrix matrix = new Matrix();
            float viewWidth = nmPlayerView.textureView.getWidth();
            float viewHeight = nmPlayerView.textureView.getHeight();
            float videoWidth = nmPlayerView.mediaPlayer.getVideoWidth();
            float videoHeight = nmPlayerView.mediaPlayer.getVideoHeight();

            float scaleWidth = viewWidth / videoWidth;
            float scaleHeight = viewHeight / videoHeight;

            matrix.preScale(videoWidth / viewWidth, videoHeight / viewHeight);
            if (scaleWidth >= scaleHeight) {
                matrix.preScale(scaleHeight, scaleHeight);
                float dx = (viewWidth - videoWidth * scaleHeight) / 2;
                matrix.postTranslate(dx, 0);
            } else {
                matrix.preScale(scaleWidth, scaleWidth);
                float dy = (viewHeight - videoHeight * scaleWidth) / 2;
                matrix.postTranslate(0, dy);
            }
            nmPlayerView.textureView.setTransform(matrix);
            // postInvalidate asks for a redraw with the new transform and may be called from any
            // thread.
            nmPlayerView.textureView.postInvalidate();
        } catch (Exception e) {
            LogUtils.reportErrorAsync("NMPlayerView", e);
        }
    }

    public void destroy() {
        try {
            // The progress chain is cancelled before the player is released so no queued tick
            // reads a released player.
            if (progressTask != null) {
                removeCallbacks(progressTask);
                progressTask = null;
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // Nulling the field turns every later playback call into a no-op.
                mediaPlayer = null;
            }
            // Clearing the listener stops any further callbacks from reaching the caller.
            listener = null;
        } catch (Exception e) {
            LogUtils.reportErrorAsync("NMPlayerView", e);
        }
    }

    public long getVideoCurrentPosition() {
        // Reads the live position while a player exists; otherwise returns the last cached value.
        if (mediaPlayer != null) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    public long getVideoDuration() {
        return duration;
    }

    /**
     * Returns the value from the last progress tick, up to a second old.
     */
    public int getVideoProgress() {
        return progress;
    }

    public void pauseVideo() {
        // Only acts while playing, so repeated calls report onVideoPause once; the progress chain
        // then ends on its next tick.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resumeVideo() {
        // Same restart as startVideo, but it reports onVideoResume and lets exceptions reach the
        // caller.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (progressTask != null) {
                removeCallbacks(progressTask);
            }
            progressTask = new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp = mediaPlayer;
                    if (mp == null) {
                        return;
                    }
                    try {
                        position = mp.getCurrentPosition();
                        progress = (int) (position / (float) duration * 100);
                        if (listener != null) {
                            listener.onVideoProgress(progress);
                        }
                        if (mediaPlayer.isPlaying()) {
                            postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        LogUtils.reportErrorAsync("NMPlayerView", e);
                    }
                }
            };
            postDelayed(progressTask, 1000);
            if (listener != null) {
                listener.onVideoResume();
            }
        }
    }

    // Full volume when the flag is true, silent otherwise.
    public void setVideoMute(boolean flag) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(
                    flag ? 1.0f : 0.0f,
                    flag ? 1.0f : 0.0f);
        }
    }

    public void setVideoViewListener(NativeVideoViewListener listener) {
        this.listener = listener;
    }

    public void show(ViewGroup adsContainerView) {
        // addView throws if this view already has a parent, so it must be detached before being
        // shown again.
        adsContainerView.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void startVideo() {
        try {
            // Only acts when a player exists and is not playing; exceptions are logged and
            // reported as onVideoError(-1).
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (progressTask != null) {
                    removeCallbacks(progressTask);
                }
                progressTask = new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer mp = mediaPlayer;
                        if (mp == null) {
                            return;
                        }
                        try {
                            position = mp.getCurrentPosition();
                            progress = (int) (position / (float) duration * 100);
                            if (listener != null) {
                                listener.onVideoProgress(progress);
                            }
                            if (mediaPlayer.isPlaying()) {
                                postDelayed(this, 1000);
                            }
                        } catch (Exception e) {
                            LogUtils.reportErrorAsync("NMPlayerView", e);
                        }
                    }
                };
                postDelayed(progressTask, 1000);
                if (listener != null) {
                    listener.onVideoStart();
                }
            }
        } catch (Exception e) {
            LogUtils.reportErrorAsync("NMPlayerView", e);
            e.printStackTrace();
            if (listener != null) {
                listener.onVideoError(-1);
            }
        }
    }

    public void stopVideo() {
        // stop leaves the MediaPlayer in its Stopped state, from which it must be prepared again
        // before start.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if (listener != null) {
                listener.onVideoStop();
            }
        }
    }
}
