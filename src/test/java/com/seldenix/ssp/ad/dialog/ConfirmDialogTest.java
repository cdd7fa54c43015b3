package com.seldenix.ssp.ad.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh Activity and an empty
     * click list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Both listeners log to one list, so a single assertion checks which buttons fired and in what
     * order.
     */
    private void wire(ConfirmDialog dialog) {
        dialog.okListener = v -> clicks.add("ok");
        dialog.cancelListener = v -> clicks.add("cancel");
    }

    @Test
    public void okAndCancelCallTheirListenersAndDismiss() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // Only the confirm label is set; the cancel button keeps its default label.
        dialog.okText = "继续";
        wire(dialog);
        dialog.show();
        assertEquals("继续", dialog.confirmButton.getText().toString());
        assertEquals("取消", dialog.cancelButton.getText().toString());

        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());

        // The same dialog is shown again after dismissal, and this time cancel is clicked, so the
        // log reads ok then cancel.
        dialog.show();
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[ok, cancel]", clicks.toString());
    }

    @Test
    public void downloadDialogShowsTheFileName() {
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.fileName = "game.apk";
        wire(dialog);
        dialog.show();

        TextView name = dialog.contentFrame.findViewById(R.id.tv_download_file_name);
        assertEquals("game.apk", name.getText().toString());
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[ok]", clicks.toString());
    }

    @Test
    public void rewardVerifyDialogShowsTheTipIn137dp() {
        RewardVideoVerifyDialog dialog = new RewardVideoVerifyDialog(activity);
        dialog.tipText = "再看5秒可获得奖励";
        wire(dialog);
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("再看5秒可获得奖励", dialog.tipView.getText().toString());
        // The tip view must be the one inside the content frame, not a separate view.
        assertEquals(dialog.tipView, dialog.contentFrame.findViewById(R.id.tv_nm_reward_video_tip));
        float density = activity.getResources().getDisplayMetrics().density;
        // 137 dp converted to px with rounding: at density 1.5 that is (int)(205.5 + 0.5) = 206.
        assertEquals((int) (137 * density + 0.5f), dialog.contentFrame.getLayoutParams().height);
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[cancel]", clicks.toString());
    }
}
