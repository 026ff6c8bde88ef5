// Part of lfserver, the replacement of the app's server for tests and local runs:
// the sample shop that com.example.theessenceof calls (https://shop.example/index.php?app=..&act=..):
// appAd/getAds (the ads of a position, at most count, each with its image address), appMember/login
// (returnCode "0000" and a new session_id for a known user name and password, posted as a form), the ads' images
// (a PNG in each ad's colour) and the files of shop_files at their own addresses (e.g. the update
// package of UpdateActivity), all reached through the proxy setting.
package lfserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class ShopApi {
    public static final String HOST = "shop.example";

    public static final class Ad {
        public String ad_id, position, title, url, ad_type, item_id;
        /** Colour of the ad's image, #RRGGBB. */
        public String color;
    }

    public static final class Member {
        public String user_name, password;
        public int logins;
    }

    public static final class File {
        public String url, text;
    }

    private ShopApi() {
    }

    public static void register(StubServer server) {
        State state = server.state();
        server.endpoint(HOST, "index.php", r -> Reply.json(200, index(state, r)));
        for (Ad ad : state.shop_ads) {
            server.endpoint(HOST, imagePath(ad), r -> new Reply(200, "image/png", png(ad)));
        }
        for (File f : state.shop_files) {
            URI u = URI.create(f.url);
            server.endpoint(u.getHost(), u.getPath(),
                    r -> new Reply(200, "application/octet-stream", f.text.getBytes(StandardCharsets.UTF_8)));
        }
    }

    static JsonObject index(State state, Request r) {
        String call = r.param("app") + "/" + r.param("act");
        if (call.equals("appAd/getAds")) {
            return ads(state, r.param("position"), Integer.parseInt(r.param("count")));
        }
        if (call.equals("appMember/login")) {
            return login(state, r.param("user_name"), r.param("password"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", "404");
        o.addProperty("message", "no such call: " + call);
        return o;
    }

    static JsonObject ads(State state, String position, int count) {
        JsonArray result = new JsonArray();
        for (Ad ad : state.shop_ads) {
            if (ad.position.equals(position) && result.size() < count) {
                JsonObject o = Reply.put(new JsonObject(), ad, "ad_id", "url", "title");
                o.addProperty("file_path", "https://" + HOST + "/" + imagePath(ad));
                result.add(Reply.put(o, ad, "ad_type", "item_id"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", "0000");
        o.add("result", result);
        return o;
    }

    static JsonObject login(State state, String userName, String password) {
        JsonObject o = new JsonObject();
        for (Member m : state.shop_members) {
            if (m.user_name.equals(userName) && m.password.equals(password)) {
                m.logins++;
                o.addProperty("returnCode", "0000");
                o.addProperty("session_id", Crypto.md5(m.user_name + "#" + m.logins));
                return o;
            }
        }
        o.addProperty("returnCode", "0001");
        o.addProperty("session_id", "");
        o.addProperty("message", "用户名或密码错误");
        return o;
    }

    private static String imagePath(Ad ad) {
        return "data/files/ad/" + ad.ad_id + ".png";
    }

    private static byte[] png(Ad ad) throws java.io.IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(ad.color).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
