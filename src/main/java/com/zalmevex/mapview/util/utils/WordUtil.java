/*
 * Extracts initials from text by GBK-encoding it and walking the bytes. Two-byte values in a fixed
 * range map to a letter through a threshold table, ASCII letters and digits are kept, and other
 * bytes are dropped. changeLetter then sets the case.
 */
package com.zalmevex.mapview.util.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WordUtil {
	/**
	 * Ascending thresholds: index i yields letter 'a'+i, and the -1 slots never match, so their
	 * letters are never produced.
	 */
	private static int[] lettersForGBK = { 45217, 45253, 45761, 46318, 46826,
			47010, 47297, 47614, -1,
			48119, 49062, 49324, 49896, 50371,
			50614, 50622, 50906, 51387, 51446,
			52218, -1, -1, 52698,
			52980, 53689, 54481 };

	/**
	 * 获得一个字符串中每个字符的首字母，若是英文字母或数字则为字符本身
	 * @param text:
	 *            待识别的字符串
	 * @param bigletter:首字母大小写
	 * @return 返回text的首字母(按bigletter转换大小写)
	 */
	public static String getStringLetters(String text, boolean bigletter) {
		String ret = new String();
		ByteBuffer bb = null;
		int len = 0;
		// If GBK is unsupported, len stays 0, the loop is skipped and an empty string is returned.
		try {
			byte[] bs = text.getBytes("gbk");
			bb = ByteBuffer.allocateDirect(bs.length);
			bb.order(ByteOrder.nativeOrder());
			bb.put(bs);
			len = bs.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < len; i++) {
			// The length check keeps getwchar from reading past the last byte; bytes 0xB0 0xA1
			// combine to 45217, which passes isChinese and maps to 'a'.
			if ((len - i) > 1 && isChinese(getwchar(bb, i))) {
				ret += getFirstLetterOfChinise(getwchar(bb, i));
				i++;
			} else if ((bb.get(i) & 0xFF) > 0x80) {
				// 其他双字节字符（繁体等）：跳过第二个字节，它不是字母
				i++;
			} else if (isLetter((char) (bb.get(i) & 0xFF))) {
				ret += (char) (bb.get(i) & 0xFF);
			}
		}
		return changeLetter(ret, bigletter);
	}
	/**将字符串中的字母转换为大写或小写
	 * @param text
	 * @param isbig
	 * @return
	 */
	public static String changeLetter(String text, boolean isbig) {
		String ret = new String();
		char[] c = text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (isbig) {
				if ('a' <= c[i] && c[i] <= 'z') {
					c[i] -= 32;
				}
			} else {
				if ('A' <= c[i] && c[i] <= 'Z') {
					c[i] += 32;
				}
			}
			ret += c[i];
		}
		return ret;
	}
	private static char getwchar(ByteBuffer bb, int offset) {
		char c = 0;
		byte b0 = bb.get(offset);
		byte b1 = bb.get(offset + 1);

		c |= b1 & 0xFF;
		c |= (b0 << 8) & 0xFF00;
		return c;
	}

	// 如果字符uch是一个中文字符的话则返回true
	private static boolean isChinese(char uch) {
		int letter = uch & 0xFFFF;
		return (45217 <= letter && letter <= 55289);
	}

	// 如果字符uch是一个字母或数字的话则返回true
	private static boolean isLetter(char uch) {
		return (('a' <= uch && uch <= 'z')
				|| ('A' <= uch && uch <= 'Z') || ('0' <= uch && uch <= '9'));
	}

	/**
	 * 返回一个汉字的拼音的首字母
	 */
	private static char getFirstLetterOfChinise(char uch) {
		char ret = uch;
		// Scans from the top for the largest threshold not above uch: 47700 skips index 9 (48119)
		// and the -1 at 8, matching 47614 at index 7, so 'h'.
		for (int i = lettersForGBK.length - 1; i >= 0; i--) {
			if (uch >= lettersForGBK[i] && lettersForGBK[i] > 0) {
				ret = (char) ('a' + i);
				break;
			}
		}
		return ret;
	}
	
}
