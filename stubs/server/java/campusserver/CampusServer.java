// Stands in for the college's server (mobile interface, map server, pictures and downloads):
// answers the app's requests from the plain data files in the data directory.
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CampusServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON_TYPE = "application/json;charset=utf-8";
    private static final String HTML_TYPE = "text/html;charset=utf-8";

    private static HttpServer server;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File dataDir = new File(System.getProperty("campus.data", "stubs/server/data"));
        if (start(port, dataDir)) {
            System.out.println("campus server on port " + port + ", data in " + dataDir.getAbsolutePath());
        }
    }

    /** The address the app's host name resolves to (through the hosts file given to the JVM), else every address. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName("app.campus.example");
        } catch (IOException e) {
            return null;
        }
    }

    /** Starts the server once; a port already taken (by an instance from another class loader) counts as running. */
    public static synchronized boolean start(int port, final File dataDir) {
        if (server != null) {
            return true;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            server = HttpServer.create(new InetSocketAddress(bindAddress(), port), 50);
        } catch (BindException e) {
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange, dataDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        send(exchange, 500, "text/plain;charset=utf-8", e.toString().getBytes(UTF8));
                    } catch (IOException ignored) {
                        // headers already sent
                    }
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        return true;
    }

    private static void serve(HttpExchange ex, File dataDir) throws IOException {
        URI uri = ex.getRequestURI();
        String path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> query = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                while (key.startsWith("?")) {
                    key = key.substring(1);
                }
                if (!key.isEmpty()) {
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if (MapService.handle(ex, path, query, dataDir)) {
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "app.campus.example" : host) + "/";

        switch (path) {
            case "mobileInterface!login": {
                Map<String, Object> user = find(read(dataDir, "users.json"), "username", query.get("username"));
                if (user == null) {
                    json(ex, obj("status", "false", "msg", "\u7528\u6237\u4e0d\u5b58\u5728"));
                } else if (!str(user, "password").equals(query.get("password"))) {
                    json(ex, obj("status", "false", "msg", "\u5bc6\u7801\u9519\u8bef"));
                } else {
                    json(ex, obj("status", "true", "msg", "\u767b\u5f55\u6210\u529f",
                            "username", str(user, "username"), "usertype", str(user, "usertype")));
                }
                return;
            }
            case "mobileInterface!personalInfo": {
                Map<String, Object> user = find(read(dataDir, "users.json"), "username", query.get("xh"));
                if (user == null) {
                    json(ex, obj("status", "false"));
                    return;
                }
                Map<String, Object> reply = obj("status", "true");
                for (String key : new String[]{"xm", "rxrq", "bybz", "xz", "xh", "xb", "yearold", "xsm", "zym", "bm"}) {
                    reply.put(key, key.equals("xh") ? str(user, "username") : str(user, key));
                }
                json(ex, reply);
                return;
            }
            case "app!update": {
                Map<String, Object> version = map(read(dataDir, "version.json"));
                json(ex, obj("versionCode", str(version, "versionCode"), "versionName", str(version, "versionName"),
                        "content", str(version, "content"), "url", base + "download/hhxy.apk"));
                return;
            }
            case "download/hhxy.apk":
            case "Files/Apk/plat1.0.14b.apk": {
                // a stand-in package: a zip naming what it stands for, the app's new version or the
                // card vendor's app (m.xzxyun.com; UpdataService trims the address's trailing space)
                Map<String, Object> version = map(read(dataDir, "version.json"));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((path.startsWith("Files/") ? "package=" + path + "\n"
                        : "versionCode=" + str(version, "versionCode") + "\nversionName=" + str(version, "versionName") + "\n").getBytes(UTF8));
                zip.closeEntry();
                zip.close();
                send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
                return;
            }
            case "mobileInterface!imgpics": {
                List<Object> data = new ArrayList<>();
                for (Object o : list(read(dataDir, "banners.json"))) {
                    Map<String, Object> b = map(o);
                    data.add(obj("id", str(b, "id"), "title", str(b, "title"), "url", base + str(b, "url"), "pic", base + str(b, "pic")));
                }
                json(ex, obj("status", "true", "data", data));
                return;
            }
            case "mobileInterface!profile":
                send(ex, 200, HTML_TYPE, Files.readAllBytes(new File(dataDir, "profile.html").toPath()));
                return;
            case "notify!list":
            case "notify!mobileZoneList": {
                List<Object> all = list(map(read(dataDir, "notices.json")).get(path.equals("notify!list") ? "list" : "mobileZone"));
                List<Object> page = page(all, intParam(query, "page", 1), intParam(query, "pageSize", 10));
                List<Object> data = new ArrayList<>();
                if (page != null) {
                    for (Object o : page) {
                        Map<String, Object> n = map(o);
                        data.add(obj("id", str(n, "id"), "time", str(n, "time"), "title", str(n, "title")));
                    }
                }
                json(ex, obj("status", page == null ? "false" : "true", "notifyData", data));
                return;
            }
            case "notify!view": {
                Map<String, Object> notices = map(read(dataDir, "notices.json"));
                Map<String, Object> n = find(notices.get("list"), "id", query.get("id"));
                if (n == null) {
                    n = find(notices.get("mobileZone"), "id", query.get("id"));
                }
                if (n == null) {
                    notFound(ex);
                    return;
                }
                html(ex, str(n, "title"), "<h3>" + esc(str(n, "title")) + "</h3><p style=\"color:#888\">" + esc(str(n, "time"))
                        + "</p><p>" + esc(str(n, "body")) + "</p>");
                return;
            }
            case "mobileInterface!getSchoolSceneryList": {
                List<Object> all = list(read(dataDir, "scenery.json"));
                int pageNum = intParam(query, "pageNum", 1);
                int pageSize = intParam(query, "pageSize", 5);
                List<Object> page = page(all, pageNum, pageSize);
                List<Object> data = new ArrayList<>();
                if (page == null) {
                    json(ex, obj("status", "false", "next", "0", "data", data));
                    return;
                }
                for (Object o : page) {
                    Map<String, Object> s = map(o);
                    data.add(obj("id", str(s, "id"), "title", str(s, "title"), "pic", base + "pic/scenery" + str(s, "id") + ".jpg",
                            "url", "mobileInterface!scenery?id=" + str(s, "id")));
                }
                json(ex, obj("status", "true", "next", pageNum * pageSize < all.size() ? "1" : "0", "data", data));
                return;
            }
            case "mobileInterface!scenery": {
                Map<String, Object> s = find(read(dataDir, "scenery.json"), "id", query.get("id"));
                if (s == null) {
                    notFound(ex);
                    return;
                }
                html(ex, str(s, "title"), "<h3>" + esc(str(s, "title")) + "</h3><img src=\"pic/scenery" + esc(str(s, "id"))
                        + ".jpg\" width=\"100%\"><p>" + esc(str(s, "content")) + "</p>");
                return;
            }
            case "mobileInterface!grades": {
                Map<String, Object> user = find(read(dataDir, "users.json"), "username", query.get("xh"));
                if (user == null || user.get("grades") == null) {
                    json(ex, obj("status", "false"));
                } else {
                    json(ex, obj("status", "true", "parentData", user.get("grades")));
                }
                return;
            }
            case "mobileInterface!timetable": {
                Map<String, Object> user = find(read(dataDir, "users.json"), "username", query.get("xh"));
                int week = intParam(query, "week", -1);
                if (user == null || user.get("timetable") == null || week < 1) {
                    json(ex, obj("status", "false"));
                    return;
                }
                List<Object> courses = new ArrayList<>();
                for (Object o : list(user.get("timetable"))) {
                    Map<String, Object> c = map(o);
                    if (inWeeks(str(c, "weeks"), week)) {
                        courses.add(obj("skweek", str(c, "skweek"), "skdd", str(c, "skdd"), "skjc", str(c, "skjc"), "kcm", str(c, "kcm")));
                    }
                }
                json(ex, obj("status", "true", "weeks", String.valueOf(week), "timetable", courses));
                return;
            }
            case "oph!getFirstList": {
                Map<String, Object> contacts = map(read(dataDir, "contacts.json"));
                List<Object> groups = new ArrayList<>();
                for (Object o : list(contacts.get("groups"))) {
                    Map<String, Object> g = map(o);
                    List<Object> depts = new ArrayList<>();
                    for (Object d : list(contacts.get("departments"))) {
                        if (str(g, "dept_code").equals(str(map(d), "group"))) {
                            depts.add(obj("code", str(map(d), "code"), "name", str(map(d), "name"), "photo", null, "tel", null));
                        }
                    }
                    groups.add(obj("dept_code", str(g, "dept_code"), "dept_name", str(g, "dept_name"), "need_click", "01",
                            "click_type", str(g, "click_type"), "data", depts));
                }
                json(ex, obj("status", "success", "data", groups));
                return;
            }
            case "oph!getSecondList":
            case "oph!search": {
                Map<String, Object> contacts = map(read(dataDir, "contacts.json"));
                String code = query.get("deptTypeCode");
                String name = query.get("username");
                List<Object> groups = new ArrayList<>();
                for (Object d : list(contacts.get("departments"))) {
                    Map<String, Object> dept = map(d);
                    if (path.equals("oph!getSecondList") && !str(dept, "code").equals(code)) {
                        continue;
                    }
                    List<Object> people = new ArrayList<>();
                    for (Object p : list(contacts.get("people"))) {
                        Map<String, Object> person = map(p);
                        if (str(person, "dept").equals(str(dept, "code"))
                                && (path.equals("oph!getSecondList") || (name != null && !name.isEmpty() && str(person, "name").contains(name)))) {
                            people.add(obj("code", str(person, "code"), "name", str(person, "name"),
                                    "photo", "pic/" + str(person, "code") + ".jpg", "tel", str(person, "mobile")));
                        }
                    }
                    if (path.equals("oph!getSecondList") || !people.isEmpty()) {
                        groups.add(obj("dept_code", str(dept, "code"), "dept_name", str(dept, "name"), "need_click", "00",
                                "click_type", "", "data", people));
                    }
                }
                json(ex, obj("status", groups.isEmpty() ? "false" : "success", "data", groups));
                return;
            }
            case "oph!getDetail": {
                Map<String, Object> p = find(map(read(dataDir, "contacts.json")).get("people"), "code", query.get("usercode"));
                if (p == null) {
                    json(ex, obj("status", "false"));
                    return;
                }
                Map<String, Object> reply = new LinkedHashMap<>();
                for (String key : new String[]{"name", "title", "mobile", "secondNumber", "officeTelephone", "inside", "qq", "email", "officeLocation"}) {
                    reply.put(key, str(p, key));
                }
                reply.put("photo", "pic/" + str(p, "code") + ".jpg");
                json(ex, reply);
                return;
            }
            case "building!list":
            case "building!search": {
                String keyword = path.equals("building!list") ? "" : query.get("keyword");
                Map<String, Object> groups = new LinkedHashMap<>();
                if (keyword != null && (path.equals("building!list") || !keyword.isEmpty())) {
                    for (Object o : list(read(dataDir, "places.json"))) {
                        Map<String, Object> place = map(o);
                        if (!str(place, "name").contains(keyword)) {
                            continue;
                        }
                        String group = str(place, "group");
                        if (!groups.containsKey(group)) {
                            groups.put(group, obj("parenName", group, "childData", new ArrayList<Object>()));
                        }
                        list(map(groups.get(group)).get("childData")).add(obj("childName", str(place, "name"),
                                "lat", str(place, "lat"), "lon", str(place, "lon"), "floorid", str(place, "floorid"), "intro", str(place, "intro")));
                    }
                }
                json(ex, obj("status", groups.isEmpty() ? "false" : "true", "parentData", new ArrayList<Object>(groups.values())));
                return;
            }
            case "mobileInterface!entrance": {
                List<Object> places = list(read(dataDir, "places.json"));
                List<Object> data = new ArrayList<>();
                for (Object o : list(read(dataDir, "entrance.json"))) {
                    Map<String, Object> step = map(o);
                    String lonlat = "";
                    Map<String, Object> place = find(places, "name", str(step, "place"));
                    if ("1".equals(str(step, "navigation")) && place != null) {
                        lonlat = str(place, "lon") + "," + str(place, "lat");
                    }
                    data.add(obj("title", str(step, "title"), "content", str(step, "content"),
                            "navigation", str(step, "navigation"), "lonlat", lonlat));
                }
                json(ex, obj("status", "true", "data", data));
                return;
            }
            default:
                if (path.matches("pic/[A-Za-z0-9_-]+\\.(jpg|png)")) {
                    picture(ex, path.substring(4, path.lastIndexOf('.')), path.substring(path.lastIndexOf('.') + 1));
                } else {
                    notFound(ex);
                }
        }
    }

    /** Draws a plain picture coloured from its name, with the name written on it. */
    private static void picture(HttpExchange ex, String name, String format) throws IOException {
        boolean wide = name.startsWith("banner") || name.startsWith("scenery") || name.startsWith("profile");
        int w = wide ? 320 : 120;
        int h = wide ? 180 : 120;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, wide ? 28 : 20));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(name, (w - fm.stringWidth(name)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        send(ex, 200, format.equals("png") ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    /** Weeks are written like "1-8,10-16" or "3". */
    private static boolean inWeeks(String weeks, int week) {
        for (String range : weeks.split(",")) {
            String[] ends = range.trim().split("-");
            int from = Integer.parseInt(ends[0].trim());
            int to = Integer.parseInt(ends[ends.length - 1].trim());
            if (week >= from && week <= to) {
                return true;
            }
        }
        return false;
    }

    /** The 1-based page of all, or null when the page is past the end. */
    private static List<Object> page(List<Object> all, int page, int size) {
        if (page < 1 || size < 1 || (page - 1) * size >= all.size()) {
            return null;
        }
        return all.subList((page - 1) * size, Math.min(page * size, all.size()));
    }

    private static int intParam(Map<String, String> query, String key, int def) {
        try {
            return Integer.parseInt(query.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static Object read(File dataDir, String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), UTF8));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    /** The first object in the array whose key equals value, or null. */
    private static Map<String, Object> find(Object array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : list(array)) {
            if (value.equals(str(map(o), key))) {
                return map(o);
            }
        }
        return null;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, JSON_TYPE, Json.write(reply).getBytes(UTF8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, HTML_TYPE, page.getBytes(UTF8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
