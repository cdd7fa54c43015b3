package com.zenvero.advista.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvero.advista.mob.ad.TrackQueueProcessor;
import com.zenvero.advista.mob.ad.TrackQueueProcessor.TrackData;
import com.zenvero.advista.sdk.AdvistaServerTest;

import org.junit.Test;

import stubs.StandInServer;

public class TrackQueueTest extends AdvistaServerTest {
    /**
     * The processor is a singleton shared by all tests, so a URL left in inFlightUrls would make
     * the add in queue fail in a later test.
     */
    private final TrackQueueProcessor processor = TrackQueueProcessor.TrackQueueProcessorHolder.INSTANCE;

    @Test
    public void aFailedTrackerIsRetriedUntilItIsSent() throws Exception {
        // fail=1 is expected to fail exactly once: two calls and one retry, then the tracker
        // counts as sent.
        TrackData data = queue(server.url("/advista/track?e=imp&fail=1"), 60_000, 0);

        await(() -> data.sent);
        assertEquals(2, calls("e=imp&fail=1"));
        assertEquals(1, data.retryCount);
        assertFalse(processor.inFlightUrls.contains(data.url));
    }

    @Test
    public void aTrackerAnswered404IsDroppedWithoutRetry() throws Exception {
        TrackData data = queue(server.url("/advista/track?e=gone&status=404"), 60_000, 0);

        // A dropped tracker never sets sent, so the wait is for it to leave inFlightUrls.
        await(() -> !processor.inFlightUrls.contains(data.url));
        assertFalse(data.sent);
        assertEquals(0, data.retryCount);
        // A 404 is final: there is one call and no retry.
        assertEquals(1, calls("e=gone&status=404"));
    }

    @Test
    public void aTrackerPastItsAgeIsDropped() throws Exception {
        // The tracker is 10 s old against a 5 s limit, so it is dropped before any request (0
        // calls).
        TrackData data = queue(server.url("/advista/track?e=old"), 5_000, 10_000);

        await(() -> !processor.inFlightUrls.contains(data.url));
        assertFalse(data.sent);
        assertEquals(0, calls("e=old"));
    }

    private TrackData queue(String url, long maxAgeMillis, long ageMillis) {
        TrackData data = new TrackData();
        // Moving the creation time back gives the tracker its age without waiting.
        data.createdAtMillis -= ageMillis;
        data.url = url;
        data.maxRetries = 3;
        data.maxAgeMillis = maxAgeMillis;
        // This mirrors the processor's own bookkeeping: the URL is marked in flight before it is
        // queued, and add is false if it already is.
        assertTrue(processor.inFlightUrls.add(url));
        processor.deepLinkFailQueue.offer(data);
        return data;
    }

    private int calls(String query) {
        int n = 0;
        for (StandInServer.Request r : server.requests()) {
            // Only an exact query match counts, so other trackers sent to the same path are not
            // counted.
            n += query.equals(r.query) ? 1 : 0;
        }
        return n;
    }
}
