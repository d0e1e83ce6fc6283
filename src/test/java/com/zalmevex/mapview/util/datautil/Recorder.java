/*
 * One Recorder serves both utilities, because it implements both listener interfaces. For each,
 * asyncRecvData turns the parsed MapData into a "vN" string, and the utility passes that string
 * back to onRecvData as its object. MapDataUtil20's list, message and progress callbacks record
 * nothing, so its sequences hold only data and end events. ended builds the condition the tests
 * poll.
 */
package com.zalmevex.mapview.util.datautil;

import com.zalmevex.mapview.cobject.MapData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records the main-thread callbacks of MapDataUtil and MapDataUtil20 as "list keys count" (MapDataUtil only),
 * "data keys vN" (N: the version asyncRecvData saw) and "end keys code".
 */
public class Recorder implements MapDataUtil.OnRecvDataLitener, MapDataUtil20.OnRecvDataLitener {
    /**
     * Tests read this after waiting and clear it between runs, and ended counts from it.
     */
    public final List<String> events = new ArrayList<String>();

    public void onRecvList(MapDataUtil.DataInfo root, ArrayList<MapDataUtil.DataInfo> infoList) {
        events.add("list " + root.dataKeys + " " + infoList.size());
    }

    public Object asyncRecvData(MapDataUtil.DataInfo dataInfo, MapData obj) {
        // Whatever this returns is the obj that onRecvData later prints.
        return "v" + obj.version;
    }

    public void onRecvData(MapDataUtil.DataInfo dataInfo, Object obj) {
        events.add("data " + dataInfo.dataKeys + " " + obj);
    }

    public void onRecvEnd(String dataKeys, int errorCode) {
        // MapDataUtil codes are printed in decimal.
        events.add("end " + dataKeys + " " + errorCode);
    }

    public void onRecvList(ArrayList<MapDataUtil20.DataInfo> roots, ArrayList<ArrayList<MapDataUtil20.DataInfo>> infoList) {
    }

    public Object asyncRecvData(ArrayList<MapDataUtil20.DataInfo> infos, ArrayList<MapData> datas) {
        // Only the first key's data is described, and the tests ask for a single key.
        return "v" + datas.get(0).version;
    }

    public void onRecvData(ArrayList<MapDataUtil20.DataInfo> infos, Object data) {
        events.add("data " + infos.get(0).dataKeys + " " + data);
    }

    public void onRecvEnd(ArrayList<String> keys, int errorCode) {
        // MapDataUtil20 codes are flag sets, printed in hex with a 0x prefix.
        events.add("end " + keys.get(0) + " 0x" + Integer.toHexString(errorCode));
    }

    public void asyncStringMessage(String message) {
    }

    public void asyncProgress(float rate) {
    }

    /**
     * Counts every "end " entry seen so far, including earlier runs, so after two calls without a
     * clear the tests wait for ended(2).
     */
    public Callable<Boolean> ended(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (String e : events) {
                    n += e.startsWith("end ") ? 1 : 0;
                }
                return n >= count;
            }
        };
    }
}
