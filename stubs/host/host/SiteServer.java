// Replacement for the app's own site (allClass.urlSite), which can't be had here: a small working
// server kept in memory. Users with their pass, balance, e-mail state, VIP end and daily bonus; open
// tasks (URLs promoted with likes), who liked what, added URLs, history and server notifications.
// Every answer is computed from the request and this state, in the formats the app cuts them by.
package host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SiteServer {

    public static class User {
        public final String id;
        public String pass;
        public int balance;
        public int email;
        public long vipUntil;
        String lastBonusDay = "";
        final Set<String> friendsCounted = new HashSet<>();
        public final Set<String> liked = new HashSet<>();

        User(String id, int balance) {
            this.id = id;
            this.balance = balance;
        }
    }

    public static class Task {
        public final int id;
        public final String owner, item, type, author, img, txt;
        public final int cost;
        public int likesLeft;

        Task(int id, String owner, String item, String type, int cost, int likes, String author, String img, String txt) {
            this.id = id;
            this.owner = owner;
            this.item = item;
            this.type = type;
            this.cost = cost;
            this.likesLeft = likes;
            this.author = author;
            this.img = img;
            this.txt = txt;
        }
    }

    static class Entry {
        final int id;
        final String user, date, who, msg, url;

        Entry(int id, String user, String date, String who, String msg, String url) {
            this.id = id;
            this.user = user;
            this.date = date;
            this.who = who;
            this.msg = msg;
            this.url = url;
        }
    }

    /** The version the site offers; reguser tells it. */
    public String version = "1.0";
    public String bannerId = "ca-app-pub-0000000000000000/0000000001";
    public int dailyBonus = 10, friendBonus = 50, startBalance = 20, costGlav = 10;
    public boolean fullBanner = true, videoBanner = false, banner = true, piarLK = true;
    public final Set<String> blackList = new HashSet<>();
    /** Server messages that push.json lists: id, version, title, text, action. */
    public final List<String[]> notifications = new ArrayList<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Task> tasks = new ArrayList<>();
    final List<Entry> news = new ArrayList<>();
    final List<Entry> history = new ArrayList<>();
    private int nextId = 1;
    /** The clock, in seconds; a test may move it. */
    public long now = System.currentTimeMillis() / 1000L;

    public synchronized User user(String id) { return users.get(id); }

    public synchronized User addUser(String id, String pass, int balance) {
        User u = new User(id, balance);
        u.pass = pass;
        users.put(id, u);
        return u;
    }

    /** Only a test's own call makes a user VIP: no payment is rebuilt here. */
    public synchronized void makeVip(String id, long until) { users.get(id).vipUntil = until; }

    public synchronized Task addTask(String owner, String item, String type, int cost, int likes, String author, String img, String txt) {
        Task t = new Task(nextId++, owner, item, type, cost, likes, author, img, txt);
        tasks.add(t);
        return t;
    }

    public synchronized List<Task> openTasks() { return new ArrayList<>(tasks); }

    public synchronized void addHistory(String user, String who, String msg, String url) {
        history.add(new Entry(nextId++, user, date(), who, msg, url));
    }

    public synchronized int newsCount(String user) { return count(news, user); }

    public synchronized int historyCount(String user) { return count(history, user); }

    private static int count(List<Entry> list, String user) {
        int n = 0;
        for (Entry e : list) if (e.user.equals(user)) n++;
        return n;
    }

    public synchronized String handle(String path, Map<String, String> q) {
        if (path.endsWith("push.json")) return push();
        String typ = q.getOrDefault("typ", "");
        String id = q.getOrDefault("id", "");
        switch (typ) {
            case "reguser": return reguser(id, q.get("pass"));
            case "getrekl": return "{glav:" + costGlav + ":endglav}{FullBanner:" + fullBanner + "}{VideoBanner:" + videoBanner
                    + "}{Banner:" + banner + "}{PiarLK:" + piarLK + "}";
            case "zadaniya": return zadaniya();
            case "getsp1": return getsp1(id);
            case "clr": return clr(q.get("owner_id"), q.get("item_id"));
        }
        User u = users.get(id);
        if (u == null || u.pass == null || !u.pass.equals(q.get("pass"))) return "false";
        switch (typ) {
            case "bonusid": return bannerId;
            case "getpass": return getpass(u);
            case "like": return like(u, q.get("owner_id"), q.get("item_id"));
            case "frndadd": return frndadd(u, q.getOrDefault("frnd", ""));
            case "otpravka": return otpravka(u, q);
            case "mynews": return mynews(u);
            case "deletemynews": return deletemynews(u, q.get("iddel"));
            case "history": return history(u);
            case "deletehistory": return history.removeIf(e -> e.user.equals(u.id) && String.valueOf(e.id).equals(q.get("iddel")))
                    ? "Delete true" : "Delete false";
            default: return "error typ";
        }
    }

    private String push() {
        StringBuilder sb = new StringBuilder("{\"notifications\":[");
        for (int i = 0; i < notifications.size(); i++) {
            String[] n = notifications.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"id\":").append(n[0]).append(",\"version\":").append(n[1]).append(",\"title\":").append(quote(n[2]))
                    .append(",\"text\":").append(quote(n[3])).append(",\"action\":").append(quote(n[4])).append('}');
        }
        return sb.append("]}").toString();
    }

    private String reguser(String id, String pass) {
        if (id.isEmpty() || pass == null || pass.isEmpty()) return "false";
        User u = users.get(id);
        if (u == null) u = addUser(id, pass, startBalance);
        u.pass = pass;
        return "ok versia:" + version;
    }

    private String getpass(User u) {
        String bonus = "false";
        String today = String.valueOf(now / 86400L);
        if (!today.equals(u.lastBonusDay)) {
            u.lastBonusDay = today;
            u.balance += dailyBonus;
            bonus = String.valueOf(dailyBonus);
        }
        String vip = u.vipUntil > now ? String.valueOf(u.vipUntil) : "false";
        return "bonus_day:" + bonus + "email:" + u.email + "balans:" + u.balance + "vip:" + vip + "breakpoint";
    }

    private String zadaniya() {
        StringBuilder sb = new StringBuilder("[");
        for (Task t : tasks) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"cost\":\"").append(t.cost).append("\",\"url\":\"").append(t.item).append("\",\"typ\":\"").append(t.type)
                    .append("\",\"likeall\":\"").append(t.likesLeft).append("\",\"kto\":\"").append(t.author)
                    .append("\",\"img\":\"").append(t.img).append("\",\"txt\":\"").append(t.txt)
                    .append("\",\"owner_id\":\"").append(t.owner).append("\",\"breakpoint\":\"\"}");
        }
        return sb.append(']').toString();
    }

    /** The tasks a user may not take: those he liked and his own. */
    private String getsp1(String id) {
        User u = users.get(id);
        StringBuilder sb = new StringBuilder();
        for (Task t : tasks) {
            if (t.author.equals(id) || (u != null && u.liked.contains(t.owner + "_" + t.item))) {
                sb.append(id).append('_').append(t.item).append('_').append(t.owner).append('_').append(t.author).append(';');
            }
        }
        return sb.toString();
    }

    private Task task(String owner, String item) {
        for (Task t : tasks) if (t.owner.equals(owner) && t.item.equals(item)) return t;
        return null;
    }

    private String like(User u, String owner, String item) {
        Task t = task(owner, item);
        if (t == null || t.likesLeft <= 0) return "false 3";
        if (!u.liked.add(owner + "_" + item)) return "false 2";
        int got = u.vipUntil > now ? t.cost * 2 : t.cost;
        u.balance += got;
        if (--t.likesLeft <= 0) tasks.remove(t);
        String url = itemUrl(t.type, owner, item);
        history.add(new Entry(nextId++, u.id, date(), t.author, "Вы поставили лайк: +" + got + " Like", url));
        history.add(new Entry(nextId++, t.author, date(), u.id, "Ваша запись получила лайк, осталось " + t.likesLeft, url));
        return "true";
    }

    private String clr(String owner, String item) {
        Task t = task(owner, item);
        if (t == null) return "false";
        tasks.remove(t);
        return "true";
    }

    private String frndadd(User u, String frnd) {
        int n = 0;
        for (String f : frnd.split(",")) {
            if (users.containsKey(f) && !f.equals(u.id) && u.friendsCounted.add(f)) n++;
        }
        u.balance += n * friendBonus;
        return "<cntfrd>" + n + "</cntfrd><bal>" + friendBonus + "</bal>";
    }

    private String otpravka(User u, Map<String, String> q) {
        String owner = q.getOrDefault("owner_id", ""), item = q.getOrDefault("item_id", ""), type = q.getOrDefault("type", "");
        int cost, likes;
        try {
            cost = Integer.parseInt(q.get("cost"));
            likes = Integer.parseInt(q.get("likes"));
        } catch (RuntimeException e) {
            return "error params";
        }
        if (blackList.contains(owner)) return "error BlackList";
        if (task(owner, item) != null) return "error 1";
        if (cost < 1 || likes < 1) return "error params";
        if (u.balance < cost * likes) return "error balans";
        u.balance -= cost * likes;
        String txt = q.getOrDefault("txt", "");
        Task t = addTask(owner, item, type, cost, likes, u.id, q.getOrDefault("img", ""), txt);
        news.add(new Entry(t.id, u.id, date(), u.id, txt.isEmpty() ? likes + " Like" : txt, itemUrl(type, owner, item)));
        return "true";
    }

    private String mynews(User u) {
        StringBuilder sb = new StringBuilder();
        for (Entry e : news) {
            if (e.user.equals(u.id)) sb.append("{id:").append(e.id).append("url:").append(e.url).append("message:").append(e.msg).append('}');
        }
        return sb.toString();
    }

    /** Deleting an added URL ends its task and gives back the likes not yet spent. */
    private String deletemynews(User u, String iddel) {
        for (Entry e : news) {
            if (e.user.equals(u.id) && String.valueOf(e.id).equals(iddel)) {
                news.remove(e);
                for (Task t : tasks) {
                    if (t.id == e.id) {
                        u.balance += t.likesLeft * t.cost;
                        tasks.remove(t);
                        break;
                    }
                }
                return "Delete true";
            }
        }
        return "Delete false";
    }

    private String history(User u) {
        StringBuilder sb = new StringBuilder("[");
        for (Entry e : history) {
            if (!e.user.equals(u.id)) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"iddel\":\"").append(e.id).append("\",\"mydate\":\"").append(e.date).append("\",\"kto\":\"").append(e.who)
                    .append("\",\"msg\":\"").append(e.msg).append("\",\"url\":\"").append(e.url).append("\",\"breakpoint\":\"\"}");
        }
        return sb.append(']').toString();
    }

    static String itemUrl(String type, String owner, String item) {
        return "https://vk.com/" + ("post".equals(type) ? "wall" : type) + owner + "_" + item;
    }

    private String date() {
        return new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(new java.util.Date(now * 1000L));
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
