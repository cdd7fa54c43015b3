/*
 * STAND-IN: the media server that holds the watermark's logo images (com.wh.watermarkphoto), which can't be had here.
 * GET /wm/logo.png?w=W&h=H answers a PNG of that size (64x64 by default), drawn on the spot.
 */
package stubs.wm;

import stubs.StandInServer;

public final class WmRoutes {
    public static final String LOGO = "/wm/logo.png";

    private WmRoutes() {
    }

    public static void register(StandInServer s) {
        s.route(LOGO, request -> new StandInServer.Reply(200, "image/png",
                StandInServer.png(request.param("w", 64), request.param("h", 64))));
    }
}
