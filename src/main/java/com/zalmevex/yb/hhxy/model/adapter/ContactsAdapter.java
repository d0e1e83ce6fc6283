/*
 * Expandable list of departments and their contacts, each with a check box, where the ticked
 * contacts live in checkedChildren keyed by contact code. The map comes from the constructor's
 * caller and is changed in place, so the caller sees the selection without asking the adapter.
 * When the adapter is registered as the list's child-click listener, a tap goes through
 * onChildClick to toggleChildCheckBox, which flips that contact's entry; ticking a group's box
 * adds or removes every child of that group. Each change calls notifyDataSetChanged, and the
 * rebind recomputes every box from the map, so the map alone decides what is shown.
 */
package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.ContactChildBean;
import com.zalmevex.yb.hhxy.model.bean.ContactListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ContactsAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener {
	/**
	 * Each group bean carries a department name (getDept) and its contact list (getData), which
	 * may be null.
	 */
	private List<ContactChildBean> groupBeans = new ArrayList<>();
	/**
	 * Maps contact code to contact; a present key is what counts as ticked, so two contacts
	 * sharing a code are ticked and unticked together.
	 */
	public Map<String, ContactListBean> checkedChildren = new HashMap<>();
	private Context context;
	private ImageOptions imageOptions;

	public ContactsAdapter(Context context, List<ContactChildBean> groupBeans,
			Map<String, ContactListBean> checkedChildren) {
		this.groupBeans = groupBeans;
		this.checkedChildren = checkedChildren;
		this.context = context;

		// Avatars are cropped with a corner radius of 100 and show defaultpic while loading and
		// after a failure.
		imageOptions = new ImageOptions.Builder()
				.setCrop(true)
				.setRadius(100)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.defaultpic)
				.setFailureDrawableId(R.drawable.defaultpic).build();
	}

	/**
	 * Swaps in the new list by reference but keeps checkedChildren, so ticks survive for contacts
	 * whose codes reappear.
	 */
	public void replaceAll(List<ContactChildBean> groupBeans) {
		this.groupBeans = groupBeans;
		notifyDataSetChanged();
	}

	public class GroupItem {
		private TextView groupTv;
		public CheckBox groupBox;
		private ImageView iconView;
	}

	public class ChildItem {
		private TextView childTv;
		public CheckBox childBox;
		public ImageView imageView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupBeans.get(groupPosition).getData();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildItem childItem = null;
		if (convertView == null) {
			childItem = new ChildItem();
			convertView = View.inflate(context, R.layout.child_item, null);
			childItem.childTv = (TextView) convertView
					.findViewById(R.id.textView1_child_xinxi);
			childItem.childBox = (CheckBox) convertView.findViewById(R.id.check);
			childItem.imageView=(ImageView) convertView.findViewById(R.id.headImg);
			convertView.setTag(childItem);
		} else {
			childItem = (ChildItem) convertView.getTag();
		}

		// Text, avatar and tick are all set on every bind because a recycled row still shows the
		// previous contact.
		childItem.childTv.setText(groupBeans.get(groupPosition).getData()
				.get(childPosition).getName());
		
		// The URL is the base_url string resource followed directly by the photo value, with
		// nothing between them.
		x.image().bind(childItem.imageView, context.getString(R.string.base_url)+groupBeans.get(groupPosition).getData()
				.get(childPosition).getPhoto(), imageOptions);

		// Ticked exactly when this contact's code is a key in the map.
		if (checkedChildren.get(groupBeans.get(groupPosition).getData()
				.get(childPosition).getCode()) != null
				&& groupBeans.get(groupPosition).getData().get(childPosition) != null) {
			childItem.childBox.setChecked(true);
		} else {
			childItem.childBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group with null data counts as having no children, so no child rows are requested for
		// it.
		return groupBeans.get(groupPosition).getData() == null ? 0 : groupBeans
				.get(groupPosition).getData().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupBeans.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupBeans.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItem groupItem = null;
		if (convertView == null) {
			groupItem = new GroupItem();
			convertView = View.inflate(context, R.layout.parent_item, null);
			groupItem.groupTv = (TextView) convertView
					.findViewById(R.id.textView1_parent_xinxi);
			groupItem.iconView = (ImageView) convertView
					.findViewById(R.id.imageView);
			groupItem.groupBox = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(groupItem);
		} else {
			groupItem = (GroupItem) convertView.getTag();
		}

		groupItem.groupTv.setText(groupBeans.get(groupPosition).getDept());
		// A reused row's box still holds the last group's listener and tick: the listener is
		// dropped, then the box shows this group as ticked only when all its children are.
		groupItem.groupBox.setOnCheckedChangeListener(null);
		List<ContactListBean> children = groupBeans.get(groupPosition).getData();
		// For example, with three children of which two are ticked, the loop stops at the unticked
		// one and allChecked ends false; a null or empty group also stays false.
		boolean allChecked = children != null && !children.isEmpty();
		for (int i = 0; allChecked && i < children.size(); i++) {
			allChecked = checkedChildren.get(children.get(i).getCode()) != null;
		}
		groupItem.groupBox.setChecked(allChecked);
		// Attached only after setChecked above, so binding the row does not fire it and fill or
		// wipe the group's ticks.
		groupItem.groupBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A group with a null data list has no children to tick.
				if (groupBeans.get(groupPosition).getData() == null) {
					return;
				}
				// Ticking puts every child into the map, overwriting any same code, and unticking
				// removes them all, so a partly ticked group becomes all or nothing.
				if(isChecked==true){
					for (int i=0;i<groupBeans.get(groupPosition).getData().size();i++)
					{
						checkedChildren.put(groupBeans.get(groupPosition).getData()
								.get(i).getCode(), groupBeans.get(groupPosition).getData()
								.get(i));
					}
				}else{
					for (int i=0;i<groupBeans.get(groupPosition).getData().size();i++)
					{
						checkedChildren.remove(groupBeans.get(groupPosition).getData()
								.get(i).getCode());
					}
				}			
				// Rebinds the rows so each child's box and the group box reflect the new map.
				notifyDataSetChanged();
			}
		});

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

	/**
	 * Removes the contact when its code is in the map, otherwise adds it, then refreshes; a second
	 * call for the same child undoes the first.
	 */
	public void toggleChildCheckBox(int groupPosition, int childPosition) {
		if (checkedChildren.get(groupBeans.get(groupPosition).getData()
				.get(childPosition).getCode()) != null
				&& groupBeans.get(groupPosition).getData().get(childPosition) != null) {
			checkedChildren.remove(groupBeans.get(groupPosition).getData()
					.get(childPosition).getCode());
		} else {
			checkedChildren.put(
					groupBeans.get(groupPosition).getData()
							.get(childPosition).getCode(), groupBeans.get(groupPosition).getData()
							.get(childPosition));
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		toggleChildCheckBox(groupPosition, childPosition);
		// Returning true marks the click as handled.
		return true;
	}

}
