/*
 * Tests WifiLocationManager against a temporary folder. floor() saves each floor's
 * WifiPointManagerGroup under wifilocationdatas/<keys>, and createWifiPrintInfoWithDataKeys then
 * builds the group info from a list of keys. A manager built on the folder uses that info to pick
 * a floor for a set of scanned MACs, and after changeDataKeys it matches the scan to a point on
 * that floor. The test then copies the store into another folder through a zip, saves a newly
 * surveyed floor, and checks the version file. The info must be built before any manager is
 * created on the folder.
 */
package com.zalmevex.mapview.views;

import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WifiLocationManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Test MACs for scanned access points. Floor 1 has p0 with A and B and p1 with B and C, floor
     * 2 has only D, and E belongs to no floor until floor 3 is added, so each scan below points at
     * one floor.
     */
    static final long A = 0x001122334455L, B = 0x0000AABBCCDDL, C = 0x00000000C0C0L, D = 0xD1L, E = 0x0E0E0E0EL;

    /** A floor's surveyed points, saved where the manager keeps them. */
    static void floor(String path, String keys, long[]... wifis) {
        // The group's key string is also its file name under wifilocationdatas.
        WifiPointManagerGroup g = new WifiPointManagerGroup(keys);
        for (int i = 0; i < wifis.length; i++) {
            // Point i gets the id "p"+i and the longitude 117.97 + i/1000, so p1 lies at 117.971,
            // which the match on p1 expects.
            g.addPoint("p" + i, "点" + i, new double[] { 117.97 + i / 1000.0, 37.38 }, wifis[i]);
        }
        // Asserting the write makes a failed save stop the test during setup rather than in a
        // later match.
        assertTrue(g.writeToFile(path + "/wifilocationdatas/" + keys));
    }

    static ArrayList<String> keys(String... keys) {
        return new ArrayList<String>(Arrays.asList(keys));
    }

    @Test
    public void groupInfoMatchesPrintsToFloorsAndPoints() throws Exception {
        String path = tmp.newFolder("a").toString();
        new File(path, "wifilocationdatas").mkdirs();
        floor(path, "ALL,17,1", new long[] { A, B }, new long[] { B, C });
        floor(path, "ALL,17,2", new long[] { D });
        // One listed key with no saved floor ("ALL,17,9") makes the whole build return false, so
        // the next call builds it again from keys that all exist.
        assertFalse(WifiLocationManager.createWifiPrintInfoWithDataKeys(path, keys("ALL,17,1", "ALL,17,9")));
        assertTrue(WifiLocationManager.createWifiPrintInfoWithDataKeys(path, keys("ALL,17,1", "ALL,17,2")));

        WifiLocationManager m = new WifiLocationManager(path);
        // only the low 48 bits (the MAC) count
        assertEquals("ALL,17,2", m.matchDataKeys(new long[] { E, 0x7F00000000000000L | D }));
        // C occurs only on floor 1.
        assertEquals("ALL,17,1", m.matchDataKeys(new long[] { E, C }));
        // With no floor holding E, the result is null rather than a guess.
        assertNull(m.matchDataKeys(new long[] { E }));

        // An unknown key returns null, and m is left with no current group.
        assertNull(m.changeDataKeys("ALL,17,9"));
        // saving now, with no current group, fails and leaves the stored keys as they were
        try {
            m.saveToFile();
            fail("saved");
        } catch (NullPointerException expected) {
        }
        // A fresh manager reads the folder again, so this checks what is on disk, not m's memory.
        assertEquals("ALL,17,2", new WifiLocationManager(path).matchDataKeys(new long[] { D }));
        assertEquals("ALL,17,1", m.changeDataKeys("ALL,17,1").getKey());
        // Against floor 1, p0 shares only B with the scan and p1 shares B and C, so p1 wins with
        // score 2; E adds nothing.
        WifiPointManagerGroup.MatchResult r = m.matchWifiPrint(new long[] { B, C, E });
        assertEquals("p1", r.id);
        assertEquals(2, r.score);
        assertArrayEquals(new double[] { 117.971, 37.38 }, r.lonlat, 1e-9);

        // the store sent as a zip to another folder
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bos);
        // Only floor 1's data file is packed, yet the copy still matches D to floor 2, so floor
        // matching works from wifigroupInfo alone.
        for (String name : new String[] { "wifigroupInfo", "wifilocationdatas/", "wifilocationdatas/ALL,17,1" }) {
            zos.putNextEntry(new ZipEntry(name));
            // Directory entries carry no bytes.
            if (!name.endsWith("/")) {
                zos.write(Files.readAllBytes(new File(path, name).toPath()));
            }
        }
        zos.close();
        WifiLocationManager copy = new WifiLocationManager(tmp.newFolder("b").toString());
        copy.reSaveWithZipInputStream(new ZipInputStream(new ByteArrayInputStream(bos.toByteArray())));
        assertEquals("ALL,17,2", copy.matchDataKeys(new long[] { D }));
        // Floor 1's data came through the zip intact: p0 is its only point with A.
        assertEquals("p0", copy.changeDataKeys("ALL,17,1").match(new long[] { A }).id);

        // a newly surveyed floor is saved and found by a new manager
        WifiPointManagerGroup third = new WifiPointManagerGroup("ALL,17,3");
        third.addPoint("x", "门厅", new double[] { 117.98, 37.39 }, new long[] { E });
        // Floor 3 becomes m's current group, and saveToFile writes it and adds its key to the
        // stored info. m2 finds E on floor 3 while floor 2 stays matchable.
        m.putWifiPointsGroupToCurrent(third);
        m.saveToFile();
        WifiLocationManager m2 = new WifiLocationManager(path);
        assertEquals("ALL,17,3", m2.matchDataKeys(new long[] { E }));
        assertEquals("ALL,17,2", m2.matchDataKeys(new long[] { D }));
        assertEquals("x", m2.changeDataKeys("ALL,17,3").match(new long[] { E }).id);

        // Without a wifiKeysVersionFile the check is false.
        assertFalse(m2.isDataFileExists(1));
        Files.write(new File(path, "wifiKeysVersionFile").toPath(), "5\n".getBytes());
        // With the file holding 5, the check is true for 5 and false for 6.
        assertTrue(m2.isDataFileExists(5));
        assertFalse(m2.isDataFileExists(6));
    }
}
