/*
 * STAND-IN: the SSP ad server that com.seldenix.ssp.ad's ActionConfig posts its ad request to.
 * Route /ssp/ad: reads the JSON request (posid, crequestid), looks the slot up in
 * stubs/run/resources/stubs/seldenix_ads.json and replies {"crequestid":..,"posid":..,"data":[..]},
 * an empty data list for a slot it has no ads for.
 */
package stubs.seldenix;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import stubs.StandInServer;

public final class SeldenixRoutes {
    public static final String AD_PATH = "/ssp/ad";

    private SeldenixRoutes() {
    }

    public static void register(StandInServer s) {
        s.route(AD_PATH, request -> {
            JsonObject ask = new Gson().fromJson(request.text(), JsonObject.class);
            String posId = ask.has("posid") ? ask.get("posid").getAsString() : "";
            JsonObject slots = new Gson().fromJson(
                    new String(StandInServer.data("seldenix_ads.json"), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("crequestid", ask.get("crequestid"));
            reply.addProperty("posid", posId);
            reply.add("data", slots.has(posId) ? slots.getAsJsonArray(posId) : new JsonArray());
            return StandInServer.Reply.json(reply.toString());
        });
    }
}
