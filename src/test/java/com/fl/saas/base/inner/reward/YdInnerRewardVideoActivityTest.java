package com.fl.saas.base.inner.reward;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.s2s.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.flsaas.FlsaasRoutes;
import stubs.flsaas.StandInNativeAd;

@RunWith(RobolectricTestRunner.class)
public class YdInnerRewardVideoActivityTest {
    private StandInServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        FlsaasRoutes.register(server);
    }

    @After
    public void tearDown() {
        // The listener is static; clearing it keeps one test's callbacks out of the next.
        YdInnerRewardVideoActivity.setRewardVideoListener(null);
        server.stop();
    }

    /**
     * Starts the activity with rd_countdown 5, rd_click_time 1 and rd_skip_time 2; rdType decides
     * whether a click can earn the reward.
     */
    private YdInnerRewardVideoActivity start(int rdType, NativeAd ad) {
        AdSource source = new AdSource();
        source.rd_countdown = 5;
        source.rd_type = rdType;
        source.rd_click_time = 1;
        source.rd_skip_time = 2;
        YdInnerRewardVideoActivity.setRewardVideoListener(new InnerRewardVideoListener() {
            @Override public AdSource getRewardVideoAdSource() {
                return source;
            }

            @Override public NativeAd getRewardVideoNativeAd() {
                return ad;
            }

            @Override public void onShow() {
                events.add("show");
            }

            @Override public void onError(YdError error) {
                events.add("error " + error.getCode());
            }

            @Override public void onClose() {
                events.add("close");
            }

            @Override public void onClick() {
                events.add("click");
            }

            @Override public void onReward() {
                events.add("reward");
            }

            @Override public void onVideoComplete() {
                events.add("complete");
            }
        });
        YdInnerRewardVideoActivity activity = Robolectric.buildActivity(YdInnerRewardVideoActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Advances the main looper clock by one second, running every timer due in that time.
     */
    private static void second() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(YdInnerRewardVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean visible(YdInnerRewardVideoActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; null if there
     * is none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsMaterialAndRewardsAClickAfterClickTime() throws Exception {
        YdInnerRewardVideoActivity a = start(0, new StandInNativeAd(server, false));
        assertEquals("星际冒险", text(a, R.id.tv_yd_reward_video_adinfo_title));
        assertEquals("全新版本上线，登录即送限定皮肤", text(a, R.id.tv_yd_reward_video_adinfo_desc));
        assertEquals("立即下载", text(a, R.id.tv_yd_reward_video_adinfo_button));
        assertEquals("4秒后获取奖励", text(a, R.id.tv_yd__reward_video_duration_countdown));
        assertEquals("[show]", events.toString());
        ImageView icon = a.findViewById(R.id.iv_yd_reward_video_adinfo_logo);
        ImageView media = a.findViewById(R.id.iv_media);
        ImageView logo = a.findViewById(R.id.iv_yd_reward_video_adinfo_source);
        // Images load off the main thread; poll up to 500 times, 20 ms apart, idling so the
        // results reach the views.
        for (int i = 0; i < 500 && (icon.getDrawable() == null || media.getDrawable() == null || logo.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
        assertNotNull(media.getDrawable());
        assertNotNull(logo.getDrawable());
        // One server fetch for each of the three images.
        assertEquals(3, server.requests().size());

        a.findViewById(R.id.tv_yd_reward_video_adinfo_title).performClick();   // before rd_click_time
        assertEquals("[show, click]", events.toString());
        assertFalse(visible(a, R.id.ll_yd__reward_video_tips));
        second();
        assertTrue(visible(a, R.id.ll_yd__reward_video_tips));
        assertTrue(visible(a, R.id.tv_yd_reward_video_skip));
        // Past the click time, a click earns the reward as well as the click event.
        a.findViewById(R.id.tv_yd_reward_video_adinfo_button).performClick();
        assertEquals("[show, click, click, reward]", events.toString());
        assertTrue(visible(a, R.id.tv_has_reward));
        // Back is consumed while the video plays.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        second();
        second();
        // Close stays hidden until the countdown ends.
        assertFalse(visible(a, R.id.iv_yd__reward_video_close));
        second();
        assertEquals("[show, click, click, reward, complete]", events.toString());
        assertTrue(visible(a, R.id.iv_yd__reward_video_close));
        assertFalse(visible(a, R.id.tv_yd_reward_video_skip));
        a.findViewById(R.id.iv_yd__reward_video_close).performClick();
        assertEquals("[show, click, click, reward, complete, close]", events.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipBeforeRewardAsksAndCountdownEndRewards() throws Exception {
        YdInnerRewardVideoActivity a = start(1, new StandInNativeAd(server, false));
        second();
        a.findViewById(R.id.tv_yd_reward_video_adinfo_desc).performClick();   // rd_type 1: a click gives no reward
        assertFalse(visible(a, R.id.ll_yd__reward_video_tips));
        a.findViewById(R.id.tv_yd_reward_video_skip).performClick();
        // Skipping before the reward opens a confirm dialog instead of closing the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "此时跳过将不会获得奖励，确认跳过吗？"));
        assertFalse(a.isFinishing());
        second();
        second();
        second();
        // The countdown ending dismisses the dialog; here complete comes before reward, the
        // reverse of the click-reward case.
        assertFalse(dialog.isShowing());
        assertEquals("[show, click, complete, reward]", events.toString());
        assertEquals("0", text(a, R.id.tv_yd__reward_video_duration_countdown).substring(0, 1));
        a.findViewById(R.id.tv_yd_reward_video_skip).performClick();   // hidden, and rewarded: closes without asking
        assertEquals("[show, click, complete, reward, close]", events.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void confirmingTheSkipCloses() throws Exception {
        YdInnerRewardVideoActivity a = start(0, new StandInNativeAd(server, false));
        second();
        a.findViewById(R.id.tv_yd_reward_video_skip).performClick();
        // Pressing this dialog button closes with neither reward nor complete events.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("[show, close]", events.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anAdWithoutSelfRenderMaterialGivesAnError() throws Exception {
        YdInnerRewardVideoActivity a = start(0, new StandInNativeAd(server, true));
        assertEquals("[error 20410]", events.toString());
        assertTrue(a.isFinishing());
    }
}
