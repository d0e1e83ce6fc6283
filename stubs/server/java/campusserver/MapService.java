// Stands in for the college's map server: map data (MapData's binary format), the image map's slices,
// the road network zip and the map points' images, all made from the plain files in data/map.
package campusserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Map routes of the stand-in server. Data files (data/map):
 * <ul>
 * <li>maps.txt: the index; "group managerKey keys name childKeys...", "data managerKey keys file",
 * "tiles mapId file maxResolution minLevel maxLevel".</li>
 * <li>a map file per floor or map (campus_1F.txt ...): name, version, region, bound, then one record a
 * line (line / polygon / model / point, see the files' heads); turned into MapData's binary format on
 * request.</li>
 * <li>navigation/&lt;parkid&gt;/: the road network (roads.txt, MapGuidRoadGroup's format) and
 * version.txt, sent zipped.</li>
 * </ul>
 */
public class MapService {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String JSON_TYPE = "application/json;charset=utf-8";
    /** MapData's file magic, "ZMAP" */
    private static final int MAGIC = 0x5A4D4150;
    private static final int SLICE = 256;
    private static final Color[] LEVEL_COLORS = {
            new Color(0xE6EFDC), new Color(0xDCE8F2), new Color(0xF2EAD8), new Color(0xEDE0EE) };

    public static boolean handle(HttpExchange exchange, String path, Map<String, String> query, File dataDir)
            throws IOException {
        File mapDir = new File(dataDir, "map");
        if (path.equals("map_getMapData") || path.equals("appMap_getMapData")) {
            mapData(exchange, query, mapDir);
        } else if (path.equals("getMapNavigation")) {
            navigation(exchange, query, mapDir);
        } else if (path.equals("map_getNavigationVersion")) {
            navigationVersion(exchange, query, mapDir);
        } else if (path.startsWith("map/data/") && path.endsWith(".jpg")) {
            slice(exchange, path, mapDir);
        } else if (path.startsWith("images/") && path.endsWith(".png")) {
            pointImage(exchange, path.substring("images/".length(), path.length() - ".png".length()));
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- map data

    private static void mapData(HttpExchange ex, Map<String, String> query, File mapDir) throws IOException {
        String action = query.get("action");
        String[] entry = findEntry(mapDir, query.get("managerKey"), query.get("dataKeys"));
        if ("getInfo".equals(action)) {
            StringBuilder sb = new StringBuilder("[");
            if (entry != null && entry[0].equals("group")) {
                StringBuilder subKeys = new StringBuilder();
                for (int i = 4; i < entry.length; i++) {
                    subKeys.append(i > 4 ? "," : "").append(entry[i]);
                }
                sb.append("{\"type\":\"group\",\"name\":").append(quote(entry[3])).append(",\"key\":")
                        .append(quote(entry[2])).append(",\"subKeys\":").append(quote(subKeys.toString()))
                        .append("}");
                for (int i = 4; i < entry.length; i++) {
                    String[] child = findEntry(mapDir, entry[1], entry[i]);
                    if (child != null && child[0].equals("data")) {
                        sb.append(",").append(dataInfo(mapDir, child));
                    }
                }
            } else if (entry != null) {
                sb.append(dataInfo(mapDir, entry));
            }
            sb.append("]");
            send(ex, 200, JSON_TYPE, sb.toString().getBytes(UTF8));
        } else if ("getData".equals(action) && entry != null && entry[0].equals("data")) {
            send(ex, 200, "application/octet-stream", toBinary(readMapFile(new File(mapDir, entry[3]))));
        } else {
            notFound(ex);
        }
    }

    private static String dataInfo(File mapDir, String[] entry) throws IOException {
        MapFile mf = readMapFile(new File(mapDir, entry[3]));
        return "{\"type\":\"data\",\"name\":" + quote(mf.name) + ",\"key\":" + quote(entry[2]) + ",\"length\":"
                + toBinary(mf).length + ",\"version\":" + mf.version + "}";
    }

    /** The index line of a group or data entry, or null. */
    private static String[] findEntry(File mapDir, String managerKey, String dataKeys) throws IOException {
        for (String[] line : readIndex(mapDir)) {
            if ((line[0].equals("group") || line[0].equals("data")) && line.length >= 4
                    && line[1].equals(managerKey) && line[2].equals(dataKeys)) {
                return line;
            }
        }
        return null;
    }

    private static List<String[]> readIndex(File mapDir) throws IOException {
        List<String[]> ret = new ArrayList<String[]>();
        for (String line : readLines(new File(mapDir, "maps.txt"))) {
            ret.add(line.split("\\s+"));
        }
        return ret;
    }

    /** Non-empty lines that are not comments, trimmed. */
    private static List<String> readLines(File file) throws IOException {
        List<String> ret = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    ret.add(line);
                }
            }
        } finally {
            br.close();
        }
        return ret;
    }

    /** One map data file as read from its text form. */
    static class MapFile {
        String name = "";
        long version;
        double[] region;
        double[] bound;
        List<MapItem> lines = new ArrayList<MapItem>();
        List<MapItem> polygons = new ArrayList<MapItem>();
        List<MapItem> models = new ArrayList<MapItem>();
        List<MapItem> points = new ArrayList<MapItem>();
    }

    /** A road, polygon, model or point. */
    static class MapItem {
        long id;
        double[] lonlats;
        int fill, border;
        float width, height;
        String name = "";
        byte[] other;
    }

    static MapFile readMapFile(File file) throws IOException {
        MapFile mf = new MapFile();
        for (String line : readLines(file)) {
            String[] s = line.split("\\s+");
            try {
                if (s[0].equals("name")) {
                    mf.name = line.substring(4).trim();
                } else if (s[0].equals("version")) {
                    mf.version = Long.parseLong(s[1]);
                } else if (s[0].equals("region")) {
                    mf.region = doubles(s, 1, 4);
                } else if (s[0].equals("bound")) {
                    mf.bound = doubles(s, 1, 4);
                } else if (s[0].equals("line")) {
                    // line id grade width color name points...
                    MapItem item = item(s, 5, 6);
                    item.width = Float.parseFloat(s[3]);
                    item.fill = color(s[4]);
                    item.border = -1;
                    item.other = s[2].getBytes(UTF8);
                    mf.lines.add(item);
                } else if (s[0].equals("polygon")) {
                    // polygon id kind fill border name points...
                    MapItem item = item(s, 5, 6);
                    item.fill = color(s[3]);
                    item.border = color(s[4]);
                    item.other = ("p" + s[2]).getBytes(UTF8);
                    mf.polygons.add(item);
                } else if (s[0].equals("model")) {
                    // model id height fill border name points...
                    MapItem item = item(s, 5, 6);
                    item.height = Float.parseFloat(s[2]);
                    item.fill = color(s[3]);
                    item.border = color(s[4]);
                    item.other = "mb".getBytes(UTF8);
                    mf.models.add(item);
                } else if (s[0].equals("point")) {
                    // point id image type name lon,lat
                    MapItem item = item(s, 4, 5);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    writeBytes(dos, s[2].getBytes(UTF8));
                    writeBytes(dos, s[3].getBytes(UTF8));
                    item.other = bos.toByteArray();
                    mf.points.add(item);
                } else {
                    throw new IOException("unknown record");
                }
            } catch (RuntimeException e) {
                throw new IOException(file.getName() + ": bad line: " + line, e);
            } catch (IOException e) {
                throw new IOException(file.getName() + ": bad line: " + line, e);
            }
        }
        if (mf.region == null || mf.bound == null) {
            throw new IOException(file.getName() + ": no region or bound");
        }
        return mf;
    }

    /** id at 1, name at nameAt ("-" for none), lon,lat pairs from pointsAt on. */
    private static MapItem item(String[] s, int nameAt, int pointsAt) {
        MapItem item = new MapItem();
        item.id = Long.parseLong(s[1]);
        item.name = s[nameAt].equals("-") ? "" : s[nameAt];
        item.lonlats = new double[(s.length - pointsAt) * 2];
        for (int i = pointsAt; i < s.length; i++) {
            String[] ll = s[i].split(",");
            item.lonlats[(i - pointsAt) * 2] = Double.parseDouble(ll[0]);
            item.lonlats[(i - pointsAt) * 2 + 1] = Double.parseDouble(ll[1]);
        }
        return item;
    }

    private static double[] doubles(String[] s, int from, int count) {
        double[] ret = new double[count];
        for (int i = 0; i < count; i++) {
            ret[i] = Double.parseDouble(s[from + i]);
        }
        return ret;
    }

    private static int color(String hex) {
        return (int) Long.parseLong(hex, 16);
    }

    /** MapData's file format; see com.zalmevex.mapview.cobject.MapData. */
    static byte[] toBinary(MapFile mf) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(MAGIC);
        dos.writeLong(mf.version);
        for (int i = 0; i < 4; i++) {
            dos.writeDouble(mf.region[i]);
        }
        for (int i = 0; i < 4; i++) {
            dos.writeDouble(mf.bound[i]);
        }
        writeItems(dos, mf.lines);
        writeItems(dos, mf.polygons);
        writeItems(dos, mf.models);
        writeItems(dos, mf.points);
        dos.flush();
        return bos.toByteArray();
    }

    private static void writeItems(DataOutputStream dos, List<MapItem> items) throws IOException {
        dos.writeInt(items.size());
        for (MapItem item : items) {
            dos.writeLong(item.id);
            dos.writeInt(item.lonlats.length / 2);
            for (double d : item.lonlats) {
                dos.writeDouble(d);
            }
            dos.writeInt(item.fill);
            dos.writeInt(item.border);
            dos.writeFloat(item.width);
            dos.writeFloat(item.height);
            writeBytes(dos, item.name.getBytes(UTF8));
            writeBytes(dos, item.other);
        }
    }

    private static void writeBytes(DataOutputStream dos, byte[] bytes) throws IOException {
        dos.writeInt(bytes.length);
        dos.write(bytes);
    }

    // ---------------------------------------------------------------- image map slices

    /** map/data/&lt;mapId&gt;/mobile/&lt;level&gt;/&lt;x&gt;/&lt;y&gt;.jpg */
    private static void slice(HttpExchange ex, String path, File mapDir) throws IOException {
        String[] p = path.substring(0, path.length() - ".jpg".length()).split("/");
        String[] tiles = null;
        if (p.length == 7 && p[3].equals("mobile")) {
            for (String[] line : readIndex(mapDir)) {
                if (line[0].equals("tiles") && line.length >= 6 && line[1].equals(p[2])) {
                    tiles = line;
                }
            }
        }
        int level, x, y;
        try {
            level = Integer.parseInt(p[4]);
            x = Integer.parseInt(p[5]);
            y = Integer.parseInt(p[6]);
        } catch (RuntimeException e) {
            tiles = null;
            level = x = y = 0;
        }
        if (tiles == null || level < Integer.parseInt(tiles[4]) || level > Integer.parseInt(tiles[5])) {
            notFound(ex);
            return;
        }
        MapFile mf = readMapFile(new File(mapDir, tiles[2]));
        // degrees per pixel at this level; slices counted from the region's west and north edges
        double res = Double.parseDouble(tiles[3]) / Math.pow(2, level);
        double sliceDeg = SLICE * res;
        int nx = (int) Math.ceil(Math.abs(mf.region[2] - mf.region[0]) / sliceDeg - 1e-9);
        int ny = (int) Math.ceil(Math.abs(mf.region[3] - mf.region[1]) / sliceDeg - 1e-9);
        if (x < 0 || y < 0 || x >= nx || y >= ny) {
            notFound(ex);
            return;
        }
        double west = Math.min(mf.region[0], mf.region[2]) + x * sliceDeg;
        double north = Math.max(mf.region[1], mf.region[3]) - y * sliceDeg;

        BufferedImage img = new BufferedImage(SLICE, SLICE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(LEVEL_COLORS[level % LEVEL_COLORS.length]);
        g.fillRect(0, 0, SLICE, SLICE);
        g.setColor(new Color(0, 0, 0, 28));
        for (int i = 32; i < SLICE; i += 32) {
            g.drawLine(i, 0, i, SLICE);
            g.drawLine(0, i, SLICE, i);
        }
        // roads: width in metres, about 111 km a degree
        double metresPerPixel = res * 111000 * Math.cos(Math.toRadians(north));
        for (MapItem item : mf.lines) {
            g.setColor(new Color(item.fill, true));
            g.setStroke(new BasicStroke((float) Math.max(1.5, item.width / metresPerPixel),
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(shape(item, west, north, res, false));
        }
        List<MapItem> shapes = new ArrayList<MapItem>(mf.polygons);
        shapes.addAll(mf.models);
        g.setStroke(new BasicStroke(1.5f));
        for (MapItem item : shapes) {
            Path2D outline = shape(item, west, north, res, true);
            g.setColor(new Color(item.fill, true));
            g.fill(outline);
            g.setColor(new Color(item.border, true));
            g.draw(outline);
        }
        g.setColor(new Color(0x66000000, true));
        g.drawRect(0, 0, SLICE - 1, SLICE - 1);
        g.setColor(new Color(0x55333333, true));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        drawCentred(g, level + " " + x + " " + y, SLICE / 2, SLICE / 2);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bos);
        send(ex, 200, "image/jpeg", bos.toByteArray());
    }

    private static Path2D shape(MapItem item, double west, double north, double res, boolean close) {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i + 1 < item.lonlats.length; i += 2) {
            double px = (item.lonlats[i] - west) / res;
            double py = (north - item.lonlats[i + 1]) / res;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        if (close) {
            path.closePath();
        }
        return path;
    }

    private static void drawCentred(Graphics2D g, String text, int cx, int cy) {
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, cx - fm.stringWidth(text) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
    }

    // ---------------------------------------------------------------- points' images

    /** A coloured circle with the name's first letter; the colour comes from the name. */
    private static void pointImage(HttpExchange ex, String name) throws IOException {
        if (name.length() == 0 || name.indexOf('/') >= 0) {
            notFound(ex);
            return;
        }
        int size = 64;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.65f, 0.85f));
        g.fillOval(2, 2, size - 4, size - 4);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(3f));
        g.drawOval(3, 3, size - 6, size - 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        drawCentred(g, name.substring(0, 1).toUpperCase(), size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        send(ex, 200, "image/png", bos.toByteArray());
    }

    // ---------------------------------------------------------------- road network

    /** The folder navigation/&lt;parkid&gt;, or null. */
    private static File navigationDir(Map<String, String> query, File mapDir) {
        String parkid = query.containsKey("parkid") ? query.get("parkid") : "1";
        if (!parkid.matches("[0-9A-Za-z_]+")) {
            return null;
        }
        File dir = new File(new File(mapDir, "navigation"), parkid);
        return dir.isDirectory() ? dir : null;
    }

    private static void navigation(HttpExchange ex, Map<String, String> query, File mapDir) throws IOException {
        File dir = navigationDir(query, mapDir);
        if (dir == null) {
            notFound(ex);
            return;
        }
        File[] files = dir.listFiles();
        Arrays.sort(files);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        for (File f : files) {
            if (f.isFile()) {
                zos.putNextEntry(new ZipEntry(f.getName()));
                zos.write(Files.readAllBytes(f.toPath()));
                zos.closeEntry();
            }
        }
        zos.close();
        send(ex, 200, "application/zip", bos.toByteArray());
    }

    private static void navigationVersion(HttpExchange ex, Map<String, String> query, File mapDir)
            throws IOException {
        File dir = navigationDir(query, mapDir);
        if (dir == null || !new File(dir, "version.txt").isFile()) {
            notFound(ex);
            return;
        }
        long version = Long.parseLong(readLines(new File(dir, "version.txt")).get(0));
        send(ex, 200, JSON_TYPE, ("{\"version\":" + version + "}").getBytes(UTF8));
    }

    // ---------------------------------------------------------------- replies

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
