/*
 * A draggable watermark overlay, built as a RelativeLayout from an inflated layout: a title bar
 * stamped with the creation time, a box of label/value rows generated from option data, an
 * optional logo and a separate bottom unit row. Touch handling moves the view directly with
 * layout() on each move, clamped to the screen. On release, a press shorter than 100 ms fires the
 * stored click listener, and the new position is saved as layout margins. Nested strategy classes
 * clamp, bounce or fling the view's translation inside a container whose size is held in static
 * fields. Those static fields are shared by every instance, and detaching any instance zeroes
 * them.
 */
package com.wh.watermarkphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.VelocityTrackerCompat;

import com.nineoldandroids.view.ViewHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WatermarkTopView extends RelativeLayout {
    /**
     * Static, so one size is shared by all instances and read by the static nested strategies to
     * bound translations. When destroyWaterMask sets both to 0, isNotInitContainer turns true and
     * onDraw stops drawing for every instance.
     */
    private static int containerWidth = 200;
    private static int containerHeight = 200;
    /**
     * Pointer id whose velocity FlingLayoutView reads from the tracker after release.
     */
    private int mActivePointerId;
    /**
     * Strategy chosen once in initView from layoutMode; it holds its own translation and overshoot
     * state.
     */
    private ILayoutView mILayoutView = null;
    private VelocityTracker mVelocityTracker;
    /**
     * Half the platform touch slop; isInContainer treats moves at or below it on both axes as no
     * movement.
     */
    private int scaledTouchSlop;
    /**
     * Read only in initView, so the strategy is fixed at construction; the default is the fling
     * strategy.
     */
    private int layoutMode = LAYOUT_IMPL_FLING;
    private Scroller mScroller;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Mode values understood by getILayoutViewByMode; any other value falls back to FixLayoutView.
     */
    public static final int LAYOUT_IMPL_FIXED = 0;
    public static final int LAYOUT_IMPL_SCROLL = 1;
    public static final int LAYOUT_IMPL_FLING = 2;


    /**
     * setMarkParams casts this view's background to GradientDrawable, so the inflated layout must
     * give it that kind of background.
     */
    public LinearLayout titleLayout;
    private TextView titleTxt;
    private TextView timeTxt;
    private RelativeLayout markTopViewLayout;
    private ImageView markLogo;
    private LinearLayout markConstructUnitLayout;
    private TextView markConstructUnitTitle;
    private TextView markConstructUnitValue;

    /**
     * Parent of the generated option rows; setMarkParams empties it before each rebuild.
     */
    private RelativeLayout contentBoxLayout;

    private List<MarkModel> markList;

    /**
     * Kept here instead of being passed to super, so View's built-in click handling never sees it;
     * onTouchEvent calls it itself on a short press.
     */
    public View.OnClickListener onClickListener;


    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Overrides storage only; because onTouchEvent consumes every event, this field is the only
     * route to a click callback.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public WatermarkTopView(Context context) {
        super(context);
        initView(context);
    }

    public WatermarkTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WatermarkTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * mScroller must exist before getILayoutViewByMode runs, because the scroll and fling
     * strategies capture it in their constructors. The time text is formatted once, at
     * construction, and is not refreshed afterwards.
     */
    private void initView(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mScroller = new Scroller(getContext());
        scaledTouchSlop = configuration.getScaledTouchSlop() / 2;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mILayoutView = getILayoutViewByMode(layoutMode);
        // ViewGroups skip onDraw by default; this makes the onDraw override run.
        setWillNotDraw(false);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusableInTouchMode(true);
        setFocusable(true);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true the returned view is this layout itself, so each findViewById
        // below searches the inflated children.
        View view = layoutInflater.inflate(R.layout.watermark_top_view, this, true);
        titleLayout = view.findViewById(R.id.mark_title);
        titleTxt = view.findViewById(R.id.mark_title_txt);
        timeTxt = view.findViewById(R.id.mark_title_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String timeStr = formatter.format(date);
        timeTxt.setText(timeStr);

        markTopViewLayout = view.findViewById(R.id.markTopView);
        contentBoxLayout = view.findViewById(R.id.content_box);
        markLogo = view.findViewById(R.id.mark_logo);
        markConstructUnitLayout = view.findViewById(R.id.mark_construct_unit);
        // Stays hidden until setMarkParams meets an option with code 99 whose show flag is set.
        markConstructUnitLayout.setVisibility(GONE);
        markConstructUnitTitle = view.findViewById(R.id.mark_construct_unit_title);
        markConstructUnitValue = view.findViewById(R.id.mark_construct_unit_value);
    }


    /**
     * True once destroyWaterMask has run on any instance, since the size fields are static.
     */
    private boolean isNotInitContainer() {
        return containerWidth == 0 || containerHeight == 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isNotInitContainer()) {
            // nothing is drawn once the container size has been reset
        } else {
            super.onDraw(canvas);
        }
    }

    public int getmMinimumVelocity() {
        return mMinimumVelocity;
    }

    public int getmMaximumVelocity() {
        return mMaximumVelocity;
    }

    /**
     * Set only on ACTION_DOWN. Event coordinates are relative to this view, and the view follows
     * the finger, so x - lastX stays the per-move delta. Example: down at x=50, finger moves 10 px
     * right, so the event reports 60 and dx is 10. After layout shifts the view, the finger is
     * back at 50 in view coordinates.
     */
    private int lastX = 0;
    private int lastY = 0;

    //按下时间
    long downTime;

    /**
     * Returns true for every action, so this view receives the whole gesture, including MOVE and
     * UP.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                int dx = x - lastX;
                int dy = y - lastY;
                // Candidate box: the current frame shifted by the delta, keeping width and height.
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;
                // Each clamp pins one edge and rebuilds the opposite one from the size. The checks
                // run in order, so for a view wider than the screen the right-edge check wins and
                // left becomes negative.
                if (left < 0) {
                    left = 0;
                    right = getWidth();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = getHeight();
                }
                // The bottom limit keeps 180 px of the screen height free. Example: screen height
                // 1920 and view height 300 with candidate bottom 1800: bottom becomes 1740 and top
                // becomes 1440.
                if (bottom > screenHeight - 180) {
                    bottom = screenHeight - 180;
                    top = bottom - getHeight();
                }
                //改变这个布局的位置
                layout(left, top, right, bottom);
                break;
            case MotionEvent.ACTION_UP:
                // Only elapsed time is checked, not distance, so a very fast short drag also
                // counts as a click.
                if (System.currentTimeMillis() - downTime < 100 && onClickListener != null) {
                    //如果按下到抬起时间小于100则认为是点击事件
                    onClickListener.onClick(this);
                }

                //解决控件归零问题
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // setMargins below sets the same left and top values again and also sets the right
                // and bottom margins to 0. The params are new FrameLayout params in WRAP_CONTENT
                // size, replacing whatever params the view had.
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                params.setMargins(getLeft(), getTop(), 0, 0);
                setLayoutParams(params);
                break;
        }
        return true;
    }

    /**
     * True only when the move exceeds the slop on at least one axis and the shared container size
     * is non-zero.
     */
    private boolean isInContainer(float dx, float dy) {
        return !(Math.abs(dx) <= scaledTouchSlop && Math.abs(dy) <= scaledTouchSlop) && containerWidth > 0 && containerHeight > 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super so the tracker is released and the shared size cleared while still
        // attached.
        destroyWaterMask();
        super.onDetachedFromWindow();
    }

    private void destroyWaterMask() {
        // The size reset below affects every instance because the fields are static;
        // postInvalidate then redraws with onDraw skipping its body.
        setVisibility(View.GONE);
        containerWidth = 0;
        containerHeight = 0;
        postInvalidate();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * getX/getY include translation, so this is the drawn position, not the layout position.
     */
    private Pair<Float, Float> fetchCurXY() {
        float curX = getX();
        float curY = getY();
        return new Pair<>(curX, curY);
    }

    /**
     * FlingLayoutView is an inner class, so it is created with this instance as its enclosing view
     * as well as its target.
     */
    private ILayoutView getILayoutViewByMode(int mode) {
        ILayoutView layoutView = new FixLayoutView();
        switch (mode) {
            case LAYOUT_IMPL_FIXED:
                layoutView = new FixLayoutView();
                break;
            case LAYOUT_IMPL_SCROLL:
                layoutView = new BoundLayoutView(mScroller);
                break;
            case LAYOUT_IMPL_FLING:
                layoutView = new FlingLayoutView(this, mScroller);
                break;
        }
        return layoutView;
    }

    public List<MarkModel> getMarkList() {
        return markList;
    }

    /**
     * Only entries whose code is MarkTitleName change the UI, and a later one overwrites an
     * earlier one. A null list throws NullPointerException in the loop.
     */
    public void setMarkList(List<MarkModel> markList) {
        this.markList = markList;
        for (MarkModel markModel : markList) {

            switch (markModel.code) {
                case MarkTitleName:
                    titleTxt.setText(markModel.value);
                    break;
            }

        }

    }

    /**
     * 设置水印
     */
    public void setMarkParams(MarkParamsModel markParams) {
        // Title and time share the title color. Color.parseColor throws IllegalArgumentException
        // on any string it cannot parse, leaving the view partly updated.
        titleTxt.setText(markParams.getMarkTitle());
        titleTxt.setTextColor(Color.parseColor(markParams.getTitleColor()));
        titleTxt.setTextSize(markParams.getTitleSize());
        timeTxt.setTextColor(Color.parseColor(markParams.getTitleColor()));
        timeTxt.setTextSize(markParams.getTimeSize());
        // The cast throws ClassCastException if the inflated background is not a GradientDrawable;
        // the same applies to the two casts below.
        GradientDrawable gradientDrawable = (GradientDrawable) titleLayout.getBackground();
        gradientDrawable.setColor(Color.parseColor(markParams.getTitleBackgroundColor()));

        GradientDrawable markTopViewBackground = (GradientDrawable) markTopViewLayout.getBackground();
        markTopViewBackground.setColor(Color.parseColor(markParams.getContentBackgroundColor()));

        GradientDrawable markConstructUnitBackground = (GradientDrawable) markConstructUnitLayout.getBackground();
        markConstructUnitBackground.setColor(Color.parseColor(markParams.getBottomContentColor()));

        // The logo is hidden and the rows removed first, so repeated calls replace the content.
        // The logo reappears only if an option with code 66 is present.
        markLogo.setVisibility(GONE);
        contentBoxLayout.removeAllViewsInLayout();

        List<MarkOptionModel> markOptionList = markParams.getOptions();
        // Counts only rows actually added, so hidden or special options leave no gaps in row ids.
        int optionIndex = 0;

        for (int i = 0; i < markOptionList.size(); i++) {
            MarkOptionModel markOptionModel = markOptionList.get(i);
            // Code 99 does not become a row; it fills the fixed bottom unit, which is shown or
            // hidden by its show flag.
            if (markOptionModel.getCode() == 99) {
                if (markOptionModel.getShow()) {
                    markConstructUnitLayout.setVisibility(VISIBLE);
                } else {
                    markConstructUnitLayout.setVisibility(GONE);
                }
                markConstructUnitTitle.setText(markOptionModel.getLabel() + ":");
                markConstructUnitValue.setText(markOptionModel.getContent());

                markConstructUnitTitle.setTextSize(markParams.getTitleFontSize());
                markConstructUnitValue.setTextSize(markParams.getValueFontSize());

                markConstructUnitTitle.setTextColor(Color.parseColor(markParams.getContentTitleColor()));
                markConstructUnitValue.setTextColor(Color.parseColor(markParams.getContentValueColor()));
            }

            //Logo 数据赋值
            if (markOptionModel.getCode() == 66) {
                markLogo.setVisibility(VISIBLE);
                if (markOptionModel.getMarkLogoPath() != null && !markOptionModel.getMarkLogoPath().isEmpty()) {
                    if (markOptionModel.getMarkLogoPath().startsWith("http")) {
                        setMarkLogoUrl(markOptionModel.getMarkLogoPath());
                    } else {
                        Bitmap bitmap = getPictureBitmap(markOptionModel);
                        markLogo.setImageBitmap(bitmap);
                    }
                }
            }

            // Row creation is skipped for hidden options and for the two special codes, after
            // their special handling above has run.
            if (!markOptionModel.getShow() || markOptionModel.getCode() == 99 || markOptionModel.getCode() == 66) {
                continue;
            }

            RelativeLayout rowLayout = new RelativeLayout(getContext());
            // Row ids run 11, 12, 13 and so on. Each row after the first is placed BELOW the
            // previous id. Example: the third added row has optionIndex 2, gets id 13 and is
            // placed below id 12.
            rowLayout.setId(optionIndex + 11);

            LayoutParams rowParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0, 5, 10, 0);

            if (optionIndex != 0) {
                rowParams.addRule(RelativeLayout.BELOW, optionIndex + 10);
            }
            // Tests i, the position in the full option list, so the extra bottom margin is applied
            // only if the last option is itself a shown, ordinary row.
            if (i == markOptionList.size() - 1) {
                rowParams.setMargins(0, 5, 10, 10);
            }
            //将布局的属性加入到当前布局中
            rowLayout.setLayoutParams(rowParams);
            contentBoxLayout.addView(rowLayout);

            LinearLayout contentLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.setLayoutParams(contentLayoutParams);
            rowLayout.addView(contentLayout);

            //标题
            TextView contentTitleView = new TextView(getContext());
            contentTitleView.setTextSize(markParams.getTitleFontSize());
            contentTitleView.setTextColor(Color.parseColor(markParams.getContentTitleColor()));
            contentTitleView.setText(markOptionModel.getLabel() + ":");

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins here and on the row are plain pixels, not dp.
            titleParams.setMargins(30, 0, 5, 0);
            contentTitleView.setLayoutParams(titleParams);
            contentLayout.addView(contentTitleView);

            TextView contentValueView = new TextView(getContext());
            contentValueView.setTextSize(markParams.getValueFontSize());
            contentValueView.setTextColor(Color.parseColor(markParams.getContentValueColor()));
            contentValueView.setText(markOptionModel.getContent());
            contentValueView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentLayout.addView(contentValueView);

            optionIndex++;
        }
    }

    /**
     * Each call starts a new thread, so overlapping calls finish in any order and the last to
     * finish sets the image. A stream the decoder cannot read yields null, which clears the image.
     * Errors are only printed, leaving the current image.
     */
    private void setMarkLogoUrl(String logoUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        URL url = new URL(logoUrl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        final Bitmap logoBitmap = BitmapFactory
                                .decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // views may only be touched on the UI thread
                        markLogo.post(new Runnable() {
                            @Override
                            public void run() {
                                markLogo.setImageBitmap(logoBitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }


    /**
     * 获取照片Bitmap
     */
    private Bitmap getPictureBitmap(MarkOptionModel markOptionModel) {
        // Two-pass decode: the first pass reads only the bounds, and the second decodes with a
        // sample size based on width alone.
        final int IMAGE_MAX_SIZE = 300; // 先定义最大的的长宽
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(markOptionModel.getMarkLogoPath(), opts);
        // Integer division happens before the float conversion. Example: width 1000 gives 1000/300
        // = 3, so the sample size is 3. Widths under 300, or a file the first pass could not read,
        // give 0, and the sample size stays 1.
        float scaleWidth = (opts.outWidth / IMAGE_MAX_SIZE);
        int sampleSize = 1;
        if (((int) scaleWidth) > 0) {
            sampleSize = ((int) scaleWidth);
        }
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(markOptionModel.getMarkLogoPath(), opts);
        return bitmap;
    }

    /**
     * Strategy contract: defaultLayout resets position, initEventBound records a move delta,
     * layoutView applies it within bounds, and afterEventUp runs after release with the gesture's
     * tracker.
     */
    public interface ILayoutView {
        void defaultLayout(View view);

        void initEventBound(View view, float dx, float dy);

        void layoutView(View v);

        void afterEventUp(View view, VelocityTracker velocityTracker);
    }

    /**
     * Keeps the view inside the container using translation only. Horizontal translation is held
     * in 0 to containerWidth minus width, and top plus vertical translation in 0 to
     * containerHeight minus height.
     */
    public static class FixLayoutView implements ILayoutView {
        protected float leftBound = 0;
        protected float topBound = 0;
        protected float dx;
        protected float dy;

        @Override
        public void defaultLayout(View view) {
            // Clears scroll and translation. If the parent uses FrameLayout params, the view is
            // also anchored bottom-left.
            leftBound = 0;
            topBound = 0;
            view.setScrollX(0);
            view.setScrollY(0);

            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                view.setLayoutParams(lp);
            }

            ViewHelper.setTranslationX(view, leftBound);
            ViewHelper.setTranslationY(view, topBound);
        }

        @Override
        public void initEventBound(View view, float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
            // The delta is added to the current translation; the result is unclamped until
            // layoutView runs.
            leftBound = ViewHelper.getTranslationX(view) + dx;
            topBound = ViewHelper.getTranslationY(view) + dy;
        }

        @Override
        public void layoutView(View view) {
            leftBound = getLeftBoundary(view, leftBound);
            topBound = getTopBoundary(view, topBound);
            ViewHelper.setTranslationX(view, leftBound);
            ViewHelper.setTranslationY(view, topBound);
        }

        @Override
        public void afterEventUp(View view, VelocityTracker velocityTracker) {

        }

        /**
         * returns true when the view translated by dx, dy stays inside the container
         */
        protected boolean isInBoundary(View view, float dx, float dy) {
            // Same limits as the two boundary methods, but it reports a yes or no instead of
            // clamping.
            return !(dx < 0) && !(dx + view.getMeasuredWidth() > containerWidth) &&
                    !(view.getTop() + dy < 0) &&
                    !(dy + view.getMeasuredHeight() + view.getTop() > containerHeight);
        }


        /**
         * get left bound, clamped to the container width
         *
         * @param dx translationX
         */
        protected float getLeftBoundary(View view, float dx) {
            // Example: container width 200, view width 80 and dx 150 give 230 > 200, so left
            // becomes 120. A view wider than the container gets a negative result.
            float left;
            if (dx < 0) {
                left = 0;
            } else if (dx + view.getMeasuredWidth() > containerWidth) {
                left = containerWidth - view.getMeasuredWidth();
            } else {
                left = dx;
            }
            return left;
        }

        /**
         * get top bound, clamped to the container height
         *
         * @param dy translationY
         */
        protected float getTopBoundary(View view, float dy) {
            // Limits apply to top plus translation, so the result is relative to getTop. Example:
            // top 50 and dy -70 give -20 < 0, so the translation becomes -50 and the view sits at
            // y 0.
            float top;
            if (view.getTop() + dy < 0) {
                top = -view.getTop();
            } else if (dy + view.getMeasuredHeight() + view.getTop() > containerHeight) {
                top = containerHeight - view.getMeasuredHeight() - view.getTop();
            } else {
                top = dy;
            }
            return top;
        }
    }

    /**
     * Instead of stopping dead at an edge, the part of a drag past the boundary is shown as
     * content scroll, which afterEventUp then animates back to zero.
     */
    public static class BoundLayoutView extends FixLayoutView {
        protected final Scroller mScroller;
        protected float leftReal = 0;
        protected float topReal = 0;
        //record the translate offset for scroll
        protected float offX = 0;
        protected float offY = 0;

        public BoundLayoutView(Scroller scroller) {
            mScroller = scroller;
        }

        @Override
        public void layoutView(View view) {
            // Captures the unclamped bounds from initEventBound before super.layoutView clamps
            // them.
            float oldLeftReal = leftBound;
            float oldTopReal = topBound;
            super.layoutView(view);
            getOffset(view, oldLeftReal, oldTopReal);
            // A negative scroll moves the content the same way as the overshoot, showing the drag
            // past the edge.
            view.scrollBy((int) -offX, (int) -offY);
            // Checked against the unclamped position; when that position lies inside the limits
            // there is no overshoot, so leftover scroll is cleared.
            if (isInBoundary(view, oldLeftReal, oldTopReal)) {
                view.setScrollX(0);
                view.setScrollY(0);
            }
        }

        /**
         * calc dx,dy shift for translate to animate back boundary
         */
        private void getOffset(View view, float oldLeftReal, float oldTopReal) {
            // The first step past an edge, with the Real fields at 0, takes the whole overshoot;
            // later steps take only the change since the last step. Example: with left limit 120,
            // unclamped 130 gives offX 10, then 135 gives offX 5, so the scroll totals the full 15
            // overshoot.
            if (leftReal != 0 && (oldLeftReal > leftBound || leftBound == 0)) {
                offX = oldLeftReal - leftReal;
                leftReal = oldLeftReal;
            } else {
                leftReal = oldLeftReal;
                offX = oldLeftReal - leftBound;
            }
            if (topReal != 0 && (oldTopReal > topBound || topBound == -view.getTop())) {
                offY = oldTopReal - topReal;
                topReal = oldTopReal;
            } else {
                topReal = oldTopReal;
                offY = oldTopReal - topBound;
            }
        }

        @Override
        public void afterEventUp(View view, VelocityTracker velocityTracker) {
            // Zeroed so the next gesture's first overshoot step is measured from the clamped bound
            // again.
            leftReal = 0;
            topReal = 0;
            start2scroll(view);
        }

        /**
         * scroll the view back to its unscrolled position
         */
        private void start2scroll(View view) {
            // startScroll only records a motion from the current scroll offset back to 0. The
            // invalidate requests the redraw in which that motion can be advanced.
            mScroller.startScroll(view.getScrollX(), view.getScrollY(), -view.getScrollX(), -view.getScrollY());
            view.invalidate();
        }

        /**
         * True when the last layout step produced no overshoot offset on either axis.
         */
        protected boolean isInContainer() {
            if (offX == 0 && offY == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Inner class: it reads the enclosing view's pointer id and starts the animation on the
     * enclosing view.
     */
    public class FlingLayoutView extends BoundLayoutView {
        private Animation mAnimation;
        private WatermarkTopView targetView;

        public FlingLayoutView(WatermarkTopView view, Scroller scroller) {
            super(scroller);
            targetView = view;
        }


        @Override
        public void afterEventUp(View view, VelocityTracker velocityTracker) {
            // super resets overshoot state and starts the scroll-back; a fling starts only if the
            // last step had no overshoot.
            super.afterEventUp(view, velocityTracker);
            if (isInContainer()) {
                // Units of 1000 give pixels per second, capped at the platform maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, targetView.getmMaximumVelocity());
                int initialVelocityX = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);
                int initialVelocityY = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
                fling(initialVelocityX, initialVelocityY);
            }
        }

        /**
         * Each frame turns elapsed fraction into a step and applies the clamped translation. The
         * DecelerateInterpolator makes steps shrink over the time-ms duration.
         */
        public void fling(int initialVelocityX, int initialVelocityY) {
            isLeftCursor = initialVelocityX < 0;
            isTopCursor = initialVelocityY < 0;
            mAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    Pair<Float, Float> curXY = getDistanceXY2InitPos(interpolatedTime, initialVelocityX, initialVelocityY);
                    float calcX = getLeftBoundary(targetView, curXY.first);
                    float calcY = getTopBoundary(targetView, curXY.second);
                    ViewHelper.setTranslationX(targetView, calcX);
                    ViewHelper.setTranslationY(targetView, calcY);
                }
            };
            mAnimation.setInterpolator(new DecelerateInterpolator());
            // Resets the last distances and cancels a running fling, so the new one starts cleanly
            // before being started.
            stopAnim();
            mAnimation.setDuration(time);
            startAnimation(mAnimation);

        }

        private Pair<Float, Float> getDistanceXY2InitPos(float interpolatedTime, int velocityX, int velocityY) {
            // Total travel is velocity times duration in seconds, scaled by the interpolated
            // fraction. velocityX * time / 1000 is integer arithmetic. Example: 1500 px/s over
            // 1000 ms at fraction 0.5 gives 750.
            float x = velocityX * time / 1000 * interpolatedTime;
            float y = velocityY * time / 1000 * interpolatedTime;
            // A zero last distance marks the first frame, whose step is the whole distance so far;
            // later frames use the difference from the previous frame.
            if (lastDistanceX != 0) {
                deltaDistanceX = x - lastDistanceX;
                lastDistanceX = x;
            } else {
                lastDistanceX = x;
                deltaDistanceX = lastDistanceX;
            }
            if (lastDistanceY != 0) {
                deltaDistanceY = y - lastDistanceY;
                lastDistanceY = y;
            } else {
                lastDistanceY = y;
                deltaDistanceY = lastDistanceY;
            }

            // Only the magnitude of each step is kept; its sign comes from the cursor, where true
            // means toward left or top.
            deltaDistanceX = getDeltaDistanceByCursor(isLeftCursor, deltaDistanceX);
            deltaDistanceY = getDeltaDistanceByCursor(isTopCursor, deltaDistanceY);

            float distX = ViewHelper.getTranslationX(targetView) + deltaDistanceX;
            float distY = ViewHelper.getTranslationY(targetView) + deltaDistanceY;
            // Bounce: if the step would leave the container, the direction flips and the step is
            // recomputed from the current translation. Example: container 200, width 80,
            // translation 110 and step +15 would reach 205, so the step becomes -15 and the result
            // is 95.
            if (distX < 0 || distX + targetView.getMeasuredWidth() > containerWidth) {
                isLeftCursor = !isLeftCursor;
                deltaDistanceX = getDeltaDistanceByCursor(isLeftCursor, deltaDistanceX);
                distX = ViewHelper.getTranslationX(targetView) + deltaDistanceX;
            }
            if (distY + targetView.getTop() < 0 || distY + targetView.getMeasuredHeight() + targetView.getTop() > containerHeight) {
                isTopCursor = !isTopCursor;
                deltaDistanceY = getDeltaDistanceByCursor(isTopCursor, deltaDistanceY);
                distY = ViewHelper.getTranslationY(targetView) + deltaDistanceY;
            }
            return new Pair<>(distX, distY);
        }

        /**
         * Returns a negative magnitude when isReverse is set and a positive one otherwise,
         * whatever the input sign.
         */
        private float getDeltaDistanceByCursor(boolean isReverse, float originDeltaDistance) {
            if (isReverse) {
                return -Math.abs(originDeltaDistance);
            } else {
                return Math.abs(originDeltaDistance);
            }
        }

        /**
         * Per-fling state, kept across frames: the direction cursors, step sizes and previous
         * distances.
         */
        private boolean isLeftCursor = true;
        private boolean isTopCursor = true;
        /**
         * Serves both as the animation duration in ms and as the time factor in the distance
         * formula.
         */
        private int time = 1000;
        private float deltaDistanceX = 0;
        private float deltaDistanceY = 0;
        private float lastDistanceX = 0;
        private float lastDistanceY = 0;

        private void stopAnim() {
            lastDistanceX = 0;
            lastDistanceY = 0;
            // Cancels only an unfinished animation, then clears it from the enclosing view so its
            // transformation stops being applied.
            if (mAnimation != null && !mAnimation.hasEnded()) {
                mAnimation.cancel();
                WatermarkTopView.this.clearAnimation();
            }
        }
    }
}
