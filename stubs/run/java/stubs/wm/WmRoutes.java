/*
 * STAND-IN: the media server that holds the watermark's logo images (com.wh.watermarkphoto), which can't be had here.
 * GET /wm/logo.png?w=W&h=H answers a PNG of that size (64x64 by default), drawn on the spot.
 */
package stubs.wm;

import stubs.StandInServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WmRoutes {
    public static final String LOGO = "/wm/logo.png";

    private WmRoutes() {
    }

    public static void register(StandInServer s) {
        s.route(LOGO, request -> {
            Map<String, String> q = new HashMap<>();
            if (request.query != null) {
                for (String pair : request.query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
            int w = Integer.parseInt(q.getOrDefault("w", "64"));
            int h = Integer.parseInt(q.getOrDefault("h", "64"));
            return new StandInServer.Reply(200, "image/png", png(w, h));
        });
    }

    /** A PNG of the given size: a blue square with a white frame. */
    public static byte[] png(int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                boolean frame = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                image.setRGB(x, y, frame ? Color.WHITE.getRGB() : new Color(30, 136, 229).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
