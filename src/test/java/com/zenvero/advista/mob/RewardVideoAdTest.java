package com.zenvero.advista.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zenvero.advista.R;
import com.zenvero.advista.mob.view.BaseRewardVideoAdView;
import com.zenvero.advista.mob.view.RewardDialog;
import com.zenvero.advista.mob.view.RewardVideoHorizontalView;
import com.zenvero.advista.mob.view.RewardVideoVerticalAdView;
import com.zenvero.advista.sdk.AdvistaSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest extends AdvistaAdTest {

    private BaseRewardVideoAdView loadAndShow(String sposId) throws Exception {
        AdvistaSdk.getInstance().loadRewardVideoAd(activity, params(sposId), listener());
        await("reward ad ready", () -> events.contains("ready"));
        ad.showAd(activity);
        advance(0);
        return (BaseRewardVideoAdView) ad.adView;
    }

    @Test
    public void verticalRewardsAtTheRewardTimeThenShowsTheEndCard() throws Exception {
        BaseRewardVideoAdView view = loadAndShow("reward-1");
        assertTrue(view instanceof RewardVideoVerticalAdView);
        assertTrue(view.mediaPlayer.isPlaying());
        assertTrue(events.contains("exposure"));
        // The reward time for reward-1 is 5 seconds: 4.5 s is not enough, and 4.5 + 1 = 5.5 s
        // passes it.
        assertEquals("再观看5秒即可获得奖励", view.rewardStatusText.getText().toString());
        advance(4500);
        assertFalse(events.contains("reward:true"));
        advance(1000);
        assertTrue(events.contains("reward:true"));
        // The reward carries the amount, name and user id checked here.
        assertEquals(10, reward.getRewardAmount());
        assertEquals("金币", reward.getRewardName());
        assertEquals("user-1", reward.getUserId());
        assertEquals(View.VISIBLE, view.rewardSuccessView.getVisibility());

        // By 8.5 s of play (4.5 + 1 + 3) the video has ended and the end card shows.
        advance(3000);
        assertTrue(events.contains("videoEnd"));
        assertEquals(View.VISIBLE, view.endLayout.getVisibility());
        view.closeText.performClick();
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    @Config(qualifiers = "land")
    public void horizontalRewardIsVerifiedByTheServerWhenTheSlotSaysSo() throws Exception {
        BaseRewardVideoAdView view = loadAndShow("reward-server");
        assertTrue(view instanceof RewardVideoHorizontalView);
        advance(5500);
        // The reward waits for the server's answer to /advista/reward, so the test waits for it
        // rather than checking straight away.
        await("server verify", () -> events.contains("reward:true"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/advista/reward")));
        advance(4000);
        assertTrue(events.contains("videoEnd"));
        assertEquals(View.VISIBLE, view.endLayout.getVisibility());
    }

    @Test
    public void anEarlyCloseAsksToWatchOnOrLeave() throws Exception {
        BaseRewardVideoAdView view = loadAndShow("reward-1");
        // A close at 2 s, before the reward time, pauses the video and asks in a RewardDialog
        // instead of closing.
        advance(2000);
        view.closeText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardDialog && dialog.isShowing());
        assertFalse(view.mediaPlayer.isPlaying());
        // Time spent with the dialog open does not count toward the reward: 2 + 3 s passes without
        // one.
        advance(3000);
        assertFalse(events.contains("reward:true"));

        dialog.findViewById(R.id.tv_watch).performClick();
        assertTrue(view.mediaPlayer.isPlaying());
        // After resuming, 2 s watched + 4.5 s = 6.5 s, which passes the 5-second reward time.
        advance(4500);
        assertTrue(events.contains("reward:true"));

        // Once the reward is earned, the close button closes at once without asking.
        ad.adView.findViewById(R.id.tv_close).performClick();
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void leavingFromTheDialogSkipsWithoutAReward() throws Exception {
        BaseRewardVideoAdView view = loadAndShow("reward-1");
        view.closeText.performClick();
        // Leaving from the dialog reports skipped and closes, and no reward is given.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick();
        assertTrue(events.contains("skipped"));
        assertEquals("closed", events.get(events.size() - 1));
        assertFalse(events.contains("reward:true"));
    }

    @Test
    public void closingGivesTheHostWindowItsSystemBarInsetsBack() throws Exception {
        // a host that targets Android 14 lays its content out inside the system bars
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The host window fits system windows before the ad shows, stops while the ad is shown,
        // and fits them again after the ad closes.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.getWindow(), "mDecorFitsSystemWindows"));
        BaseRewardVideoAdView view = loadAndShow("reward-1");
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.getWindow(), "mDecorFitsSystemWindows"));
        // Moves past the reward time and the end of the video so that the close button closes
        // instead of opening the dialog.
        advance(9000);
        view.closeText.performClick();
        assertEquals("closed", events.get(events.size() - 1));
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.getWindow(), "mDecorFitsSystemWindows"));
    }
}
