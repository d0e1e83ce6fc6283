/*
 * Adapts a list of StuResultBean terms to an ExpandableListView. Each term is a group row, and its
 * getChildData entries are the child rows. Both row types use platform layouts: the group shows
 * the term text in text1, and each child shows two lines. Views passed back by the list are reused
 * and only their text is reset.
 */
package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.model.bean.StuResultBean;

import java.util.List;

/**
 * 成绩列表: one group per term (xnxq), one child per course with its name (kcm) and grade (cj).
 */
public class ExpandResultAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private List<StuResultBean> data;

    public ExpandResultAdapter(Context context, List<StuResultBean> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes straight from the term's child list, so getChildData must not return
        // null for any term.
        return data.get(groupPosition).getChildData().size();
    }

    @Override
    public StuResultBean getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public StuResultBean.ResultChild getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getChildData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids and hasStableIds returns false. The list cannot rely on ids to
        // track rows after the data changes, and child ids repeat in every group (the first child
        // of each term is 0).
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is already the group layout, so only its text changes on
            // later calls.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getXnxq());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        StuResultBean.ResultChild child = getChild(groupPosition, childPosition);
        // text1 课程名, text2 成绩
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(child.getKcm());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(child.getCj());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on course rows.
        return true;
    }
}
