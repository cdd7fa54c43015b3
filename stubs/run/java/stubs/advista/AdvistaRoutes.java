/*
 * STAND-IN: the Advista ad servers (init, bid, reward verify, log store, trackers, media, landing page
 * and the public-IP lookup) as routes of the one StandInServer. Init, bid and reward verify speak
 * HttpPost's envelope {"body": base64(iv[12] + AES-GCM(key, gzip(json)))} both ways, with the key the
 * SDK derives from its native seed (src/main/c/advista.c). Replies are built from the request and
 * stubs/run/resources/stubs/advista-ads.json ("{server}" is this server, "{bid}" the bid id).
 */
package stubs.advista;

import com.zenvero.advista.util.SecretKeyGenerator;

import net.jpountz.lz4.LZ4Factory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.StandInServer;
import stubs.StandInServer.Reply;
import stubs.StandInServer.Request;

public final class AdvistaRoutes {

    /** The seed that the SDK's native AESGCM.getSecretKey returns (src/main/c/advista.c). */
    static final String SECRET_KEY_SEED = "zenvero-advista-transport-v1";
    public static final String LOGS = "/advista/logs";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StandInServer s) throws Exception {
        JSONObject data = new JSONObject(new String(StandInServer.data("advista-ads.json"), StandardCharsets.UTF_8)
                .replace("{server}", s.url("")));
        Set<String> bids = ConcurrentHashMap.newKeySet();
        s.route("/advista/init", r -> seal(init(open(r), data, s.url(LOGS), callerIp(r))));
        s.route("/advista/bid", r -> seal(bid(open(r), data, bids)));
        s.route("/advista/reward", r -> seal(reward(open(r), bids)));
        s.route(LOGS, r -> Reply.status(logs(r) == null ? 400 : 200));
        s.route("/advista/track", r -> track(r, s));
        // ad images are blue; a logo (logo=1) is purple, so that it shows over a cover of the ad
        s.route("/advista/image.png", r -> new Reply(200, "image/png", StandInServer.png(Math.min(r.param("w", 64), 1080), Math.min(r.param("h", 64), 1920),
                r.param("logo", 0) == 1 ? 0x8E24AA : 0x1E88E5)));
        s.route("/advista/landing", r -> new Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Advista</h1></body></html>".getBytes(StandardCharsets.UTF_8)));
        s.route("/advista/ip", r -> new Reply(200, "text/plain", callerIp(r).getBytes(StandardCharsets.UTF_8)));
    }

    /** The decoded bodies of every log upload the server got so far, oldest first. */
    public static List<String> logUploads(StandInServer s) {
        List<String> uploads = new ArrayList<>();
        for (Request r : s.requests()) {
            String upload = r.path.equals(LOGS) ? logs(r) : null;
            if (upload != null) {
                uploads.add(upload);
            }
        }
        return uploads;
    }

    private static JSONObject init(JSONObject req, JSONObject data, String logStore, String ip) throws Exception {
        String appId = req.optString("appId");
        JSONObject app = data.getJSONObject("apps").optJSONObject(appId);
        if (app == null) {
            return new JSONObject().put("code", 40001).put("msg", "unknown appId: " + appId);
        }
        JSONObject pipeData = new JSONObject(app.getJSONObject("pipe_data").toString())
                .put("appId", appId).put("package", req.optString("package"));
        JSONObject reply = new JSONObject().put("code", 0).put("msg", "ok").put("logStore", logStore)
                .put("installedApps", app.optString("installedApps"))
                .put("pipe_data", pipeData).put("adConfiguration", data.getJSONObject("adConfiguration"));
        return app.optBoolean("replyIp") ? reply.put("ipv4", ip) : reply;
    }

    private static JSONObject bid(JSONObject req, JSONObject data, Set<String> bids) throws Exception {
        JSONObject impression = req.getJSONArray("impressions").getJSONObject(0);
        String spaceId = impression.optString("space_id");
        String bidId = "bid-" + req.optString("request_id") + "-" + bids.size();
        JSONObject reply = new JSONObject().put("code", 0).put("msg", "ok").put("bidId", bidId);
        JSONArray ads = new JSONArray();
        JSONObject slot = data.getJSONObject("slots").optJSONObject(spaceId);
        if (slot != null) {
            JSONObject slotData = new JSONObject(data.getJSONObject("slotDefaults").toString()).put("slotId", spaceId);
            JSONObject own = slot.optJSONObject("slotData");
            for (Iterator<String> keys = own == null ? new JSONObject().keys() : own.keys(); keys.hasNext(); ) {
                String key = keys.next();
                slotData.put(key, own.get(key));
            }
            String ad = data.getJSONObject("ads").getJSONObject(slot.getString("ad")).toString().replace("{bid}", bidId);
            JSONObject adsBean = new JSONObject(ad).put("price", slot.getDouble("price"));
            // the material carries the value of the requested scene (SpaceScene: the ordinal sent + 1)
            adsBean.getJSONObject("material").put("materialType", impression.optInt("space_scene") + 1);
            ads.put(adsBean);
            reply.put("slotData", slotData).put("budget", data.getJSONObject("budget"));
            bids.add(bidId);
        }
        return reply.put("ads", ads);
    }

    private static JSONObject reward(JSONObject req, Set<String> bids) throws Exception {
        if (!bids.contains(req.optString("bid_id"))) {
            return new JSONObject().put("code", 40002).put("msg", "unknown bid: " + req.optString("bid_id"));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("trans_id", req.optString("trans_id"));
    }

    /** The LZ4 block of a log upload decoded to its text (the SDK's JSON of "__logs__"), or null when it does not decode. */
    private static String logs(Request r) {
        try {
            int rawSize = Integer.parseInt(r.header("x-log-bodyrawsize"));
            return new String(LZ4Factory.safeInstance().safeDecompressor().decompress(r.body, rawSize), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A tracker: 200, or "status" as given, or 503 for the first "fail" calls of the same URL. */
    private static Reply track(Request r, StandInServer s) {
        int status = r.param("status", 200);
        int fail = r.param("fail", 0);
        if (fail > 0) {
            int seen = 0;
            for (Request earlier : s.requests()) {
                if (earlier.path.equals(r.path) && String.valueOf(earlier.query).equals(String.valueOf(r.query))) {
                    seen++;
                }
            }
            status = seen <= fail ? 503 : status;
        }
        return Reply.status(status);
    }

    private static JSONObject open(Request r) throws Exception {
        byte[] sealed = Base64.getDecoder().decode(new JSONObject(r.text()).getString("body"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, sealed, 0, 12));
        byte[] zipped = cipher.doFinal(sealed, 12, sealed.length - 12);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    private static Reply seal(JSONObject json) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(zipped.toByteArray());
        byte[] body = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, body, 0, 12);
        System.arraycopy(sealed, 0, body, 12, sealed.length);
        return Reply.json(new JSONObject().put("body", Base64.getEncoder().encodeToString(body)).toString());
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(SecretKeyGenerator.generateKey(SECRET_KEY_SEED).getBytes(), "AES");
    }

    /** The caller's address: the forwarded one if a proxy names it, else the loopback address this server listens on. */
    private static String callerIp(Request r) {
        String forwarded = r.header("x-forwarded-for");
        return forwarded != null ? forwarded : "127.0.0.1";
    }
}
