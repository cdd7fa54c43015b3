/*
 * Builds a set of download buttons drawn as progress bars and keeps their fill and labels in step
 * with one shared progress value. The constructor starts a background handler thread and picks a
 * text size and proportions from size and style. buildHorizontalBar then creates the horizontal,
 * spinner, wrapper and root layouts. Progress updates and pause or resume requests arrive as
 * messages on the handler thread, which changes state under lock and posts every view change to
 * the main thread. Each tap reports the state current at that moment.
 */
package com.seldenix.ssp.ad.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.util.AppHolder;
import com.seldenix.ssp.ad.util.Constants;

/**
 * Builds progress bar views and updates them from a background handler, whose thread ends when the last of
 * the views leaves the window and starts again when one comes back.
 */
public class ProgressView implements View.OnAttachStateChangeListener {
  /**
   * Written on the handler thread and read inside runnables on the main thread. Because it is
   * volatile, a runnable sees the latest value rather than the one current when it was posted.
   */
  public volatile int progress;
  /**
   * Touched only from main-thread runnables; when a value repeats, the redraw is skipped.
   */
  public int lastProgress;
  // UI component
  public FrameLayout rootLayout;
  public ProgressBar rootBar;
  public TextView rootText;

  public Context context;
  public FrameLayout wrapperLayout;
  public ProgressBar wrapperBar;
  public TextView wrapperText;

  public FrameLayout horizontalLayout;
  public ProgressBar horizontalBar;
  public TextView horizontalText;
  public FrameLayout spinnerLayout;
  public HandlerThread thread;
  public Handler handler;
  public ProgressListener progressListener;
  public ClickListener callback;
  public String startText = "立即下载";
  public String doneText = "立即安装";
  public String defaultText = "查看详情";
  public String finalText = "继续下载";
  /**
   * Selects proportions and labels in the constructor. Any value other than 1 to 5 builds no views
   * at all.
   */
  public int style = 0;

  public int textSize;

  /**
   * Button phase: the mode after building, 2 while progress arrives, 3 after a pause request, and
   * 4 once progress reaches 100 or -100. The handler thread reads and writes it under lock.
   */
  public int state = 0;
  /**
   * Initial phase, copied into state. 1 is the only value that installs progressListener, and 4
   * starts with the done label.
   */
  public int mode = 0;
  public float size = 0;
  /**
   * Counts attachments across all four layouts, since each one registers this listener.
   */
  public int attachedViews = 0;
  public final Object lock = new Object();

  /**
   * Styles 1 and 2 scale width, height and corner radius from size; styles 3 to 5 make the bar as
   * wide as size. Example: style 1 with size 200 gives a 42 x 12 dp bar with 6 dp corners and 9 sp
   * text.
   */
  public ProgressView(
          Context context, float size, int style, int mode, ClickListener callback) {
    this.thread = null;
    this.state = 0;
    this.progressListener = null;
    this.handler = null;
    this.textSize = 11;
    this.context = context;
    this.size = size;
    this.style = style;
    this.mode = mode;
    this.callback = callback;
    // Runs before any view exists, so handler is ready by the time mode 1 wires progressListener
    // to it.
    initHandler();
    // A size above 300 keeps the default of 11. The fixed sizes set by styles 3 to 5 replace
    // whichever value is chosen here.
    if (size <= 180) {
      textSize = 8;
    } else if (size <= 240) {
      textSize = 9;
    } else if (size <= 300) {
      textSize = 10;
    }
    switch (this.style) {
      case 1:
        {
          buildHorizontalBar((float) (0.21 * size), (float) (0.06 * size), (float) (size * 0.03));
          break;
        }
      case 2:
        {
          // Styles 2 and 4 swap in the shorter label set before buildHorizontalBar reads these
          // fields.
          this.startText = "下载";
          this.doneText = "安装";
          this.defaultText = "详情";
          this.finalText = "继续";
          buildHorizontalBar((float) (0.14 * size), (float) (0.05 * size), (float) (size * 0.025));
          break;
        }
      case 3:
        {
          this.textSize = 16;
          buildHorizontalBar(size, (float) (0.13 * size), (float) (size * 0.017));
          break;
        }
      case 4:
        {
          this.startText = "下载";
          this.doneText = "安装";
          this.defaultText = "详情";
          this.finalText = "继续";
          this.textSize = 14;
          buildHorizontalBar(size, (float) (0.54 * size), (float) (size * 0.077));
          break;
        }
      case 5:
        {
          this.textSize = 16;
          buildHorizontalBar(size, (float) (0.2 * size), (float) (size * 0.022));
          break;
        }
      default:
        break;
    }
  }

