// Stands in for the map library's native loader (it loaded the native map engine, which cannot be
// had); register does nothing here and the map classes are plain Java.
package com.zalmevex.mapview.cobject;

import android.content.Context;

public class MapCObject {

	/** 原为加载 native 库并注册，此处无事可做 */
	public static void register(Context context) {
	}
}
