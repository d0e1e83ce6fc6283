/*
 * Extracts the entries of a zip stream under a root directory, rejecting entries whose canonical
 * path leaves the root. A rejected entry or a failed directory creation returns false at once,
 * leaving earlier entries on disk; IO errors propagate as exceptions.
 */
package com.zalmevex.mapview.util.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFilesUtil {
	
	/**
	 * 
	 * @param zis :要解压的zip文件输入流
	 * @param filePath :要写入的文件根目录
	 * @return :是否解压成功
	 * @throws Exception
	 */
	public static boolean unzipToPath(ZipInputStream zis, String filePath)
			throws Exception {

		final int size = 1024;
		File file = new File(filePath);
		// An existing root must be a directory; a missing one is created with its parents.
		if (file.exists()) {
			if (!file.isFile()) {
			} else {
				return false;
			}
		} else {
			if (!file.mkdirs()) {
				return false;
			}
		}
		ZipEntry entry;
		do {
			entry = zis.getNextEntry();
			if (entry == null) {
				break;
			}
			if (entry.isDirectory()) {
				File file_sub = new File(filePath + "/" + entry.getName());
				if (!isInsideRoot(file, file_sub)) {
					return false;
				}
				if (file_sub.exists()) {
					if (file_sub.isFile()) {
						return false;
					}
				} else if (!file_sub.mkdirs()) {
					return false;
				}
				continue;
			}
			String filename = entry.getName();
			File resourcedat = new File(filePath + "/" + entry.getName());
			// 拒绝写到根目录之外的条目（如包含"../"的路径）
			if (!isInsideRoot(file, resourcedat)) {
				return false;
			}
			// Names with a slash after the first char get their parent directories created before
			// the file is opened.
			if (filename.indexOf("/") > 0) {
				File file_parent = new File(filePath
						+ "/"
						+ filename.substring(0,
								filename.lastIndexOf("/")));

				file_parent.mkdirs();
			}

			try (FileOutputStream fos = new FileOutputStream(resourcedat)) {
				int i;
				byte[] buf = new byte[size];
				// read stops at the current entry's end, so this copies one entry in 1024-byte
				// chunks.
				while ((i = zis.read(buf)) > 0) {
					fos.write(buf, 0, i);
				}
			}

		} while (true);
		return true;
	}

	private static boolean isInsideRoot(File root, File target) throws IOException {
		String rootPath = root.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The separator suffix stops a sibling such as /data/ab from passing as inside root
		// /data/a.
		return targetPath.equals(rootPath)
				|| targetPath.startsWith(rootPath + File.separator);
	}

}