  /**
   * Takes w, h and r in dp. Builds the horizontal bar, then the spinner, wrapper and root layouts,
   * and finally registers this as attach listener on all four. A null context builds nothing.
   */
  public void buildHorizontalBar(float w, float h, float r) {
    if (this.context == null) {
      return;
    }
    this.horizontalLayout = new FrameLayout(this.context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(w), dpToPx(h));
    params.gravity = Gravity.CENTER;
    this.horizontalLayout.setLayoutParams(params);
    applyBackground(this.horizontalLayout, r, "");

    this.horizontalBar =
            new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
    FrameLayout.LayoutParams params1 =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(h));
    params1.gravity = Gravity.CENTER;
    this.horizontalBar.setLayoutParams(params1);
    float radius = dpToPx(r);
    float[] roundedCorners =
            new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
    // Progress bar
    ShapeDrawable progressTrackBar =
            new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
    progressTrackBar.getPaint().setColor(Color.parseColor("#BBDEFB"));

    // Progress Color
    GradientDrawable fillDrawable = new GradientDrawable();
    fillDrawable.setColor(Color.parseColor("#1E88E5"));
    fillDrawable.setCornerRadius(radius);
    // Clips the light track from its right edge. The ProgressBar sets the level on the whole
    // LayerDrawable, and the plain fill ignores that level. As a result, the track covers the
    // right part and the blue fill layer underneath shows on the left.
    Drawable progressBarColor = new ClipDrawable(progressTrackBar, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
    // Create the progress bar
    Drawable[] layers = new Drawable[] { fillDrawable, progressBarColor };
    LayerDrawable progressBar = new LayerDrawable(layers);
    this.horizontalBar.setProgressDrawable(progressBar);
    this.horizontalText = new TextView(this.context);
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params2.gravity = Gravity.CENTER;
    this.horizontalText.setTextSize(this.textSize);
    this.horizontalText.setTextColor(Color.parseColor("#FFFFFF"));
    switch (this.mode) {
      case 1:
        this.horizontalText.setText(this.startText);
        // Only mode 1 gets a listener; it feeds percentages into the handler as code 1 messages.
        this.progressListener = this::sendProgressMessage;
        break;
      case 4:
        this.horizontalText.setText(this.doneText);
        break;
      case 5:
        this.horizontalText.setText(this.defaultText);
        break;
      default:
        this.horizontalText.setText(this.defaultText);
        break;
    }
    // The wrapper and root layouts built below read state for their first label, so it must be set
    // first.
    this.state = this.mode;
    this.horizontalText.setGravity(Gravity.CENTER);
    this.horizontalLayout.addView(this.horizontalBar);
    this.horizontalLayout.addView(this.horizontalText, params2);
    // Reads state at tap time and passes false, meaning the tap did not come from the wrapper.
    this.horizontalBar.setOnClickListener(
            view -> {
              if (this.callback != null) {
                this.callback.onTap(this.state, false);
              }
            });

    // The spinner uses fixed proportions of size whatever the style, and its label never changes.
    float spinnerWidth = (float) (0.22 * size);
    float spinnerHeight = (float) (0.06 * size);
    float spinnerRadius = (float) (size * 0.03);
    if (this.context != null) {
      this.spinnerLayout = new FrameLayout(this.context);
      FrameLayout.LayoutParams params3 =
              new FrameLayout.LayoutParams(dpToPx(spinnerWidth), dpToPx(spinnerHeight));
      params3.gravity = Gravity.CENTER;
      this.spinnerLayout.setLayoutParams(params3);
      applyBackground(this.spinnerLayout, spinnerRadius, "");
      TextView spinnerText = new TextView(this.context);
      FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params4.gravity = Gravity.CENTER;
      spinnerText.setText("查看详情");
      spinnerText.setTextSize(this.textSize);
      spinnerText.setTextColor(Color.parseColor("#FFFFFF"));
      this.spinnerLayout.addView(spinnerText, params4);
    }
    buildWrapperLayout();
    buildRootLayout();
    // All four are non-null here, because the context check at the top would have returned early
    // otherwise.
    for (View layout : new View[] {horizontalLayout, spinnerLayout, wrapperLayout, rootLayout}) {
      layout.addOnAttachStateChangeListener(this);
    }
  }

