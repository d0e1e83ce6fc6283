/*
 * Builds local file paths for image URLs by hex-encoding the URL into a file name under an app
 * storage directory.
 */
package com.zalmevex.mapview.util.utils;

import android.content.Context;

import java.io.File;

public class StringUtil {
	
	/**
	 * Each char becomes unpadded lowercase hex, e.g. "a/" gives "61" + "2f" = "612f".
	 */
	public static String getStringHexString(String source){
		String ret = "";
		for(int i = 0; i < source.length(); i++){
			ret += String.format("%x", (int) source.charAt(i));
		}
		return ret;
	}
	
	/**
	 * @param uri : URL 
	 * @return null : cannot write file
	 */
	public static String getImageURLLocalFile(Context context, String uri) {
		File file_cr_root = context.getExternalFilesDir("image");
		if (file_cr_root == null) {
			file_cr_root = context.getFilesDir();
		}
		if (file_cr_root == null) {
			return null;
		}
		String dir = file_cr_root.toString();
		return dir + "/" + StringUtil.getStringHexString(uri);
	}
}
