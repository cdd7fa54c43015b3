/*
 * STAND-IN: the servers of the SaaS mediation SDK (com.fl.saas): the crash-log collector, which
 * decrypts what it gets with the AES key it shares with the SDK (AesUtils), and the ad image host
 * (images of the native ad material, loaded by ImageLoader).
 */
package stubs.flsaas;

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
        // ad images: one small PNG for every name
        s.route("/flsaas/img", request -> new Reply(200, "image/png", StandInServer.data("flsaas/ad.png")));
    }

    /** Decrypts a body the SDK encrypted with AesUtils. */
    public static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }
}
