/*
 * Downloads one map data file from the local server and checks that MapData.formatData reads its
 * header, region and bounds, the four item lists and the per-item buffers. It then feeds the same
 * bytes one short, one long and with a changed first byte, plus a missing path, and expects each
 * to be refused. The last check shows that a refused file keeps what the last good read stored.
 */
package com.zalmevex.mapview.cobject;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import campusserver.CampusServer;

import static org.junit.Assert.*;

public class MapDataTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        // Starts the campus server once for the class on port 80, serving the files under
        // stubs/server/data. The downloads below depend on it.
        assertTrue(CampusServer.start(80, new File("stubs/server/data")));
    }

    /**
     * Uses absolute gets, so the buffer's position is left as it was, and decodes the bytes as
     * UTF-8.
     */
    private static String string(ByteBuffer bb, int from, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
            b[i] = bb.get(from + i);
        return new String(b, Charset.forName("UTF-8"));
    }

    @Test
    public void readsTheServersFileAndRefusesBrokenOnes() throws Exception {
        File file = tmp.newFile();
        InputStream in = new URL("http://app.campus.example/map_getMapData?action=getData&managerKey=bztc&dataKeys=map,1,1").openStream();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MapData md = new MapData();
        assertTrue(md.formatData(file.getPath()));
        assertEquals(3, md.version);
        assertEquals(117.971112, md.mapRegion[0], 0);
        assertEquals(37.393500, md.mapBound[3], 0);
        // The counts are in the order lines, polygons, models, points.
        assertEquals(Arrays.asList(9, 9, 7, 3), Arrays.asList(md.lineDatas.size(), md.polygonDatas.size(),
                md.modelDatas.size(), md.pointDatas.size()));
        MapData.SingleData road = md.lineDatas.get(0);
        assertEquals("中轴路", string(road.name, 0, road.name.capacity()));
        assertEquals(0xFFF2C14E, road.color.getInt(0));
        assertEquals(12f, road.width, 0);
        // Offset 24 is the fourth double, the second value of the road's second point.
        assertEquals(37.3915, road.pointData.getDouble(24), 0);
        assertEquals("pg", string(md.polygonDatas.get(0).other, 0, 2));
        assertEquals(24f, md.modelDatas.get(0).height, 0);
        ByteBuffer other = md.pointDatas.get(0).other;
        // other holds two length-prefixed strings: an int length, its bytes, then the next int at
        // 4+len and its bytes from 8+len.
        int len = other.getInt(0);
        assertEquals("http://app.campus.example/images/tingchechang.png", string(other, 4, len));
        assertEquals("parking", string(other, 8 + len, other.getInt(4 + len)));

        byte[] bytes = Files.readAllBytes(file.toPath());
        File broken = tmp.newFile();
        // The file minus its last byte, then the file plus one zero byte, must both be refused.
        Files.write(broken.toPath(), Arrays.copyOf(bytes, bytes.length - 1));
        assertFalse(md.formatData(broken.getPath()));
        Files.write(broken.toPath(), Arrays.copyOf(bytes, bytes.length + 1));
        assertFalse(md.formatData(broken.getPath()));
        bytes[0] = 0;
        Files.write(broken.toPath(), bytes);
        assertFalse(md.formatData(broken.getPath()));
        assertFalse(md.formatData(new File(tmp.getRoot(), "none").getPath()));
        // None of the four refused reads changed the version stored by the good read.
        assertEquals(3, md.version);
    }
}