  /**
   * Creates a thread only when none is held, starts it, and binds a new handler to its looper. It
   * must only run while thread is null or not yet started, since a Thread can be started only
   * once.
   */
  public final void initHandler() {
    if (this.thread == null) {
      this.thread = new HandlerThread("");
    }
    this.thread.start();
    // getLooper blocks until the new thread has prepared its looper, and returns null only if that
    // thread is not alive.
    Looper looper = this.thread.getLooper();
    if (looper == null) {
      return;
    }
    this.handler =
            new Handler(looper) {
              @Override
              public void handleMessage(Message msg) {
                synchronized (lock) {
                  // Message codes: 1 carries a progress percentage in obj, 2 asks to pause, and 3
                  // asks to resume.
                  switch (msg.what) {
                    case 1: // progress update
                      // A paused button ignores progress until a resume sets state back to 2. A
                      // finished button ignores it from then on.
                      if (state == 3 || state == 4) {
                        break;
                      }
                      progress = (int) msg.obj;
                      state = 2;
                      AppHolder.instance
                              .mainHandler.post(
                                      () -> {
                                        if (progress != lastProgress) {
                                          lastProgress = progress;
                                          // Example: progress 30 sets the bar to 70, so the track
                                          // covers the right 70% and the fill shows the left 30%.
                                          horizontalBar.setProgress(100 - progress);
                                          horizontalText.setText(progress + "");
                                          wrapperBar.setProgress(100 - progress);
                                          wrapperText.setText(progress + "");
                                          rootBar.setProgress(100 - progress);
                                          rootText.setText(progress + "");
                                          // Either 100 or -100 counts as complete. The label
                                          // becomes the install text, and state 4 blocks any later
                                          // progress messages.
                                          if (progress == 100 || progress == -100) {
                                            horizontalText.setText(doneText);
                                            wrapperText.setText("立即安装");
                                            rootText.setText("立即安装");
                                            // This runs on the main thread, so it takes lock
                                            // itself to avoid racing the handler thread's reads.
                                            synchronized (lock) {
                                              state = 4;
                                            }
                                          }
                                        }
                                      });
                      break;
                    case 2:
                      // Pausing applies only while downloading. The labels change on the main
                      // thread, while state is set here under lock.
                      if (state == 2) {
                        AppHolder.instance
                                .mainHandler.post(
                                        () -> {
                                          horizontalText.setText(finalText);
                                          wrapperText.setText("继续下载");
                                          rootText.setText("继续下载");
                                        });
                        state = 3;
                      }
                      break;
                    case 3:
                      // Resume applies only to a paused button. It changes state alone and leaves
                      // the paused label until a progress update with a new value rewrites it.
                      if (state == 3) {
                        state = 2;
                      }
                      break;
                  }
                }
              }
            };
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    // The first attachment after the thread was cleared starts a fresh thread and handler.
    if (attachedViews++ == 0 && this.thread == null) {
      initHandler();
    }
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    // quitSafely handles only messages already due. Until the next attach, messages sent to the
    // old handler are dropped.
    if (--attachedViews == 0 && this.thread != null) {
      this.thread.quitSafely();
      this.thread = null;
    }
  }

