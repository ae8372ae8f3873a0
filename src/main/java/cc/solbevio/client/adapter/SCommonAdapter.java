/*
 * Draws a list whose rows are either class members or classes, picking the layout by each item's
 * runtime type. Member rows can show an action button for pending join requests and a delete
 * button. Both buttons call the server and then update the list: approving or rejecting posts a
 * CommonOptionFinishEvent, and deleting removes the member locally. The flags showBtn and
 * showDelete are read on every draw, so they decide which buttons appear.
 */
package cc.solbevio.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolClass;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.event.CommonOptionFinishEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.ActionSheetDialog;
import com.drabero.client.widget.SheetDialogUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SCommonAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> datas;

    private AQuery aq;
    private String schoolid;
    private String classid;

    private boolean showBtn = false;
    private boolean showDelete = false;

    public SCommonAdapter(Context mContext, String schoolid, String classid) {
        this.mContext = mContext;
        this.schoolid = schoolid;
        this.classid = classid;
        datas = new ArrayList<T>();
    }

    /**
     * Removes by index, so pos must be within 0 to getCount() - 1.
     */
    public void removePos(int pos) {
        datas.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Unlike showDelete, this does not refresh; the new value shows only on the next redraw.
     */
    public void setShowBtn(boolean showBtn) {
        this.showBtn = showBtn;
    }

    public void showDelete(boolean show) {
        this.showDelete = show;
        notifyDataSetChanged();
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Ids are just positions, so they shift when items are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list with the caller's own list rather than copying it, and does not
     * refresh.
     */
    public void addAll(ArrayList<T> datas) {
        this.datas = datas;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and replaces the shared aq with one bound to it;
        // convertView is never reused. An item that is neither type is returned as the incoming
        // convertView.
        T obj = datas.get(position);
        if (obj instanceof UserInfo) {
            final UserInfo info = (UserInfo) obj;

            convertView = View.inflate(mContext, R.layout.layout_user_info, null);

            aq = new AQuery(convertView);

            ImageLoaderMsb.getInstance().loadImage(info.icon, aq.id(R.id.icon).getImageView(),
                    R.drawable.default_student_icon);

            aq.id(R.id.name).text(info.nickname);

            // Types 1, 2 and 3 each get a fixed role label; any other type hides the desc view.
            switch (info.type) {
                case 1:
                    aq.id(R.id.desc).text("家长");
                    break;
                case 2:
                    aq.id(R.id.desc).text("老师");
                    break;
                case 3:
                    aq.id(R.id.desc).text("园长");
                    break;
                default:
                    aq.id(R.id.desc).gone();
                    break;
            }

            if (!TextUtils.isEmpty(info.classname)) {
                aq.id(R.id.desc2).visible().text(info.classname);
            } else {
                aq.id(R.id.desc2).gone();
            }

            // Non-empty text overwrites the role label. For an unknown type the view stays hidden,
            // because only its text is set here.
            if (!TextUtils.isEmpty(info.text)) {
                aq.id(R.id.desc).text(info.text);
            }

            if (showBtn) {
                aq.id(R.id.option).visible();

                // Status 0 gives a blue clickable button that opens a two-choice sheet. Status 1
                // gives a grey approved label, and every other status a grey rejected label.
                if (info.status == 0) { // 审核中
                    aq.id(R.id.option).text("操作").textColor(Color.WHITE).backgroundColor(Color.parseColor("#2277ee"))
                            .clickable(true).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SheetDialogUtil.showActionSheetDialog(mContext, "申请加入班级", new String[]{"通过", "拒绝"},
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(final int which) {
                                            // The chosen index is sent as a string. On success the
                                            // event is always posted, but a toast appears only for
                                            // which 1 or 2.
                                            IwaaApi.authAddRequest(schoolid, classid, info.authid, String.valueOf(which))
                                                    .callback(new AjaxCallback<BaseResult>() {
                                                        @Override
                                                        public void callback(String url, BaseResult object,
                                                                             AjaxStatus status) {
                                                            if (object != null && object.status == 0) {
                                                                EventBus.getDefault().post(
                                                                        new CommonOptionFinishEvent());
                                                                if (which == 1) {
                                                                    CommonUtil.toast(Toast.LENGTH_SHORT, "已通过");
                                                                } else if (which == 2) {
                                                                    CommonUtil.toast(Toast.LENGTH_SHORT, "已拒绝");
                                                                }
                                                            }
                                                        }
                                                    }).execute(aq, -1L);
                                        }
                                    });
                        }
                    });
                } else if (info.status == 1) {
                    aq.id(R.id.option).text("已通过").textColor(Color.GRAY).backgroundColor(Color.WHITE).clickable(false);
                } else {
                    aq.id(R.id.option).text("已拒绝").textColor(Color.GRAY).backgroundColor(Color.WHITE).clickable(false);
                }

            } else {
                aq.id(R.id.option).gone();
            }

            if (showDelete) {
                aq.id(R.id.delete).visible().clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On status 0 the member is removed by equality rather than by position,
                        // so it works even if the list moved since the row was drawn. Other
                        // statuses show the server's msg, and a null result does nothing.
                        IwaaApi.rmClassUser(schoolid, classid, info.userid).callback(new AjaxCallback<BaseResult>() {
                            @Override
                            public void callback(String url, BaseResult object, AjaxStatus status) {
                                if (object != null) {
                                    if (object.status == 0) {
                                        datas.remove(info);
                                        notifyDataSetChanged();
                                        CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
                                    } else {
                                        CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                                    }
                                }
                            }
                        }).execute(aq, -1L);
                    }
                });
            } else {
                aq.id(R.id.delete).gone();
            }
        } else if (obj instanceof SchoolClass) {
            SchoolClass schoolclass = (SchoolClass) obj;

            convertView = View.inflate(mContext, R.layout.layout_class_info, null);

            aq = new AQuery(convertView);

            aq.id(R.id.name).text(schoolclass.name);
        }

        return convertView;
    }
}
