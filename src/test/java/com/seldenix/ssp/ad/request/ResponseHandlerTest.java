package com.seldenix.ssp.ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldenix.ssp.ad.http.action.BaseNetAction;
import com.seldenix.ssp.ad.network.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
    private StandInServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The echo reply holds the method plus the query or body, so the encoding of params is
        // visible in the result.
        server.route("/echo", r -> StandInServer.Reply.json(r.method + " " + (r.query != null ? r.query : r.text())));
        server.route("/missing", r -> StandInServer.Reply.status(404));
        server.route("/slow", r -> {
            // Sleeps 1500 ms, well past the 300 ms timeout used against this route.
            Thread.sleep(1500);
            return StandInServer.Reply.json("late");
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A plain action as an SDK module writes one: its url, a parse, the rest from BaseNetAction. */
    private void run(String path, BaseNetAction.Method method, int timeout, boolean formBody, boolean parseFails) throws Exception {
        BaseNetAction<String> action = new BaseNetAction<String>(new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add(onMain() + " ok " + data);
            }

            @Override
            public void onFailure(int code, String message) {
                results.add(onMain() + " error " + code);
            }
        }, method, timeout) {
            @Override
            public String getUrl() {
                return server.url(path);
            }

            @Override
            public String parseResponse(String response) {
                if (parseFails) {
                    throw new IllegalStateException("bad reply");
                }
                return response;
            }
        };
        // The space must arrive encoded as a%20b, in the query and in the form body alike.
        action.params.put("slot", "a b");
        action.formBody = formBody;
        int before = results.size();
        action.start();
        // Poll for up to 500 x 20 ms = 10 s, idling the main looper so callbacks posted there can
        // run. Stop at the first new result.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void okReplyIsParsedAndDeliveredOnTheMainThread() throws Exception {
        run("/echo", BaseNetAction.Method.GET, 3000, false, false);
        run("/echo", BaseNetAction.Method.POST, 3000, true, false);

        assertEquals("[true ok GET slot=a%20b, true ok POST slot=a%20b]", results.toString());
        // The POST with a form body declares the form-urlencoded content type.
        assertTrue(server.requests().get(1).header("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void failuresReachOnErrorWithTheirCodeOnTheMainThread() throws Exception {
        run("/missing", BaseNetAction.Method.GET, 3000, false, false);
        run("/slow", BaseNetAction.Method.GET, 300, false, false);
        run("/echo", BaseNetAction.Method.GET, 3000, false, true);

        // A 404 maps to 8899, a timeout to 408, and a parse exception to 501. All arrive on the
        // main thread.
        assertEquals("[true error 8899, true error 408, true error 501]", results.toString());
    }
}
