/*
 * Stores labels and lines in two flat lists, each tagged with a floor key and a name. The getters
 * filter by floor key and return new lists in insertion order, so callers can change them without
 * touching the store. Entries with the same key and name may coexist.
 */
package com.zalmevex.mapview.views;

import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;

import java.util.ArrayList;

/**
 * 各楼层自己的标签和线，以 dataKeys 区分楼层，name 区分同层的项目。FloorView 和 FloorView2 共用。
 */
class FloorItems {

	private static class Item<T> {
		String keys;
		String name;
		T value;

		Item(String keys, String name, T value) {
			this.keys = keys;
			this.name = name;
			this.value = value;
		}
	}

	private ArrayList<Item<MapLabel>> labels = new ArrayList<Item<MapLabel>>();
	private ArrayList<Item<MapLine>> lines = new ArrayList<Item<MapLine>>();

	public void addLabel(String keys, String name, MapLabel label) {
		labels.add(new Item<MapLabel>(keys, name, label));
	}

	public void addLine(String keys, String name, MapLine line) {
		lines.add(new Item<MapLine>(keys, name, line));
	}

	public void clearLabels() {
		labels.clear();
	}

	public void clearLines() {
		lines.clear();
	}

	/** 去掉该层中名为 name 的标签 */
	public void clearLabels(String keys, String name) {
		// Iterating backwards keeps indices valid while removing; every entry with a matching key
		// and name is removed.
		for (int i = labels.size() - 1; i >= 0; i--) {
			Item<MapLabel> item = labels.get(i);
			if (item.keys.equals(keys) && item.name.equals(name)) {
				labels.remove(i);
			}
		}
	}

	/** @return 该层的标签，没有时为空表 */
	public ArrayList<MapLabel> getLabels(String keys) {
		ArrayList<MapLabel> ret = new ArrayList<MapLabel>();
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).keys.equals(keys)) {
				ret.add(labels.get(i).value);
			}
		}
		return ret;
	}

	/** @return 该层的线，没有时为空表 */
	public ArrayList<MapLine> getLines(String keys) {
		ArrayList<MapLine> ret = new ArrayList<MapLine>();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).keys.equals(keys)) {
				ret.add(lines.get(i).value);
			}
		}
		return ret;
	}
}
