/*
 * Expandable list of numbered steps, each group a NewStuBean with a title and start and end
 * coordinates, and each child a plain text line from the list at the same index. Group rows show a
 * 1-based number, the title and a navigate icon; tapping the icon asks for confirmation and then
 * opens ShowMapActivity with both coordinate arrays and isNative set to true. Groups and children
 * are matched by index, so ChildrenData must hold a non-null list for every group.
 */
package com.zalmevex.yb.hhxy.model.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.NewStuBean;
import com.zalmevex.yb.hhxy.view.mainchild.map.ShowMapActivity;

import java.util.List;

public class ExpandableNewStuAdapter extends BaseExpandableListAdapter {
    /**
     * One bean per group; when the first element of getStartLanlat is 0.0, the row hides its
     * navigate icon.
     */
    private List<NewStuBean> GroupData;
    /**
     * Child lines per group, by group index; getChildrenCount calls size on each list directly.
     */
    private List<List<String>> ChildrenData;
    private Context context;

    public ExpandableNewStuAdapter(Context context, List<NewStuBean> GroupData, List<List<String>> ChildrenData) {
        this.GroupData = GroupData;
        this.ChildrenData = ChildrenData;
        this.context = context;
    }

    public class GroupItem {
        private TextView groupTv;
        private TextView iconView;
        private ImageView navigatImg;
        private View bottom;
    }

    public class ChildItem {
        private TextView childTv;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return ChildrenData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildItem childItem = null;
        if (convertView == null) {
            childItem = new ChildItem();
            convertView = View.inflate(context, R.layout.regist_child_layout, null);

            childItem.childTv = (TextView) convertView.findViewById(R.id.child_text);

            convertView.setTag(childItem);
        } else {
            childItem = (ChildItem) convertView.getTag();
        }

        //子文本赋值
        childItem.childTv.setText(ChildrenData.get(groupPosition).get(childPosition));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return ChildrenData.get(groupPosition).size();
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItem groupItem = null;
        if (convertView == null) {
            groupItem = new GroupItem();
            convertView = View.inflate(context, R.layout.regist_parent_layout, null);
            groupItem.groupTv = (TextView) convertView.findViewById(R.id.regist_text);
            groupItem.iconView = (TextView) convertView.findViewById(R.id.number_img);
            groupItem.navigatImg = (ImageView) convertView.findViewById(R.id.regist_navigate);
            groupItem.bottom=convertView.findViewById(R.id.bottom);
            convertView.setTag(groupItem);
        } else {
            groupItem = (GroupItem) convertView.getTag();
        }

        // The bottom view shows only while the group is collapsed.
        if (isExpanded) {
            groupItem.bottom.setVisibility(View.GONE);
        } else {
            groupItem.bottom.setVisibility(View.VISIBLE);
        }
        
        // Position 0 shows 1 and position 1 shows 2, so the numbers follow list order.
        groupItem.iconView.setText((groupPosition + 1) + "");

        //判断坐标是否合理
        if (GroupData.get(groupPosition).getStartLanlat()[0] == 0.0) {
            // Only the first start coordinate is tested, and only for exactly 0.0; INVISIBLE keeps
            // the icon's space in the row, and any other value shows it.
            groupItem.navigatImg.setVisibility(View.INVISIBLE);
        } else {
            groupItem.navigatImg.setVisibility(View.VISIBLE);
        }

        // A fresh listener on each bind makes a recycled icon navigate to the group now shown, not
        // the one it was first bound to.
        groupItem.navigatImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until the positive button is pressed; the negative button only
                // closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle("提示:")
                        .setMessage("是否确定导航到["
                                + GroupData.get(groupPosition).getTitle()
                                + "]处吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                context,
                                                ShowMapActivity.class);
                                        intent.putExtra(
                                                "startLatlon",
                                                GroupData.get(groupPosition).getStartLanlat());
                                        intent.putExtra(
                                                "endLatlon",
                                                GroupData.get(groupPosition).getEndtLanlat());
                                        intent.putExtra(
                                                "isNative", true);
                                        context.startActivity(intent);
                                    }
                                })
                        .setNegativeButton("取消", null).create().show();
            }
        });

        // Still set on every bind, overwriting a recycled row's old title.
        groupItem.groupTv.setText(GroupData.get(groupPosition).getTitle());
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
