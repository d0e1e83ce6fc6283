/*
 * Shows an address book as a two-level expandable list: each group is a department (MailListBean)
 * from the ServerBean passed in, and its children are that department's members
 * (MailListUserBean). The isChild flag only changes how group rows look, while each group's
 * need_click value decides whether member rows show just a name or a full card with photo, phone
 * and buttons. Tapping a card's phone starts a call through CallPhone, which falls back to a retry
 * dialog when the call cannot start. Tapping a card's info area fetches the person's details and
 * shows them in a dialog whose buttons and photo reuse CallPhone and open ShowImageActivity.
 */
package com.zalmevex.yb.hhxy.view.mainchild.addressBook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmevex.yb.hhxy.R;
import com.zalmevex.yb.hhxy.model.bean.MailListBean;
import com.zalmevex.yb.hhxy.model.bean.MailListUserBean;
import com.zalmevex.yb.hhxy.model.bean.ServerBean;
import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.model.utils.XutilsGet;
import com.zalmevex.yb.hhxy.model.utils.XutilsImageLoader;
import com.zalmevex.yb.hhxy.view.mainchild.addressBook.activity.ShowImageActivity;
import com.zalmevex.yb.hhxy.view.mainchild.addressBook.bean.TeacherInfoBean;
import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AddressAdapter extends BaseExpandableListAdapter {

    /**
     * Source of all rows: getData() gives the groups, and each group's getData() gives its
     * members, so every count and lookup below goes through these two lists.
     */
    private ServerBean<MailListBean> SBMB;
    private Activity activity;
    /**
     * Chooses the group row style only: false uses the right-arrow layout, true uses the triangle
     * layout; child rows ignore it.
     */
    private boolean isChild=false;
    private ImageOptions imageOptions;


    public AddressAdapter(Activity activity, ServerBean<MailListBean> SBMB, boolean isChild){
        this.SBMB=SBMB;
        this.activity=activity;
        this.isChild=isChild;
        // Shared by every member photo: both the loading and failure placeholder are user_img, and
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
        ImageOptions.Builder builder=new ImageOptions.Builder();
        builder.setUseMemCache(true);
        builder.setConfig(Bitmap.Config.RGB_565);
        builder.setFailureDrawableId(R.drawable.user_img);
        builder.setIgnoreGif(true);
        builder.setLoadingDrawableId(R.drawable.user_img);
        imageOptions=builder.build();

    }

    @Override
    public int getGroupCount() {
        return SBMB.getData().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return SBMB.getData().get(groupPosition).getData().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return SBMB.getData().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return SBMB.getData().get(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        // A new row is inflated on every call and convertView is not reused, so rows never carry
        // state from an earlier position.
        MailListBean mailListBean= (MailListBean) getGroup(groupPosition);
        View view;
        if (!isChild){
            view= View.inflate(activity.getApplicationContext(),R.layout.address_book_item_1,null);
            ImageView rightImg= (ImageView) view.findViewById(R.id.rightImgView);
            TextView itemName= (TextView) view.findViewById(R.id.item_name);
            itemName.setText(mailListBean.getDept_name());
            // The arrow shows the expand state: down when open, right when closed.
            if (isExpanded) {
                rightImg.setImageResource(R.drawable.yellow_bottom_arrow);
            } else {
                rightImg.setImageResource(R.drawable.yellow_right_arrow);
            }
        }
        else {
            view= View.inflate(activity.getApplicationContext(), R.layout.address_book_item_2,null);
            ImageView leftImage= (ImageView) view.findViewById(R.id.left_image);
            TextView itemName= (TextView) view.findViewById(R.id.item_name);
            itemName.setText(mailListBean.getDept_name());
            if (isExpanded){
                leftImage.setImageResource(R.drawable.bottom_triangle);
            }else {
                leftImage.setImageResource(R.drawable.right_triangle);
            }
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MailListUserBean userBean= (MailListUserBean) getChild(groupPosition, childPosition);
        MailListBean mailListBean= (MailListBean) getGroup(groupPosition);
        View mView;
        // The literal "01" selects the plain name row with no click handlers; any other value
        // builds the full card.
        if (mailListBean.getNeed_click().equals("01")){
            mView= View.inflate(activity.getApplicationContext(), R.layout.address_book_item_2,null);
            TextView itemName= (TextView) mView.findViewById(R.id.item_name);
            itemName.setText(userBean.getName());
        }else {
            mView=View.inflate(activity.getApplicationContext(),R.layout.address_book_item_3,null);
            // Each field is filled only when its value is non-null, so a missing photo leaves the
            // placeholder from the layout and a missing phone leaves the call button with no
            // listener.
            if (userBean.getPhoto()!=null) {
                ImageView headimageView = (ImageView) mView.findViewById(R.id.headImg);
                // The photo path is appended to the base_url string resource to form the full
                // image address.
                x.image().bind(headimageView, activity.getString(R.string.base_url) + userBean.getPhoto(), imageOptions);
            }
            if (userBean.getName()!=null){
                TextView nameView = (TextView) mView.findViewById(R.id.name);
                nameView.setText(userBean.getName());
            }
            if (userBean.getTel()!=null){
                TextView phoneView= (TextView) mView.findViewById(R.id.stu_classes);
                phoneView.setText(userBean.getTel());
                View callPhoneView=mView.findViewById(R.id.call_phone);
                // userBean is final so the listener can capture it; the tap uses this row's
                // member, not the position at click time.
                callPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallPhone(userBean.getTel());
                    }
                });
            }
            View userInfoView=mView.findViewById(R.id.user_info);
            userInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestUserInfo(userBean);
                }
            });
        }
        return mView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Tries a direct ACTION_CALL; any exception from startActivity, such as a missing call
     * permission, is printed and replaced by the prompt in showDialog.
     */
    private void CallPhone(final String phone) {
        Intent intent = new Intent(
                Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog(phone);
        }
    }

    private void showDialog(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示").setMessage("请允许拨打电话")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button simply calls CallPhone again, so each further
                        // failure opens a new prompt until the user cancels.
                        CallPhone(phone);
                    }
                }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 获取用户的个人详细信息
     */
    private void requestUserInfo(MailListUserBean userBean) {
        // The progress dialog opened here is closed only in onFinished below.
        CustomProgressDialog.createDialog(activity, "加载中");
        // The user's code becomes the usercode query value, e.g. code 1001 gives base_url +
        // "oph!getDetail?usercode=1001".
        String url=activity.getString(R.string.base_url)+"oph!getDetail?usercode="+userBean.getCode();
        Callback.CacheCallback callBack = new Callback.CacheCallback<String>() {
            // Holds whichever text arrived last: the cached copy from onCache, then the network
            // reply from onSuccess if one comes.
            String result = null;
            @Override
            public boolean onCache(String result) {
                this.result = result;
                // Returning false keeps the request going after the cached copy is stored, so a
                // fresh reply can still replace it.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                this.result = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After an error, result may still hold the cached copy, so onFinished can show
                // stale details along with this warning.
                ToastUtil.showShortWarn(activity.getApplicationContext(),"网络错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, which makes it the one place
                // that always closes the progress dialog.
                CustomProgressDialog.disMissDialog();
                if (result!=null){
                    // Parsing and showing the dialog happen only when some text was received; with
                    // neither cache nor reply nothing is shown.
                    TeacherInfoBean teacherInfo=JSON.parseObject(result,TeacherInfoBean.class);
                    showInfoDialog(teacherInfo);
                }
            }

        };
        XutilsGet.getInstance().getCallBackCacheHttp(url,callBack);
    }

    private void showInfoDialog(final TeacherInfoBean userInfo){
        Dialog dialog=new Dialog(activity,R.style.selectorDialog);
        View mView= View.inflate(activity.getApplicationContext(),R.layout.info_student_dialog_laoyout,null);
        XutilsImageLoader.getInstance().setIamageLoader((ImageView) mView.findViewById(R.id.headImg),activity.getString(R.string.base_url)+userInfo.getPhoto());
        ((TextView)mView.findViewById(R.id.name)).setText(userInfo.getName());
        ((TextView)mView.findViewById(R.id.title)).setText(userInfo.getTitle());
        ((TextView)mView.findViewById(R.id.mobile)).setText(userInfo.getMobile());
        ((TextView)mView.findViewById(R.id.secondNumber)).setText(userInfo.getSecondNumber());
        ((TextView)mView.findViewById(R.id.officeTelephone)).setText(userInfo.getOfficeTelephone());
        ((TextView)mView.findViewById(R.id.inside)).setText(userInfo.getInside());
        ((TextView)mView.findViewById(R.id.qq)).setText(userInfo.getQq());
        ((TextView)mView.findViewById(R.id.email)).setText(userInfo.getEmail());
        ((TextView)mView.findViewById(R.id.officeLocation)).setText(userInfo.getOfficeLocation());
        // The four call buttons map in order to mobile, second number, office phone and the inside
        // field.
        View call_phone1=mView.findViewById(R.id.dialog_call_phone1);
        View call_phone2=mView.findViewById(R.id.dialog_call_phone2);
        View call_phone3=mView.findViewById(R.id.dialog_call_phone3);
        View call_phone4=mView.findViewById(R.id.dialog_call_phone4);
        call_phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone(userInfo.getMobile());
            }
        });
        call_phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone(userInfo.getSecondNumber());
            }
        });
        call_phone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone(userInfo.getOfficeTelephone());
            }
        });
        call_phone4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallPhone(userInfo.getInside());
            }
        });
        mView.findViewById(R.id.headImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full image address is passed to ShowImageActivity under the extra key "img".
                activity.startActivity(new Intent(activity, ShowImageActivity.class).putExtra("img",activity.getString(R.string.base_url) + userInfo.getPhoto()));
            }
        });
        dialog.setContentView(mView);dialog.show();
    }

}
