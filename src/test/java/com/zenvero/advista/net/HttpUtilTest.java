package com.zenvero.advista.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zenvero.advista.sdk.AdvistaServerTest;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StandInServer;

/**
 * JUnit makes a new instance for each test, so heard starts out null in every test.
 */
public class HttpUtilTest extends AdvistaServerTest {
    /**
     * This is a one-element array so the lambdas, which can only capture effectively final values,
     * can store what they heard.
     */
    private final String[] heard = new String[1];

    @Test
    public void getDeliversTheBodyOnTheMainThread() throws Exception {
        HttpUtil.GetRequestBuilder get = new HttpUtil.GetRequestBuilder(server.url("/advista/landing"));
        // onMain() runs inside the callback, so it records the thread the callback ran on rather
        // than the test's thread.
        get.successCallback = body -> heard[0] = onMain() + " " + body;
        get.execute();

        // Callbacks posted to the main looper only run while await idles it.
        await(() -> heard[0] != null);
        // The check is a prefix because the page goes on past its opening tag, and the message
        // shows the whole text if it fails.
        assertTrue(heard[0], heard[0].startsWith("main <html>"));
    }

    @Test
    public void aFailedGetReachesTheFailureCallback() throws Exception {
        HttpUtil.GetRequestBuilder get = new HttpUtil.GetRequestBuilder(server.url("/advista/track?status=418"));
        get.failureCallback = (code, body) -> heard[0] = onMain() + " failed " + code;
        get.execute();

        await(() -> heard[0] != null);
        // The 418 from the query is expected unchanged as the failure code.
        assertEquals("main failed 418", heard[0]);
    }

    @Test
    public void postRoundTripsTheEncryptedEnvelope() throws Exception {
        HttpUtil.PostRequestBuilder post = new HttpUtil.PostRequestBuilder(server.url("/advista/reward"));
        post.body = new JSONObject().put("bid_id", "bid-x").put("trans_id", "t-1").toString();
        post.successCallback = body -> heard[0] = body;
        post.execute();

        await(() -> heard[0] != null);
        // the server could only answer the bid id after opening the envelope, the SDK only read it after opening the reply
        JSONObject reply = new JSONObject(heard[0]);
        // The SDK still calls success here, because the error code is inside a reply that
        // decrypted normally.
        assertEquals(40002, reply.getInt("code"));
        assertEquals("unknown bid: bid-x", reply.getString("msg"));
        String sent = server.requests().get(0).text();
        // The sent "body" must be longer than 16 characters and the raw request must not contain
        // the bid id, so the id left only in encrypted form.
        assertTrue(sent, new JSONObject(sent).getString("body").length() > 16 && !sent.contains("bid-x"));
    }

    @Test
    public void aPostToNoServerReachesTheFailureCallback() throws Exception {
        StandInServer gone = StandInServer.start();
        // The URL is taken while the server is running and the server is stopped before execute,
        // so the request goes to a port with nothing listening.
        HttpUtil.PostRequestBuilder post = new HttpUtil.PostRequestBuilder(gone.url("/advista/init"));
        gone.stop();
        post.failureCallback = (code, body) -> heard[0] = onMain() + " failed";
        post.execute();

        await(() -> heard[0] != null);
        assertEquals("main failed", heard[0]);
    }

    @Test
    public void theAsyncTaskPostsItsBody() throws Exception {
        String body = new JSONObject().put("bid_id", "bid-y").put("trans_id", "t-2").toString();
        HttpPost post = new HttpPost() {
            @Override
            public String getUrl() {
                return server.url("/advista/reward");
            }

            @Override
            public String getBody() {
                return body;
            }

            @Override
            public void onResponse(HTTPResponse response) {
                heard[0] = response.responseCode + " " + response.content;
            }
        };
        // HttpPostAsync is an inner class, so it is created through the post instance.
        post.new HttpPostAsync().execute();

        await(() -> heard[0] != null);
        // The status is 200 even for an unknown bid, because the error is carried in the content.
        assertTrue(heard[0], heard[0].startsWith("200 ") && heard[0].contains("unknown bid: bid-y"));
    }

    private static String onMain() {
        // Under Robolectric the test runs on the main looper's thread, so "main" also means the
        // callback was posted to the main looper.
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
    }
}
