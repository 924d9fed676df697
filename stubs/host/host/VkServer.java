// Replacement for VK (oauth.vk.com, api.vk.com, vk.com and its picture host), which can't be had here:
// a small working server kept in memory. Accounts with friends, photos and wall posts with like counts;
// the sign-in page answers with a token for its current account; the API methods the app calls work on
// that state; profile pages link to the wall; pictures are small generated images.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VkServer {
    public static final String IMAGES = "https://img.vk.example/";

    public static class Item {
        public final int id;
        public final String text;
        public final Set<String> likes = new HashSet<>();

        Item(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static class Account {
        public final String id, name, screenName;
        public boolean refusesApp;
        public final Set<String> friends = new HashSet<>();
        public final Map<Integer, Item> photos = new LinkedHashMap<>();
        public final Map<Integer, Item> wall = new LinkedHashMap<>();

        Account(String id, String name, String screenName) {
            this.id = id;
            this.name = name;
            this.screenName = screenName;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** Who has given the app access: VK's app users. */
    final Set<String> appUsers = new HashSet<>();
    final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Integer> callsWithoutKey = new HashMap<>();
    private int nextId = 1;
    /** Every how many likes.add calls without a key a captcha is asked for. */
    public int captchaEvery = 5;
    /** The account that the sign-in page is signed in as. */
    public String current;

    public synchronized Account addAccount(String id, String name, String screenName) {
        Account a = new Account(id, name, screenName);
        accounts.put(id, a);
        return a;
    }

    public synchronized Account account(String id) { return accounts.get(id); }

    public synchronized void befriend(String a, String b) {
        accounts.get(a).friends.add(b);
        accounts.get(b).friends.add(a);
    }

    public synchronized Item addPhoto(String owner, String text, int likes) { return add(accounts.get(owner).photos, text, likes); }

    public synchronized Item addPost(String owner, String text, int likes) { return add(accounts.get(owner).wall, text, likes); }

    private Item add(Map<Integer, Item> to, String text, int likes) {
        Item it = new Item(nextId++, text);
        for (int i = 0; i < likes; i++) it.likes.add("fan" + i);
        to.put(it.id, it);
        return it;
    }

    public synchronized void giveAccess(String id) { appUsers.add(id); }

    public synchronized String tokenOf(String id) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(id)) return e.getKey();
        return null;
    }

    /** The key that the captcha picture with this sid shows. */
    public synchronized String captchaKey(String sid) { return captchas.get(sid); }

    /** The sign-in page: the URL it redirects to for the current account. */
    public synchronized String authorize(String url) {
        Account a = accounts.get(current);
        // The reply comes at once for the current account, with no sign-in or consent step. A
        // request without response_type=token, including one for the code flow, gets the denial
        // redirect here; VK also grants a code in that case. The answer here always goes to
        // oauth.vk.com/blank.html and ignores any redirect_uri in the URL, while VK redirects to
        // the redirect_uri it is given.
        if (a == null || a.refusesApp || !url.contains("response_type=token")) {
            return "https://oauth.vk.com/blank.html#error=access_denied&error_reason=user_denied&error_description=User denied your request";
        }
        String token = tokenOf(a.id);
        if (token == null) {
            token = Integer.toHexString(a.id.hashCode()) + Long.toHexString(tokens.size() + 1000L) + "vk";
            tokens.put(token, a.id);
        }
        appUsers.add(a.id);
        return "https://oauth.vk.com/blank.html#access_token=" + token + "&expires_in=0&user_id=" + a.id;
    }

    /** A profile page: vk.com/NAME links to its latest wall post; an unknown name gets a page without one. */
    public synchronized String page(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.screenName) || name.equals("id" + a.id)) {
                int post = 0;
                for (Integer id : a.wall.keySet()) post = id;
                return "<html><body><h1>" + a.name + "</h1><a href=\"/wall" + a.id + "_" + post + "\">Записи</a></body></html>";
            }
        }
        return "<html><body>Страница удалена либо ещё не создана.</body></html>";
    }

    public synchronized String method(String name, Map<String, String> q) {
        String me = tokens.get(q.getOrDefault("access_token", ""));
        if (me == null) return error(5, "User authorization failed: invalid access_token");
        switch (name) {
            case "friends.getAppUsers": {
                List<String> ids = new ArrayList<>();
                for (String f : accounts.get(me).friends) if (appUsers.contains(f)) ids.add(f);
                ids.sort(null);
                return "{\"response\":[" + String.join(",", ids) + "]}";
            }
            case "photos.getAll": return items(q.get("owner_id"), true);
            case "wall.get": return items(q.get("owner_id"), false);
            case "likes.add": return likesAdd(me, q);
            case "wall.post": {
                Account owner = accounts.get(q.getOrDefault("owner_id", ""));
                if (owner == null) return error(100, "One of the parameters specified was missing or invalid: owner_id");
                if (!owner.id.equals(me) && !owner.friends.contains(me)) return error(15, "Access denied");
                Item post = add(owner.wall, q.getOrDefault("message", ""), 0);
                return "{\"response\":{\"post_id\":" + post.id + "}}";
            }
            default: return error(3, "Unknown method passed");
        }
    }

    /**
     * Any count or offset in the query is ignored, so every photo or post comes back in one reply.
     * VK's wall.get and photos.getAll instead return the results in pages, 20 items by default.
     */
    private String items(String ownerId, boolean photos) {
        Account a = accounts.get(ownerId == null ? "" : ownerId);
        if (a == null) return error(100, "One of the parameters specified was missing or invalid: owner_id");
        Map<Integer, Item> from = photos ? a.photos : a.wall;
        if (from.isEmpty()) return "{\"response\":{\"count\":0,\"items\":[]}}";
        StringBuilder sb = new StringBuilder("{\"response\":{\"count\":" + from.size() + ",\"items\":[");
        boolean first = true;
        for (Item it : from.values()) {
            if (!first) sb.append(',');
            first = false;
            String pic = "\"photo_604\":" + SiteServer.quote(picture(a.id, it.id));
            sb.append("{\"id\":").append(it.id).append(",\"owner_id\":").append(a.id).append(",\"text\":").append(SiteServer.quote(it.text));
            if (photos) sb.append(',').append(pic);
            else sb.append(",\"attachments\":[{\"type\":\"photo\",\"photo\":{\"id\":").append(it.id).append(',').append(pic).append("}}]");
            sb.append(",\"likes\":{\"count\":").append(it.likes.size()).append("}}");
        }
        return sb.append("]}}").toString();
    }

    public static String picture(String owner, int item) { return IMAGES + "photo" + owner + "_" + item + ".jpg"; }

    /** Every captchaEvery-th call without a key asks for one; a call with the right key goes through. */
    private String likesAdd(String me, Map<String, String> q) {
        String sid = q.get("captcha_sid");
        if (sid != null) {
            String key = captchas.remove(sid);
            if (key == null || !key.equals(q.get("captcha_key"))) return captcha(me);
        } else {
            int n = callsWithoutKey.merge(me, 1, Integer::sum);
            if (n % captchaEvery == 0) return captcha(me);
        }
        Account owner = accounts.get(q.getOrDefault("owner_id", ""));
        Item it = null;
        if (owner != null) {
            String type = q.getOrDefault("type", "");
            it = ("photo".equals(type) ? owner.photos : "post".equals(type) ? owner.wall : new HashMap<Integer, Item>())
                    .get(parse(q.get("item_id")));
        }
        if (it == null) return error(100, "One of the parameters specified was missing or invalid: item_id");
        it.likes.add(me);
        return "{\"response\":{\"likes\":" + it.likes.size() + "}}";
    }

    private String captcha(String me) {
        String sid = String.valueOf(100000 + nextId++);
        captchas.put(sid, Integer.toString((me + sid).hashCode() & 0xfffff, 36));
        return "{\"error\":{\"error_code\":14,\"error_msg\":\"Captcha needed\",\"captcha_sid\":\"" + sid
                + "\",\"captcha_img\":\"" + IMAGES.replace("/", "\\/") + "captcha.php?sid=" + sid + "\"}}";
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String error(int code, String msg) {
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + SiteServer.quote(msg) + "}}";
    }
}
