/*
 * Tests shortest-route search in MapGuidRoadGroup over the server's navigation folder and over
 * small networks written to a temp folder. readFromFile must succeed before calculate. calculate
 * takes a floor key and a lon/lat point for each end, and returns roads whose first holds the path
 * as flat coordinate pairs, from the start point through the network to the end point. It returns
 * null when no route exists. A network file that names an unknown node, or a missing folder, makes
 * readFromFile return false.
 */
package com.zalmevex.mapview.cobject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import static org.junit.Assert.*;

public class MapGuidRoadGroupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shortestRouteOverServerNetwork() {
        MapGuidRoadGroup g = new MapGuidRoadGroup("ALL,1", "stubs/server/data/map/navigation/1");
        assertTrue(g.readFromFile());
        double[] from = {117.9756, 37.3814}, to = {117.9821, 37.3896};
        ArrayList<MapGuidRoadGroup.Road> r = g.calculate("ALL,1,1", from, "ALL,1,1", to);
        // 第一教学楼 - 学府路西段 - 中轴路学府路口 - 中轴路文化路口 - 文化路东段 - 学生公寓
        double[] expected = {117.9756, 37.3814, 117.9755, 37.3815, 117.9755, 37.3835, 117.978936, 37.3835,
                117.978936, 37.3875, 117.982, 37.3875, 117.982, 37.3895, 117.9821, 37.3896};
        // The path begins and ends with the given points themselves, with the network's nodes in
        // between.
        assertArrayEquals(expected, r.get(0).points, 1e-9);
        // the cut-off road and a floor without roads
        assertNull(g.calculate("ALL,1,1", from, "ALL,1,1", new double[]{117.9885, 37.3921}));
        assertNull(g.calculate("ALL,1,2", from, "ALL,1,1", to));
    }

    @Test
    public void shortestIsByLengthNotHopsAndBadFilesAreRefused() throws Exception {
        // 1-3-2 has fewer segments, 1-4-5-2 is shorter
        write("n 1 1 0 0\nn 2 1 0.01 0\nn 3 1 0.005 0.003\nn 4 1 0.003 0.0002\nn 5 1 0.007 0.0002\n"
                + "e 1 3\ne 3 2\ne 1 4\ne 4 5\ne 5 2\n");
        MapGuidRoadGroup g = new MapGuidRoadGroup("ALL,1", tmp.getRoot().getPath());
        assertTrue(g.readFromFile());
        assertArrayEquals(new double[]{0, 0, 0.003, 0.0002, 0.007, 0.0002, 0.01, 0},
                g.calculate("ALL,1,1", new double[]{0, 0}, "ALL,1,1", new double[]{0.01, 0}).get(0).points, 0);
        // An edge to node 9, which has no n line, makes the whole file refused.
        write("n 1 1 0 0\ne 1 9\n");
        assertFalse(g.readFromFile());
        assertFalse(new MapGuidRoadGroup("ALL,1", new File(tmp.getRoot(), "none").getPath()).readFromFile());
    }

    private void write(String text) throws Exception {
        // Overwrites the road file in the temp root, so each write replaces the network that
        // readFromFile sees next.
        FileWriter w = new FileWriter(new File(tmp.getRoot(), MapGuidRoadGroup.ROAD_FILE));
        w.write(text);
        w.close();
    }
}
