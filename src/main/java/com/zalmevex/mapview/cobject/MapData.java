package com.zalmevex.mapview.cobject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * 一个地图数据文件（一层楼或一张地图）的内容。<br>
 * 文件格式（全部大端，即 DataOutputStream 的写法）：
 * <pre>
 * int     magic 0x5A4D4150 ("ZMAP")
 * long    version
 * double  mapRegion[4]   minLon, minLat, maxLon, maxLat
 * double  mapBound[4]    同上，地图移动范围
 * 四段，依次为 线(道路)、面、模型、点，每段：
 *   int count，然后 count 条记录：
 *     long    id
 *     int     n                     点数
 *     double  lon, lat  × n
 *     int     fill ARGB
 *     int     border ARGB
 *     float   width                 道路宽度（米）
 *     float   height                模型高度（米）
 *     int len + UTF-8               名称（可为空）
 *     int len + bytes               other
 * </pre>
 * other：线为1字节道路等级 'A'..'Z'；面为2字节，第1字节 'p'，第2字节 'r' 房间、'b' 建筑、
 * 'g' 场地；模型为 "mb"；点为 int 长度 + UTF-8 图片地址 + int 长度 + UTF-8 类型（文件中为大端，
 * 读入后两个 int 改为本机字节序）。<br>
 * 读入后所有 ByteBuffer 都是本机字节序的 direct 缓冲区，position 为0。
 */
public class MapData {

	public static final int MAGIC = 0x5A4D4150;

	public long version;
	public double[] mapRegion;
	public double[] mapBound;
	public ArrayList<SingleData> lineDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> polygonDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> modelDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> pointDatas = new ArrayList<SingleData>();

	/**
	 * 一个地图目标：道路、面、模型或点。
	 */
	public static class SingleData {
		/** 经纬度 double 对，每点16字节 */
		public ByteBuffer pointData;
		/** 8字节：0 填充色，4 边框色 */
		public ByteBuffer color;
		public float width;
		public float height;
		/** UTF-8 名称，capacity 即长度 */
		public ByteBuffer name;
		public ByteBuffer other;
		public long id;
	}

	/**
	 * 读取地图数据文件。
	 * 
	 * @return 文件不存在或格式错误时为 false
	 */
	public boolean formatData(String file) {
		try {
			ByteBuffer bb = ByteBuffer.wrap(readFile(file));
			if (bb.getInt() != MAGIC) {
				return false;
			}
			long v = bb.getLong();
			double[] region = readDoubles(bb, 4);
			double[] bound = readDoubles(bb, 4);
			ArrayList<SingleData> lines = readSection(bb, false);
			ArrayList<SingleData> polygons = readSection(bb, false);
			ArrayList<SingleData> models = readSection(bb, false);
			ArrayList<SingleData> points = readSection(bb, true);
			// Trailing bytes reject the file. Fields are assigned only after everything parses, so
			// a failed read keeps the previous data.
			if (bb.hasRemaining()) {
				return false;
			}
			version = v;
			mapRegion = region;
			mapBound = bound;
			lineDatas = lines;
			polygonDatas = polygons;
			modelDatas = models;
			pointDatas = points;
			return true;
		} catch (Exception e) {
			// 文件不存在、长度不够或数值不合理
			return false;
		}
	}

	private static byte[] readFile(String file) throws Exception {
		InputStream is = new FileInputStream(new File(file));
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}

	private static double[] readDoubles(ByteBuffer bb, int n) {
		double[] ret = new double[n];
		for (int i = 0; i < n; i++) {
			ret[i] = bb.getDouble();
		}
		return ret;
	}

	private static ArrayList<SingleData> readSection(ByteBuffer bb, boolean points)
			throws Exception {
		int count = bb.getInt();
		// 每条记录至少36字节
		if (count < 0 || count > bb.remaining() / 36) {
			throw new Exception("bad count " + count);
		}
		ArrayList<SingleData> ret = new ArrayList<SingleData>(count);
		for (int i = 0; i < count; i++) {
			SingleData sd = new SingleData();
			sd.id = bb.getLong();
			int n = bb.getInt();
			// n ≤ remaining / 16 also keeps n * 16 from overflowing int.
			if (n < 0 || n > bb.remaining() / 16) {
				throw new Exception("bad point count " + n);
			}
			sd.pointData = allocate(n * 16);
			for (int j = 0; j < n * 2; j++) {
				// Absolute puts leave the position at 0, as every returned buffer must have.
				sd.pointData.putDouble(j * 8, bb.getDouble());
			}
			sd.color = allocate(8);
			sd.color.putInt(0, bb.getInt());
			sd.color.putInt(4, bb.getInt());
			sd.width = bb.getFloat();
			sd.height = bb.getFloat();
			sd.name = toBuffer(readBytes(bb));
			byte[] other = readBytes(bb);
			if (points) {
				// 图片地址和类型，长度改为本机字节序
				ByteBuffer ob = ByteBuffer.wrap(other);
				byte[] image = readBytes(ob);
				byte[] type = readBytes(ob);
				// The 8 bytes are for the two rewritten length ints.
				sd.other = allocate(8 + image.length + type.length);
				sd.other.putInt(image.length);
				sd.other.put(image);
				sd.other.putInt(type.length);
				sd.other.put(type);
				sd.other.position(0);
			} else {
				sd.other = toBuffer(other);
			}
			ret.add(sd);
		}
		return ret;
	}

	private static byte[] readBytes(ByteBuffer bb) throws Exception {
		int len = bb.getInt();
		if (len < 0 || len > bb.remaining()) {
			throw new Exception("bad length " + len);
		}
		byte[] ret = new byte[len];
		bb.get(ret);
		return ret;
	}

	private static ByteBuffer allocate(int size) {
		return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer toBuffer(byte[] bytes) {
		ByteBuffer ret = allocate(bytes.length);
		ret.put(bytes);
		ret.position(0);
		return ret;
	}
}
