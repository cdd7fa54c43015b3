package com.wh.watermarkphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubs.StandInServer;
import stubs.wm.WmRoutes;

/** The watermark view as an app's Activity uses it: parameters, list, logo, drag and tap. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTopViewTest {
    private Activity activity;
    private WatermarkTopView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        view = new WatermarkTopView(activity);
        // WRAP_CONTENT inside a FrameLayout lets the drag test read the position back from the
        // left and top margins.
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(parent);
        // Runs the posted layout passes so that positions and children exist before any test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds parameters with five options. Code 2 is hidden (show:false). Code 99 fills the
     * construction-unit row, code 66 carries the logo path, and codes 1 and 3 become rows in
     * content_box.
     */
    private static MarkParamsModel params(String logoPath) {
        return new Gson().fromJson("{markTitle:'工程记录',titleColor:'#FFFFFF',titleBackgroundColor:'#1E88E5',"
                + "contentBackgroundColor:'#333333',bottomContentColor:'#444444',contentTitleColor:'#AAAAAA',"
                + "contentValueColor:'#EEEEEE',titleSize:18,timeSize:12,titleFontSize:14,valueFontSize:13,options:["
                + "{code:1,show:true,label:'地点',content:'一号楼'},{code:2,show:false,label:'天气',content:'晴'},"
                + "{code:99,show:true,label:'施工单位',content:'某建设公司'},{code:66,show:true,markLogoPath:'" + logoPath + "'},"
                + "{code:3,show:true,label:'备注',content:'验收'}]}", MarkParamsModel.class);
    }

    private <T extends View> T find(int id) {
        return view.findViewById(id);
    }

    /**
     * Reads a content row as its label followed by its value. The row is a RelativeLayout whose
     * first child is a LinearLayout holding the two TextViews.
     */
    private static String text(View row) {
        RelativeLayout box = (RelativeLayout) row;
        android.widget.LinearLayout line = (android.widget.LinearLayout) box.getChildAt(0);
        return ((TextView) line.getChildAt(0)).getText() + "" + ((TextView) line.getChildAt(1)).getText();
    }

    @Test
    public void paramsSetTitleColoursRowsAndFileLogo() throws Exception {
        File logo = File.createTempFile("logo", ".png");
        Files.write(logo.toPath(), StandInServer.png(600, 40));
        view.setMarkParams(params(logo.getPath()));

        TextView title = find(R.id.mark_title_txt);
        assertEquals("工程记录", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The time is shown as "yyyy-MM-dd HH:mm".
        assertTrue(((TextView) find(R.id.mark_title_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(Color.parseColor("#1E88E5"), ((GradientDrawable) view.titleLayout.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.parseColor("#444444"),
                ((GradientDrawable) find(R.id.mark_construct_unit).getBackground()).getColor().getDefaultColor());

        assertEquals(View.VISIBLE, find(R.id.mark_construct_unit).getVisibility());
        assertEquals("施工单位:", ((TextView) find(R.id.mark_construct_unit_title)).getText().toString());
        assertEquals("某建设公司", ((TextView) find(R.id.mark_construct_unit_value)).getText().toString());

        RelativeLayout box = find(R.id.content_box);
        // Only the shown options with codes 1 and 3 land here. The hidden code 2 is left out, and
        // 99 and 66 have their own views.
        assertEquals(2, box.getChildCount());
        assertEquals("地点:一号楼", text(box.getChildAt(0)));
        assertEquals("备注:验收", text(box.getChildAt(1)));
        // The second row is anchored below the view with id 11, so the rows stack instead of
        // overlapping.
        assertEquals(11, ((RelativeLayout.LayoutParams) box.getChildAt(1).getLayoutParams()).getRules()[RelativeLayout.BELOW]);

        ImageView logoView = find(R.id.mark_logo);
        assertEquals(View.VISIBLE, logoView.getVisibility());
        // A 600-pixel-wide file logo is shown 300 pixels wide.
        assertEquals(300, ((BitmapDrawable) logoView.getDrawable()).getBitmap().getWidth());

        MarkModel name = new MarkModel();
        name.code = MarkModel.Code.MarkTitleName;
        name.value = "新标题";
        // A MarkTitleName entry in the list overrides the title set by the parameters.
        view.setMarkList(Collections.singletonList(name));
        assertEquals("新标题", title.getText().toString());
    }

    @Test
    public void logoComesFromAnHttpUrl() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            WmRoutes.register(server);
            view.setMarkParams(params(server.url(WmRoutes.LOGO + "?w=48&h=24")));
            ImageView logo = find(R.id.mark_logo);
            // The logo is fetched off the main thread. This loop waits up to 1000 × 10 ms, idling
            // the main looper so the posted result can be applied.
            for (int i = 0; i < 1000 && logo.getDrawable() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(logo.getDrawable());
            // The URL logo keeps the 48-pixel width the server was asked for.
            assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop();
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The event goes straight to the view and
        // is recycled because it is not used again.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesItInsideItsParentAndATapClicks() throws Exception {
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Moving by (50, 70) from the down point moves the view to left 50, top 70.
        touch(MotionEvent.ACTION_MOVE, 60, 80);
        // The pause makes this a slow lift. The other test covers lifting right after the move.
        Thread.sleep(150);
        touch(MotionEvent.ACTION_UP, 60, 80);
        assertEquals(50, view.getLeft());
        assertEquals(70, view.getTop());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(70, params.topMargin);
        // A drag, even with a click listener set, must not count as a click.
        assertFalse(clicked[0]);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move far past the top-left corner is clamped at (0, 0), so the view stays inside its
        // parent.
        touch(MotionEvent.ACTION_MOVE, -900, -900);
        assertEquals(0, view.getLeft());
        assertEquals(0, view.getTop());

        touch(MotionEvent.ACTION_DOWN, 20, 20);
        // Down and up at the same point with no move count as a tap and reach the click listener.
        touch(MotionEvent.ACTION_UP, 20, 20);
        assertTrue(clicked[0]);
    }

    @Test
    public void aQuickDragWithoutAClickListenerIsPinnedWhereItWasDropped() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 80);
        // Lifting right after the move, with no click listener, still stores the dragged position
        // as margins.
        touch(MotionEvent.ACTION_UP, 60, 80);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(70, params.topMargin);
    }
}
