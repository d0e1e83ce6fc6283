/*
 * Drives MapDataUtil and MapDataUtil20 against the local server and records their callbacks with
 * Recorder. storeOld makes an older local copy that the server can replace. Each call is
 * asynchronous, so the tests wait until Recorder has seen the number of end events they need
 * before comparing the event lists.
 */
package com.zalmevex.mapview.util.datautil;

import com.zalmevex.yb.hhxy.AppTestCase;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** MapDataUtil and MapDataUtil20: local data first, then the server's. */
public class MapDataUtilTest extends AppTestCase {

    static final String ROOT = "http://app.campus.example/map_getMapData?";

    /** Stores the server's data of these keys as version 1 (the server's is 3), with its info. */
    static String storeOld(String managerKey, String keys) throws Exception {
        // Local layout: the data file is under managerKey/data/keys and its description is under
        // managerKey/info/keys.
        String path = app().getFilesDir() + "/" + managerKey;
        File data = new File(path + "/data/" + keys);
        data.getParentFile().mkdirs();
        new File(path + "/info").mkdirs();
        Files.copy(new URL(ROOT + "action=getData&managerKey=" + managerKey + "&dataKeys=" + keys).openStream(), data.toPath());
        RandomAccessFile f = new RandomAccessFile(data, "rw");
        // RandomAccessFile.writeLong writes 8 big-endian bytes, so the long at offset 4, which
        // this test treats as the version, becomes 1.
        f.seek(4);
        f.writeLong(1);
        f.close();
        // The info records the file's real length and version 1, so the local copy matches its
        // description and counts as older than the server's.
        Files.write(new File(path + "/info/" + keys).toPath(), ("[{\"type\":\"data\",\"name\":\"1F\",\"key\":\"" + keys
                + "\",\"length\":" + data.length() + ",\"version\":1}]").getBytes("UTF-8"));
        return path;
    }

    @Test
    public void localDataFirstThenTheServersNewerData() throws Exception {
        String path = storeOld("bobo", "ALL,17,1");
        Recorder r = new Recorder();
        MapDataUtil.asyncGetMapData(r, path, ROOT, "bobo", "ALL,17,1");
        waitFor(r.ended(1));
        // The v1 local copy arrives first, then the v3 download, then a single end with code 0.
        assertEquals(Arrays.asList("data ALL,17,1 v1", "data ALL,17,1 v3", "end ALL,17,1 0"), r.events);
        // now up to date: the local data only
        r.events.clear();
        MapDataUtil.asyncGetMapData(r, path, ROOT, "bobo", "ALL,17,1");
        waitFor(r.ended(1));
        assertEquals(Arrays.asList("data ALL,17,1 v3", "end ALL,17,1 0"), r.events);
    }

    @Test
    public void failuresAreReportedAtTheEnd() throws Exception {
        Recorder r = new Recorder();
        // The host cannot be reached and nothing is stored locally, so the call can only end with
        // an error.
        MapDataUtil.asyncGetMapData(r, app().getFilesDir() + "/none", "http://unreachable.invalid/map_getMapData?",
                "bobo", "ALL,17,1");
        waitFor(r.ended(1));
        // a download that cannot be stored: a folder takes the data file's place
        String path = app().getFilesDir() + "/taken";
        // A folder at the data file's path means a downloaded file cannot be written there.
        new File(path + "/data/ALL,17,1").mkdirs();
        MapDataUtil.asyncGetMapData(r, path, ROOT, "bobo", "ALL,17,1");
        waitFor(r.ended(2));
        String end = "end ALL,17,1 " + MapDataUtil.ERROR_NET_ERROR;
        // Both runs end with ERROR_NET_ERROR and no data event.
        assertEquals(Arrays.asList(end, end), r.events);

        // MapDataUtil20: the server has no such key
        r.events.clear();
        // The same folder is used, but under another manager and a key the server lacks, so
        // MapDataUtil20 finds neither local nor remote data.
        MapDataUtil20.asyncGetMapData(r, path, ROOT, "bztc", new ArrayList<String>(Collections.singletonList("map,9,9")));
        waitFor(r.ended(1));
        // Recorder prints MapDataUtil20 codes in hex, so the expected end is built from the same
        // flags, OR-ed together.
        int code = MapDataUtil20.ERROR_NET_ERROR | MapDataUtil20.ERROR_NO_LOCAL_MESSAGE;
        assertEquals(Collections.singletonList("end map,9,9 0x" + Integer.toHexString(code)), r.events);
    }

    @Test
    public void mapDataUtil20UpdatesOlderLocalDataWithTheUpdateFlag() throws Exception {
        String path = storeOld("bztc", "map,1,1");
        Recorder r = new Recorder();
        ArrayList<String> keys = new ArrayList<String>(Collections.singletonList("map,1,1"));
        MapDataUtil20.asyncGetMapData(r, path, ROOT, "bztc", keys);
        waitFor(r.ended(1));
        // Replacing the older local copy adds INFO_IS_UPDATE to INFO_DATA_OK, and the rerun with
        // current data gives INFO_DATA_OK alone.
        int updated = MapDataUtil20.INFO_DATA_OK | MapDataUtil20.INFO_IS_UPDATE;
        assertEquals(Arrays.asList("data map,1,1 v1", "data map,1,1 v3", "end map,1,1 0x" + Integer.toHexString(updated)),
                r.events);
        r.events.clear();
        MapDataUtil20.asyncGetMapData(r, path, ROOT, "bztc", keys);
        waitFor(r.ended(1));
        assertEquals(Arrays.asList("data map,1,1 v3", "end map,1,1 0x" + Integer.toHexString(MapDataUtil20.INFO_DATA_OK)),
                r.events);
    }
}
