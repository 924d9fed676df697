// Part of the replacements for the app's servers: holds the site and VK replacements and hands each
// request to the one for its host, as the network would. State lives until the next reset.
package host;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class Servers {
    public static SiteServer site;
    public static VkServer vk;

    static {
        reset();
    }

    /** Fresh servers holding the seed data. */
    public static void reset() {
        site = new SiteServer();
        vk = new VkServer();
        Seed.fill(site, vk);
        ImageRoute.install();
    }

    /** The body of the answer to a GET of this URI; an unknown host is not found, as without DNS. */
    public static String get(URI uri) throws UnknownHostException {
        Map<String, String> q = query(uri.getRawQuery());
        String path = uri.getPath() == null ? "" : uri.getPath();
        switch (String.valueOf(uri.getHost())) {
            case "www.site.example": return site.handle(path, q);
            case "api.vk.com": return vk.method(path.substring(path.lastIndexOf('/') + 1), q);
            case "vk.com":
            case "m.vk.com": return vk.page(path.replaceFirst("^/", ""));
            default: throw new UnknownHostException(uri.getHost());
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(pair, "");
            }
        }
        return q;
    }
}
