/*
 * STAND-IN: the servers of the SaaS mediation SDK (com.fl.saas): the crash-log collector, which
 * decrypts what it gets with the AES key it shares with the SDK (AesUtils), and the ad image host
 * (images of the native ad material, loaded by ImageLoader); the placement config, the SDK bid
 * server (the highest priced source that sent a token wins) and the event report collector, whose
 * placements and prices are in stubs/flsaas/mediation.json.
 */
package stubs.flsaas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.StandInServer;
import stubs.StandInServer.Reply;

public final class FlsaasRoutes {
    /** The AES key and IV the server shares with the SDK. */
    private static final String KEY = "yd2a8s9sdk7c4k1e";
    private static final String IV = "yd0i1v2s3a4a5s6x";

    private FlsaasRoutes() {
    }

    public static void register(StandInServer s) {
        // crash log: the body is AES(JSON); a body it can't read is refused
        s.route("/log/crash_log", request -> {
            JSONObject log = new JSONObject(decrypt(request.text()));
            JSONObject reply = new JSONObject();
            reply.put("code", 0);
            reply.put("crash_time", log.optString("crash_time"));
            return Reply.json(reply.toString());
        });
        // ad images: the icon and the ad logo each in a colour of its own, ad.png for the main image
        s.route("/flsaas/img", request -> new Reply(200, "image/png", "n=icon".equals(request.query) ? StandInServer.png(48, 48, 0x43A047)
                : "n=logo".equals(request.query) ? StandInServer.png(28, 14, 0x616161) : StandInServer.data("flsaas/ad.png")));
        // placement config: the placement of the requested key, or one without ad sources
        s.route("/sdk/config", request -> {
            String key = new JSONObject(decrypt(request.text())).getString("key");
            JSONObject place = mediation().getJSONObject("places").optJSONObject(key);
            place = place == null ? new JSONObject() : place;
            place.put("place_id", key);
            return Reply.json(place.toString());
        });
        // SDK bid: the source with a token and the highest price wins; no token, no bid
        s.route("/sdk/bid", request -> {
            JSONObject bid = new JSONObject(decrypt(request.text()));
            JSONObject prices = mediation().getJSONObject("prices");
            JSONArray sources = bid.getJSONArray("bid_sources");
            JSONObject winner = null;
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                int price = prices.optInt(String.valueOf(source.optInt("adv_id")));
                if (!source.optString("token").isEmpty() && price > 0
                        && (winner == null || price > winner.getInt("price"))) {
                    winner = source.put("price", price);
                }
            }
            JSONObject reply = new JSONObject();
            if (winner == null) {
                return Reply.json(reply.put("token", "").put("nbr", "no bid").toString());
            }
            String notice = "?req_id=" + bid.optString("req_id") + "&adv_id=" + winner.getInt("adv_id");
            reply.put("token", winner.getString("token")).put("adv_id", winner.getInt("adv_id"))
                    .put("app_id", winner.optString("app_id")).put("tagid", winner.optString("tagid"))
                    .put("slot_id", winner.optString("tagid")).put("id", bid.optString("req_id"))
                    .put("price", winner.getInt("price"))
                    .put("nurl", s.url("/sdk/bid/win" + notice)).put("lurl", s.url("/sdk/bid/loss" + notice));
            return Reply.json(reply.toString());
        });
        // event reports: read and acknowledged
        s.route("/log/report", request -> Reply.json(new JSONObject().put("code", 0)
                .put("event", new JSONObject(decrypt(request.text())).getString("event")).toString()));
    }

    private static JSONObject mediation() throws Exception {
        return new JSONObject(new String(StandInServer.data("flsaas/mediation.json"), StandardCharsets.UTF_8));
    }

    /** Decrypts a body the SDK encrypted with AesUtils. */
    public static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
