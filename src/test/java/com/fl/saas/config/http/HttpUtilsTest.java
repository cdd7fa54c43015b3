package com.fl.saas.config.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fl.saas.common.rest.AdHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;
import stubs.StandInServer.Reply;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Posts "body" and waits up to 10 s (500 × 20 ms) for the first callback, idling the main
     * looper where callbacks are delivered. One callback gives a one-element list.
     */
    private static String post(String url) throws InterruptedException {
        List<String> result = new ArrayList<>();
        AdHttpUtils.getInstance().doPost(url, "body", new HttpCallbackStringListener() {
            @Override public void onSuccess(String r) {
                result.add("success " + r);
            }

            @Override public void onError(Exception e) {
                result.add("error");
            }

            @Override public void onJump(String u) {
                result.add("jump " + u);
            }
        });
        for (int i = 0; i < 500 && result.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return result.toString();
    }

    @Test
    public void answersSuccessJumpOrError() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Echoes the body and the sdkVersion header, which shows both are sent as given.
            server.route("/ok", r -> new Reply(200, "text/plain", (r.text() + " " + r.header("sdkVersion")).getBytes(StandardCharsets.UTF_8)));
            server.route("/moved", r -> Reply.status(302));   // a 3xx is handed on, not followed
            server.route("/fail", r -> Reply.status(500));
            assertEquals("[success body 2.8.9]", post(server.url("/ok")));
            assertEquals("[error]", post(server.url("/fail")));
            // The 302 has no Location header, so onJump gets null.
            assertEquals("[jump null]", post(server.url("/moved")));
        } finally {
            server.stop();
        }
    }
}
