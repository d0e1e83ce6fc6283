/*
 * Holds a list of wifi location points for one key and finds the point whose stored MACs overlap
 * most with a scanned fingerprint. MACs are compared only on their low 48 bits, both in match and
 * in getALLWifis. readFromFile and writeToFile store the key and points in the same field order,
 * with coordinates saved as exact double bits.
 */
package com.zalmevex.wifilocation.cobject;

import com.zalmevex.mapview.util.datautil.StreamUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 一组 wifi 定位点（一层楼，以 dataKeys 为键）。每个点是一个位置和在该处收到的 wifi MAC（48位）。<br>
 * 文件格式（{@link StreamUtil}）：String key, int 点数，每点 String id, String name,
 * long[] {lon, lat 的 Double.doubleToLongBits}, long[] MAC。
 */
public class WifiPointManagerGroup {

	/**
	 * Keeps the low 48 bits, so 0x0001AABBCCDDEEFF compares equal to 0xAABBCCDDEEFF.
	 */
	private static final long MAC_MASK = 0xffffffffffffL;

	/** 匹配结果：最相符的点；没有相符的点时 id、name、lonlat 为 null，score 为0 */
	public static class MatchResult {
		public String id;
		public String name;
		/** 经纬度 {lon, lat} */
		public double[] lonlat;
		/** 共有的 MAC 个数 */
		public int score;
	}

	private static class WifiPoint {
		String id;
		String name;
		double lon, lat;
		long[] wifis;
	}

	private String key;
	private ArrayList<WifiPoint> points = new ArrayList<WifiPoint>();

	public WifiPointManagerGroup() {
		// A group made this way has an empty key until readFromFile replaces it.
		this("");
	}

	public WifiPointManagerGroup(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * 加入一个定位点。
	 */
	public void addPoint(String id, String name, double[] lonlat, long[] wifis) {
		WifiPoint p = new WifiPoint();
		p.id = id;
		p.name = name;
		// lonlat must hold at least two values. wifis is cloned, so later changes to the caller's
		// array do not reach the point; values are stored unmasked.
		p.lon = lonlat[0];
		p.lat = lonlat[1];
		p.wifis = wifis.clone();
		points.add(p);
	}

	/**
	 * @return 所有点的 wifi MAC，不重复
	 */
	public long[] getALLWifis() {
		// The set removes duplicates and the list keeps the order in which each MAC was first
		// seen, across points in insertion order.
		HashSet<Long> set = new HashSet<Long>();
		ArrayList<Long> list = new ArrayList<Long>();
		for (int i = 0; i < points.size(); i++) {
			long[] wifis = points.get(i).wifis;
			for (int j = 0; j < wifis.length; j++) {
				long mac = wifis[j] & MAC_MASK;
				if (set.add(mac)) {
					list.add(mac);
				}
			}
		}
		long[] ret = new long[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}

	/**
	 * 找出和给定 wifi 指纹共有 MAC 最多的点。
	 */
	public MatchResult match(long[] print) {
		// Duplicates in the fingerprint collapse in the set, but each entry in a point's own array
		// is counted. A MAC stored twice in a point and present in the print adds 2 to that
		// point's score.
		HashSet<Long> macs = new HashSet<Long>();
		for (int i = 0; i < print.length; i++) {
			macs.add(print[i] & MAC_MASK);
		}
		MatchResult ret = new MatchResult();
		for (int i = 0; i < points.size(); i++) {
			WifiPoint p = points.get(i);
			int score = 0;
			for (int j = 0; j < p.wifis.length; j++) {
				if (macs.contains(p.wifis[j] & MAC_MASK)) {
					score++;
				}
			}
			// The strict comparison keeps the earlier point on a tie. Points with score 0 are
			// never chosen, so an empty fingerprint or an empty group leaves the result empty.
			if (score > ret.score) {
				ret.id = p.id;
				ret.name = p.name;
				ret.lonlat = new double[] { p.lon, p.lat };
				ret.score = score;
			}
		}
		return ret;
	}

	/**
	 * @return 文件不存在或格式错误时为 false，原有内容不变
	 */
	public boolean readFromFile(String file) {
		try {
			InputStream is = new FileInputStream(file);
			try {
				String k = StreamUtil.readString(is);
				int size = StreamUtil.readInt(is);
				if (size < 0) {
					return false;
				}
				// Points are parsed into a new list, and key and points are replaced together only
				// after every point has been read. An early return still closes the stream through
				// finally.
				ArrayList<WifiPoint> list = new ArrayList<WifiPoint>();
				for (int i = 0; i < size; i++) {
					WifiPoint p = new WifiPoint();
					p.id = StreamUtil.readString(is);
					p.name = StreamUtil.readString(is);
					long[] lonlat = StreamUtil.readLongArray(is);
					// A point whose coordinate array does not hold exactly two values fails the
					// whole read.
					if (lonlat.length != 2) {
						return false;
					}
					p.lon = Double.longBitsToDouble(lonlat[0]);
					p.lat = Double.longBitsToDouble(lonlat[1]);
					p.wifis = StreamUtil.readLongArray(is);
					list.add(p);
				}
				key = k;
				points = list;
				return true;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes fields in the order that readFromFile expects. Returns false and prints the stack
	 * trace on any exception.
	 */
	public boolean writeToFile(String file) {
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				StreamUtil.write(os, key);
				StreamUtil.write(os, points.size());
				for (int i = 0; i < points.size(); i++) {
					WifiPoint p = points.get(i);
					StreamUtil.write(os, p.id);
					StreamUtil.write(os, p.name);
					StreamUtil.write(os, new long[] { Double.doubleToLongBits(p.lon),
							Double.doubleToLongBits(p.lat) });
					// The MACs are written as stored, without masking.
					StreamUtil.write(os, p.wifis);
				}
			} finally {
				os.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
