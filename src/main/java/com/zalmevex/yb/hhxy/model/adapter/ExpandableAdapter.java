/*
 * Read-only expandable list of group titles, each with its own list of search results matched by
 * index. notifyData swaps both lists together and refreshes, so for every group index i the outer
 * child list must hold an entry at i unless it is empty. Children show getChildName, and groups
 * show their title beside an arrow that points down when expanded and right when collapsed.
 */
package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.SerchDataBean;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	private List<String> GroupData;
	private Context context;
	private List<List<SerchDataBean>> ChildrenData;

	public ExpandableAdapter(Context context, List<String> GroupData,
							 List<List<SerchDataBean>> ChildrenData) {
		this.GroupData = GroupData;
		this.ChildrenData = ChildrenData;
		this.context = context;
	}

	public void notifyData(List<String> GroupData,
						   List<List<SerchDataBean>> ChildrenData) {
		this.GroupData = GroupData;
		this.ChildrenData = ChildrenData;
		notifyDataSetChanged();
	}

	/**
	 * Typed alternative to getChild for click handlers, with the same index rules.
	 */
	public SerchDataBean getChildData(int groupPosition, int childPosition) {
		return ChildrenData.get(groupPosition).get(childPosition);
	}

	public class GroupItem {
		private ImageView iconView;
		private TextView groupTv;
	}

	public class ChildItem {
		private TextView childTv;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return ChildrenData.get(groupPosition).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildItem childItem = null;
		// A new row is inflated once and its text view cached in the tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			childItem = new ChildItem();
			convertView = View.inflate(context, R.layout.child_item, null);

			childItem.childTv = (TextView) convertView
					.findViewById(R.id.textView1_child_xinxi);
			convertView.setTag(childItem);
		} else {
			childItem = (ChildItem) convertView.getTag();
		}

		childItem.childTv.setText(ChildrenData.get(groupPosition).get(childPosition)
				.getChildName());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// An empty outer list gives every group zero children; otherwise the group's own list is
		// counted. For example, child lists of sizes 3 and 0 report 3 and 0.
		return ChildrenData.size()==0 ? 0 : ChildrenData.get(
				groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return GroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return GroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {

		GroupItem groupItem = null;
		if (convertView == null) {
			groupItem = new GroupItem();
			convertView = View.inflate(context, R.layout.parent_item, null);
			groupItem.groupTv = (TextView) convertView
					.findViewById(R.id.textView1_parent_xinxi);
			groupItem.iconView = (ImageView) convertView
					.findViewById(R.id.imageView);
			convertView.setTag(groupItem);
		} else {
			groupItem = (GroupItem) convertView.getTag();
		}

		groupItem.groupTv.setText(GroupData.get(groupPosition));
		// Set on every bind, since a recycled row may still show the other arrow.
		if (isExpanded) {
			groupItem.iconView.setImageResource(R.drawable.bottom_triangle);
		} else {
			groupItem.iconView.setImageResource(R.drawable.right_triangle);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
