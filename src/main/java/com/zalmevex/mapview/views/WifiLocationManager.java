/*
 * Keeps a file-backed index that maps each data key to the sorted wifi values of its group, and
 * tracks one current group. The constructor sets the paths under a data directory and loads the
 * index from the group info file. changeDataKeys or putWifiPointsGroupToCurrent must set the
 * current group before matchWifiPrint or saveToFile are called. matchDataKeys looks up print
 * values in the index, and reSaveWithZipInputStream unpacks an archive into the same files and
 * then reloads the index. The nested WifiKeys class owns the index and its stream format.
 */
package com.zalmevex.mapview.views;

import android.content.Context;

import com.zalmevex.mapview.util.datautil.StreamUtil;
import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WifiLocationManager {

	/**
	 * @return 读取给定dataKeys对应的数据文件，生成wifi信息组文件
	 */
	public static  boolean createWifiPrintInfoWithDataKeys(String dataPath,	ArrayList<String> dataKeyss) {
		// Builds a fresh index from the listed keys only. If any group fails to load, the method
		// returns false before the info file is opened, so an existing info file stays unchanged.
		boolean result = false;
		String groupsInfoFile = dataPath + "/wifigroupInfo";
		String groupDatasFilePath = dataPath + "/wifilocationdatas";
	    WifiKeys wifiKeys = new  WifiKeys();
		for (int i = 0; i < dataKeyss.size(); i++) {
			String dataKeys = dataKeyss.get(i);
			WifiPointManagerGroup wpmg = new WifiPointManagerGroup(dataKeys);
			if(!wpmg.readFromFile(groupDatasFilePath+"/"+dataKeys)){
				return false;
			}
			// A key that appears twice in the list keeps its first position, but its wifi array is
			// taken from the later read.
			wifiKeys.putDataKeys(dataKeys, wpmg.getALLWifis());
		}
		try (FileOutputStream fos = new FileOutputStream(groupsInfoFile)) {
			wifiKeys.writeToStream(fos);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return 给定一组wifi，返回对应的datakeys
	 */
	public String matchDataKeys(long[] print) {
		return wifiKeys.matchDataKeys(print);
	}

	/**
	 * This index is filled by the constructor and by reSaveWithZipInputStream. Matching by key and
	 * saving both read it.
	 */
	private WifiKeys wifiKeys = new WifiKeys();
	/**
	 * @return 当前的wifi组，读取失败时为null
	 */
	public WifiPointManagerGroup changeDataKeys(String dataKeys) {
		WifiPointManagerGroup gp = new WifiPointManagerGroup();
		
		WifiPointManagerGroup group;
		// If the read fails, null is returned and the previous current group stays in place.
		if (!gp.readFromFile(getDataFile(dataKeys))) {
			group = null;
		} else {
			currentWifiPointsGroup = gp;
			group = currentWifiPointsGroup;
		}
		return group;
	}

	public void saveToFile() throws Exception {
		// The group is read before the info file is opened, so with no current group the stored
		// keys are left as they were.
		wifiKeys.putDataKeys(currentWifiPointsGroup.getKey(),
				currentWifiPointsGroup.getALLWifis());
		try (FileOutputStream fos = new FileOutputStream(new File(groupsInfoFile))) {
			wifiKeys.writeToStream(fos);
		}

		// The group is written to a temporary file named ".temp" plus the key, and only then
		// copied over the real data file. If writeToFile fails, the real data file keeps its old
		// contents.
		File fileTemp = new File(getDataFile(".temp"
				+ currentWifiPointsGroup.getKey()));
		File file = new File(getDataFile(currentWifiPointsGroup.getKey()));
		if (currentWifiPointsGroup.writeToFile(fileTemp.toString())) {
			try (FileInputStream fis = new FileInputStream(fileTemp);
					FileOutputStream fos1 = new FileOutputStream(file)) {
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, which ends the copy loop.
				while ((len = fis.read(buf)) > 0) {
					fos1.write(buf, 0, len);
				}
			}
		}
	}

	public void putWifiPointsGroupToCurrent(WifiPointManagerGroup gp) {
		wifiKeys.putDataKeys(gp.getKey(), gp.getALLWifis());
		currentWifiPointsGroup = gp;
	}

	public WifiPointManagerGroup.MatchResult matchWifiPrint(long[] wifiPrint) {
		return currentWifiPointsGroup.match(wifiPrint);
	}

	public WifiPointManagerGroup getCurrentGroup() {
		return currentWifiPointsGroup;
	}

	/**
	 * Stays null until a group is loaded or put. matchWifiPrint and saveToFile need it set.
	 */
	private WifiPointManagerGroup currentWifiPointsGroup;
	/**
	 *  wifi信息组文件
	 */
	private String groupsInfoFile = "/";
	private String wifiKeysVersionFile = "/";
	private String groupDatasFilePath = "/";

	public String getDataFile(String dataKeys) {
		return groupDatasFilePath + "/" + dataKeys;
	}

	/**
	 * Returns true only when the first line of the version file is an integer at least as large as
	 * version. A missing file, an empty file or a non-numeric line gives false.
	 */
	public boolean isDataFileExists(int version) {
		boolean result = false;
		File f = new File(wifiKeysVersionFile);
		if (f.exists()) {
			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(new FileInputStream(f)))) {
				int vs = Integer.valueOf(br.readLine());
				if (vs >= version) {
					result = true;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public void reSaveWithZipInputStream(ZipInputStream zios) {
		try {

			ZipEntry ze;
			ze = zios.getNextEntry();

			while (ze != null) {
				String name = ze.getName();
				// The wifigroupInfo name is matched ignoring case. zios.read reads only the
				// current entry, so this loop stops at the end of that entry.
				if (name.equalsIgnoreCase("wifigroupInfo")) {
					try (FileOutputStream fos = new FileOutputStream(new File(
							groupsInfoFile))) {
						byte[] buf = new byte[1024];
						int len;
						while ((len = zios.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
					}
				} else if (name.indexOf("wifilocationdatas/") == 0
						&& (!name.equalsIgnoreCase("wifilocationdatas/"))) {
					// For example, "wifilocationdatas/abc" is written to the data file named
					// "abc". Entries outside this prefix, and the directory entry itself, are
					// skipped.
					String dataKeys = name.split("/")[1];
					try (FileOutputStream fos = new FileOutputStream(new File(
							getDataFile(dataKeys)))) {
						byte[] buf = new byte[1024];
						int len;
						while ((len = zios.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
					}
				}
				ze = zios.getNextEntry();
			}
			// The index is reloaded from the info file on disk, so an archive without
			// wifigroupInfo reloads the file that was already there. Any exception stops the
			// unpacking of the remaining entries.
			try (FileInputStream is = new FileInputStream(new File(groupsInfoFile))) {
				wifiKeys.readFromStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WifiLocationManager(String dataPath) {
		initFiles(dataPath);
		// If the info file does not exist yet, the exception is printed and the index stays empty.
		try (FileInputStream is = new FileInputStream(new File(groupsInfoFile))) {
			wifiKeys.readFromStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFiles(String dataPath) {
		groupsInfoFile = dataPath + "/wifigroupInfo";
		groupDatasFilePath = dataPath + "/wifilocationdatas";
		wifiKeysVersionFile = dataPath + "/wifiKeysVersionFile";
		File f = new File(groupDatasFilePath);
		if (!f.exists()) {
			// Only the data directory is created. The info file and version file are written
			// elsewhere.
			f.mkdirs();
		}
	}

	public static String getWifiLoctionDefaultDataPath(Context context,
			String name) {
		// Falls back to internal storage when external storage gives null, and to "/" when both
		// give null.
		File f = context.getExternalFilesDir(name);
		if (f == null) {
			f = context.getFilesDir();
			if (f == null) {
				return "/";
			}
		}

		return f.toString();
	}

	static class WifiKeys {
		private HashMap<String, long[]> allWifiKey = new HashMap<String, long[]>();
		private ArrayList<String> allDataKeys = new ArrayList<String>();

		/**
		 * Sorts the given array in place into ascending order. isContain needs this order for its
		 * binary search.
		 */
		private void sort(long[] wifis) {
			int i, j;
			for (i = 0; i < wifis.length - 1; i++) {
				for (j = i + 1; j < wifis.length; j++) {
					if (wifis[i] > wifis[j]) {
						long tem = wifis[i];
						wifis[i] = wifis[j];
						wifis[j] = tem;
					}
				}
			}
		}

		/**
		 * Recursive binary search over the inclusive range start..end. For example, searching 7 in
		 * {3,5,7} checks center 1 (value 5) and then range 2..2, which finds 7.
		 */
		private boolean isContain(long wifi, long[] wifis, int start, int end) {
			int center = (start + end) / 2;
			if (start >= end && wifis[center] != wifi) {
				return false;
			} else {
				if (wifis[center] > wifi) {
					return isContain(wifi, wifis, start, center - 1);
				} else if (wifis[center] < wifi) {
					return isContain(wifi, wifis, center + 1, end);
				} else {
					return true;
				}
			}
		}

		private void clear() {
			allDataKeys.clear();
			allWifiKey.clear();
		}

		private String matchDataKeys(long[] print) {
			// Print values are the outer loop, so the first print value found in any group decides
			// the result. Groups are checked in insertion order, and the mask keeps only the low
			// 48 bits of each value.
			for (int i = 0; i < print.length; i++) {
				for (int j = 0; j < allDataKeys.size(); j++) {
					String dataKeys = allDataKeys.get(j);
					long[] wifis = allWifiKey.get(dataKeys);
					// Groups with empty arrays are skipped, because a search over 0..-1 would read
					// index 0.
					if (wifis.length > 0) {
						if (isContain((print[i] & 0xffffffffffffl), wifis, 0,
								wifis.length - 1)) {
							return dataKeys;
						}
					}
				}
			}
			return null;
		}

		private void putDataKeys(String dataKeys, long[] wifis) {
			// A key that is already present keeps its place in allDataKeys, and its array is
			// replaced.
			if (!allWifiKey.containsKey(dataKeys)) {
				allDataKeys.add(dataKeys);
			}
			sort(wifis);
			allWifiKey.put(dataKeys, wifis);
		}

		private void writeToStream(OutputStream os) throws Exception {

			// Format: a key count, then each key string followed by its long array, in insertion
			// order. readFromStream reads this same layout.
			StreamUtil.write(os, allDataKeys.size());
			for (int i = 0; i < allDataKeys.size(); i++) {
				String dataKeys = allDataKeys.get(i);
				long[] wifis = allWifiKey.get(dataKeys);

				StreamUtil.write(os, dataKeys);
				StreamUtil.write(os, wifis);
			}
		}

		private void readFromStream(InputStream is) throws Exception {
			// Clearing first makes the stream the only source of keys. Arrays pass through
			// putDataKeys, so they are sorted again.
			clear();

			int dataKeysSize = StreamUtil.readInt(is);
			for (int i = 0; i < dataKeysSize; i++) {
				String dataKeys = StreamUtil.readString(is);
				long[] wifis = StreamUtil.readLongArray(is);

				putDataKeys(dataKeys, wifis);
			}
		}
	}

}