  /**
   * Builds the full-size root variant, which fills its parent, uses an 8 dp corner radius and 20
   * sp text, and takes its first label from state.
   */
  public final void buildRootLayout() {
    if (this.context == null) {
      return;
    }
    this.rootLayout = new FrameLayout(this.context);
    FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    this.rootLayout.setLayoutParams(params);
    applyBackground(this.rootLayout, 8f, "");
    this.rootBar =
            new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
    FrameLayout.LayoutParams params1 =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params1.gravity = Gravity.CENTER;
    this.rootBar.setLayoutParams(params1);
    float radius = dpToPx(8f);
    float[] roundedCorners =
            new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
    // Progress bar
    ShapeDrawable progressTrackBar =
            new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
    progressTrackBar.getPaint().setColor(Color.parseColor("#BBDEFB"));

    // Progress Color
    GradientDrawable fillDrawable = new GradientDrawable();
    fillDrawable.setColor(Color.parseColor("#1E88E5"));
    fillDrawable.setCornerRadius(radius);
    Drawable progressBarColor = new ClipDrawable(progressTrackBar, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
    // Create the progress bar
    Drawable[] layers = new Drawable[] { fillDrawable, progressBarColor };
    LayerDrawable progressBar = new LayerDrawable(layers);
    this.rootBar.setProgressDrawable(progressBar);
    this.rootText = new TextView(this.context);
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params2.gravity = Gravity.CENTER;
    this.rootText.setTextSize(20f);
    this.rootText.setTextColor(Color.parseColor("#FFFFFF"));
    // Uses fixed labels rather than the style's text fields: state 1 shows the download text, 4
    // the install text, and anything else the details text.
    switch (this.state) {
      case 1:
        this.rootText.setText("立即下载");
        break;
      case 4:
        this.rootText.setText("立即安装");
        break;
      default:
        this.rootText.setText("查看详情");
        break;
    }
    this.rootLayout.addView(this.rootBar);
    this.rootLayout.addView(this.rootText, params2);
    this.rootBar.setOnClickListener(
            view -> {
              if (this.callback != null) {
                this.callback.onTap(this.state, false);
              }
            });
  }

  /**
   * Boxes the percent into a code 1 message. When there is no handler, the value is dropped.
   */
  private void sendProgressMessage(int percent) {
    Integer progress = percent;
    if (this.handler != null) {
      Message msg = this.handler.obtainMessage();
      msg.what = 1;

      if (progress != null) {
        msg.obj = progress;
      }
      this.handler.sendMessage(msg);
    }
  }

  /**
   * Builds the wrapper variant, laid out exactly like the root one; it differs only in reporting
   * true on tap.
   */
  public final void buildWrapperLayout() {
    if (this.context == null) {
      return;
    }
    this.wrapperLayout = new FrameLayout(this.context);
    FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    this.wrapperLayout.setLayoutParams(params);
    applyBackground(this.wrapperLayout, 8f, "");
    this.wrapperBar =
            new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
    FrameLayout.LayoutParams params1 =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params1.gravity = Gravity.CENTER;
    this.wrapperBar.setLayoutParams(params1);
    float radius = dpToPx(8f);
    float[] roundedCorners =
            new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
    // Progress bar
    ShapeDrawable progressTrackBar =
            new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
    progressTrackBar.getPaint().setColor(Color.parseColor("#BBDEFB"));

    // Progress Color
    GradientDrawable fillDrawable = new GradientDrawable();
    fillDrawable.setColor(Color.parseColor("#1E88E5"));
    fillDrawable.setCornerRadius(radius);
    Drawable progressBarColor = new ClipDrawable(progressTrackBar, Gravity.RIGHT, ClipDrawable.HORIZONTAL);
    // Create the progress bar
    Drawable[] layers = new Drawable[] { fillDrawable, progressBarColor };
    LayerDrawable progressBar = new LayerDrawable(layers);
    this.wrapperBar.setProgressDrawable(progressBar);
    this.wrapperText = new TextView(this.context);
    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params2.gravity = Gravity.CENTER;
    this.wrapperText.setTextSize(20f);
    this.wrapperText.setTextColor(Color.parseColor("#FFFFFF"));
    switch (this.state) {
      case 1:
        this.wrapperText.setText("立即下载");
        break;
      case 4:
        this.wrapperText.setText("立即安装");
        break;
      default:
        this.wrapperText.setText("查看详情");
        break;
    }
    this.wrapperLayout.addView(this.wrapperBar);
    this.wrapperLayout.addView(this.wrapperText, params2);
    this.wrapperBar.setOnClickListener(
            view -> {
              if (this.callback != null) {
                this.callback.onTap(this.state, true);
              }
            });
  }

  /**
   * Rounds the view's background corners by radius dp, and an empty color sets no fill. Each call
   * in this class passes an empty string, so only the corners apply.
   */
  public final void applyBackground(View view, float radius, String color) {
    GradientDrawable shape = new GradientDrawable();
    if (!color.isEmpty()) {
      shape.setColor(Color.parseColor(color));
    }
    shape.setShape(GradientDrawable.RECTANGLE);
    shape.setCornerRadius(dpToPx(radius));
    view.setBackground(shape);
  }

  /**
   * Example: 42 dp at density 2.625 is 110.25 + 0.5, truncated to 110.
   */
  public final int dpToPx(float dp) {
    Context context = this.context;
    if (context == null) {
      int ignored = Constants.HUNDRED;
    } else {
      dp = dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
    return (int) dp;
  }

  /**
   * true queues a pause message (code 2) and false a resume message (code 3). The handler applies
   * them only from states 2 and 3 respectively.
   */
  public void sendStateMessage(boolean isClose) {
    if (isClose) {
      if (this.handler != null) {
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        this.handler.sendMessage(msg);
      }
    } else {
      if (this.handler != null) {
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        this.handler.sendMessage(msg);
      }
    }
  }

  public interface ProgressListener {
    void onProgress(int percent);
  }

  /**
   * Called on the main thread with the state at tap time; isWrapper is true only for the wrapper
   * layout's bar.
   */
  public interface ClickListener {
    void onTap(int state, boolean isWrapper);
  }
}
