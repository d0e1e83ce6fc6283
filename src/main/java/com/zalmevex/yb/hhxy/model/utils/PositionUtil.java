package com.zalmevex.yb.hhxy.model.utils;

/**
 * 坐标转换: GCJ-02 (the offset Chinese grid the location SDK reports) back to WGS-84 (GPS), by the
 * published offset formula. Points outside China are not offset.
 */
public class PositionUtil {

    private static final double pi = 3.1415926535897932384626;
    /**
     * Constants of the published formula; changing any of them shifts every converted point.
     */
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * GCJ-02 to WGS-84: the offset at the given point is computed and taken off again.
     */
    public static Gps gcj_To_Gps84(double lat, double lon) {
        Gps gps = transform(lat, lon);
        // One inversion step: the offset T(g) − g found at the GCJ point is subtracted, so w = 2g
        // − T(g); if transform adds 0.002° to lat, 0.002° is taken off.
        double latitude = lat * 2 - gps.getWgLat();
        double lontitude = lon * 2 - gps.getWgLon();
        return new Gps(latitude, lontitude);
    }

    /**
     * WGS-84 to GCJ-02 offset of one point.
     */
    private static Gps transform(double lat, double lon) {
        // Points outside the box come back unchanged, so gcj_To_Gps84 returns them as given (2·lat
        // − lat).
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offset into degrees using the ellipsoid's radii of curvature at this latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new Gps(lat + dLat, lon + dLon);
    }

    private static boolean outOfChina(double lat, double lon) {
        // A rectangle, not the border: parts of neighbouring countries fall inside and are offset
        // too.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
