/*
 * Loads a road graph from a text file in the given folder and answers shortest-route queries over
 * it. calculate snaps each endpoint to the nearest node on its floor and runs Dijkstra with planar
 * metre lengths as edge weights. It returns one Road: start, node path, end, with back-to-back
 * duplicate points dropped. readFromFile replaces the node list only after the whole file parses,
 * so a failed reload keeps the previous network.
 */
package com.zalmevex.mapview.cobject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 路网：一组地图（dataKeys，如 "ALL,1"）的道路节点和路段，用于计算最短路线。<br>
 * 数据在文件夹下的 roads.txt，UTF-8 文本，一行一项，# 开头为注释：
 * <pre>
 * n &lt;id&gt; &lt;floor&gt; &lt;lon&gt; &lt;lat&gt; [名称]   节点，所在楼层的 dataKeys 为 dataKeys + "," + floor
 * e &lt;id1&gt; &lt;id2&gt;                        路段（双向），长度为两点距离（米）
 * </pre>
 */
public class MapGuidRoadGroup {

	public static final String ROAD_FILE = "roads.txt";

	/** 一条路线 */
	public static class Road {
		/** 经纬度对，从起点到终点 */
		public double[] points;
	}

	private static class Node {
		/**
		 * The floor key, dataKeys + "," + floor, compared case-insensitively in nearest.
		 */
		String keys;
		double lon, lat;
		ArrayList<Node> links = new ArrayList<Node>();
	}

	private String dataKeys;
	private String folder;
	private ArrayList<Node> nodes = new ArrayList<Node>();

	public MapGuidRoadGroup(String dataKeys, String folder) {
		this.dataKeys = dataKeys;
		this.folder = folder;
	}

	/**
	 * @return 文件不存在或格式错误时为 false
	 */
	public boolean readFromFile() {
		ArrayList<Node> list = new ArrayList<Node>();
		HashMap<String, Node> ids = new HashMap<String, Node>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(folder, ROAD_FILE)), "UTF-8"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] s = line.split("\\s+");
					if (s[0].equals("n") && s.length >= 5) {
						Node node = new Node();
						node.keys = dataKeys + "," + s[2];
						node.lon = Double.parseDouble(s[3]);
						node.lat = Double.parseDouble(s[4]);
						// A repeated node id fails the whole file.
						if (ids.put(s[1], node) != null) {
							return false;
						}
						list.add(node);
					} else if (s[0].equals("e") && s.length >= 3) {
						Node a = ids.get(s[1]);
						Node b = ids.get(s[2]);
						if (a == null || b == null) {
							return false;
						}
						a.links.add(b);
						b.links.add(a);
					} else {
						// Any other line, including a short "n" or "e" line, fails the file.
						// Number-parse errors fail it through the catch.
						return false;
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			return false;
		}
		// An empty network counts as a failure and leaves the current nodes in place.
		if (list.size() == 0) {
			return false;
		}
		nodes = list;
		return true;
	}

	/**
	 * 从离起点最近的路网节点到离终点最近的节点，按路段长度求最短路线。
	 * 
	 * @param startKeys
	 *            起点所在楼层的 dataKeys，只在该层的节点中找最近点
	 * @return 第0项为路线，路线首尾为起点和终点本身；没有路可走时为 null
	 */
	public ArrayList<Road> calculate(String startKeys, double[] startLonlat,
			String endKeys, double[] endLonlat) {
		// A null key matches nodes on every floor.
		Node from = nearest(startKeys, startLonlat);
		Node to = nearest(endKeys, endLonlat);
		if (from == null || to == null) {
			return null;
		}
		// Dijkstra，节点很少，直接线性找最小值
		int size = nodes.size();
		HashMap<Node, Integer> index = new HashMap<Node, Integer>();
		for (int i = 0; i < size; i++) {
			index.put(nodes.get(i), i);
		}
		double[] dist = new double[size];
		int[] prev = new int[size];
		boolean[] done = new boolean[size];
		for (int i = 0; i < size; i++) {
			dist[i] = Double.POSITIVE_INFINITY;
			prev[i] = -1;
		}
		int target = index.get(to);
		dist[index.get(from)] = 0;
		// Linear search for the nearest unfinished node makes this O(n²). The loop stops once the
		// target is picked, because its distance is then final.
		while (true) {
			int u = -1;
			for (int i = 0; i < size; i++) {
				if (!done[i] && dist[i] != Double.POSITIVE_INFINITY
						&& (u < 0 || dist[i] < dist[u])) {
					u = i;
				}
			}
			// Every remaining node is unreachable, so there is no route.
			if (u < 0) {
				return null;
			}
			if (u == target) {
				break;
			}
			done[u] = true;
			Node nu = nodes.get(u);
			for (int j = 0; j < nu.links.size(); j++) {
				Node nv = nu.links.get(j);
				int v = index.get(nv);
				double d = dist[u] + distance(nu.lon, nu.lat, nv.lon, nv.lat);
				if (d < dist[v]) {
					dist[v] = d;
					prev[v] = u;
				}
			}
		}
		// 反向取出节点，再加上起点和终点
		ArrayList<Node> path = new ArrayList<Node>();
		// Follows prev from the target back to the start node, whose prev stays -1.
		for (int i = target; i >= 0; i = prev[i]) {
			path.add(0, nodes.get(i));
		}
		ArrayList<double[]> points = new ArrayList<double[]>();
		addPoint(points, startLonlat[0], startLonlat[1]);
		for (int i = 0; i < path.size(); i++) {
			addPoint(points, path.get(i).lon, path.get(i).lat);
		}
		addPoint(points, endLonlat[0], endLonlat[1]);
		// Happens when start, path and end all coincide. The single point is repeated.
		if (points.size() < 2) {
			// 起点、终点和路网节点重合，路线仍给两个点
			points.add(points.get(0));
		}
		Road road = new Road();
		road.points = new double[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			road.points[i * 2] = points.get(i)[0];
			road.points[i * 2 + 1] = points.get(i)[1];
		}
		ArrayList<Road> ret = new ArrayList<Road>();
		ret.add(road);
		return ret;
	}

	/** 与上一点重合的点不加 */
	private static void addPoint(ArrayList<double[]> points, double lon, double lat) {
		if (points.size() > 0) {
			double[] last = points.get(points.size() - 1);
			if (last[0] == lon && last[1] == lat) {
				return;
			}
		}
		points.add(new double[] { lon, lat });
	}

	private Node nearest(String keys, double[] lonlat) {
		Node ret = null;
		double min = 0;
		for (int i = 0; i < nodes.size(); i++) {
			Node n = nodes.get(i);
			if (keys != null && !keys.equalsIgnoreCase(n.keys)) {
				continue;
			}
			double d = distance(lonlat[0], lonlat[1], n.lon, n.lat);
			// On a tie in distance, the earlier node in the list is kept.
			if (ret == null || d < min) {
				ret = n;
				min = d;
			}
		}
		return ret;
	}

	/** 两点距离（米），小范围内按平面计算 */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double m = 6371000.0 * Math.PI / 180.0;
		// Equirectangular approximation with about 111 195 m per degree. 0.001° of latitude is
		// about 111 m.
		double dx = (lon2 - lon1) * m * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double dy = (lat2 - lat1) * m;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
