/*
 * Writes and reads ints, UTF-8 strings and long arrays as big-endian, length-prefixed records.
 * Each read method mirrors the matching write, so values must be read in the order they were
 * written.
 */
package com.zalmevex.mapview.util.datautil;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流读写工具。<br>
 * int 为4字节大端；String 为 int 长度 + UTF-8 字节；long[] 为 int 个数 + 每个8字节大端。
 * 读取时流不够长则抛出异常。
 */
public class StreamUtil {

	public static void write(OutputStream os, int value) throws Exception {
		// Unsigned shifts with byte casts keep 8 bits at a time, most significant byte first.
		os.write(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value });
	}

	public static void write(OutputStream os, String value) throws Exception {
		// The length prefix counts encoded bytes, not characters.
		byte[] bytes = value.getBytes("UTF-8");
		write(os, bytes.length);
		os.write(bytes);
	}

	public static void write(OutputStream os, long[] values) throws Exception {
		write(os, values.length);
		byte[] buf = new byte[8];
		for (int i = 0; i < values.length; i++) {
			for (int j = 0; j < 8; j++) {
				// When j is 0 the shift is 56, so bits 56 to 63 are written first.
				buf[j] = (byte) (values[i] >>> (56 - j * 8));
			}
			os.write(buf);
		}
	}

	public static int readInt(InputStream is) throws Exception {
		byte[] buf = readBytes(is, 4);
		// Masking with 0xff stops negative bytes from sign-extending into the higher bits.
		return ((buf[0] & 0xff) << 24) | ((buf[1] & 0xff) << 16)
				| ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
	}

	public static String readString(InputStream is) throws Exception {
		int len = readLength(is);
		return new String(readBytes(is, len), "UTF-8");
	}

	public static long[] readLongArray(InputStream is) throws Exception {
		int len = readLength(is);
		long[] values = new long[len];
		for (int i = 0; i < len; i++) {
			byte[] buf = readBytes(is, 8);
			long v = 0;
			for (int j = 0; j < 8; j++) {
				v = (v << 8) | (buf[j] & 0xff);
			}
			values[i] = v;
		}
		return values;
	}

	/** 长度不能为负，也不能大得离谱（坏文件），以免分配过大的数组 */
	private static int readLength(InputStream is) throws Exception {
		int len = readInt(is);
		// The limit is 1 << 24 entries, so it counts bytes for strings and elements for long
		// arrays; for example, -1 or 16777217 throws.
		if (len < 0 || len > MAX_LENGTH) {
			throw new Exception("bad length " + len);
		}
		return len;
	}

	private static final int MAX_LENGTH = 1 << 24;

	/** 读满 len 个字节，流提前结束时抛出 EOFException */
	private static byte[] readBytes(InputStream is, int len) throws Exception {
		byte[] buf = new byte[len];
		int off = 0;
		while (off < len) {
			// read may return fewer bytes than requested, so the loop repeats until the buffer is
			// full; -1 means the stream ended early.
			int n = is.read(buf, off, len - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
		return buf;
	}
}
