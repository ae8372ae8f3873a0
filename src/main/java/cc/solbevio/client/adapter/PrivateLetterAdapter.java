/*
 * Shows private messages one row per Message, choosing the avatar, name colour and tap target by
 * whether the message's userid matches the held UserInfo. One AQuery built on the context is
 * re-pointed at each row in getView. addItem and setUserInfo change the data and then trigger a
 * redraw.
 */
package cc.solbevio.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.iwaa.Message;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.utils.Commons;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;

public class PrivateLetterAdapter extends ArrayAdapter<Message> {

    private AQuery aq;
    private ArrayList<Message> messages;
    private UserInfo userinfo;

    public PrivateLetterAdapter(Context context, int resource, int textViewResourceId, ArrayList<Message> objects, UserInfo userinfo) {
        super(context, resource, textViewResourceId, objects);
        aq = new AQuery(context);
        this.userinfo = userinfo;
        this.messages = objects;
    }

    /**
     * Inserts at index 0 of the list given to the constructor, so the new message is drawn at the
     * top.
     */
    public void addItem(Message msg) {
        messages.add(0, msg);
        notifyDataSetChanged();
    }

    public void setUserInfo(UserInfo info) {
        userinfo = info;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // AQuery reuses convertView when it fits and inflates otherwise; recycle then aims the
        // shared aq at this row so the id lookups below touch only its views.
        View view = aq.inflate(convertView, R.layout.private_letter_item, null);
        aq.recycle(view);

        final Message msg = getItem(position);
        if (msg != null) {

            // While userinfo is null, every row takes the else branch and shows the
            // GlobalConstants profile in black.
            if (userinfo != null && msg.userid.equals(userinfo._id)) {
                ImageLoaderMsb.getInstance().loadImage(userinfo.icon, aq.id(R.id.user_icon).getImageView(),
                        R.drawable.default_student_icon);
                aq.id(R.id.user_name).textColor(Color.RED).text(userinfo.nickname);

                aq.id(R.id.user_icon).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Commons.startUserBrowserActivity(msg.userid, 1, 1);
                    }
                });
            } else {
                ImageLoaderMsb.getInstance().loadImage(GlobalConstants.icon, aq.id(R.id.user_icon).getImageView(),
                        R.drawable.default_student_icon);
                aq.id(R.id.user_name).textColor(Color.BLACK).text(GlobalConstants.nickname);
                aq.id(R.id.user_icon).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Commons.startUserBrowserActivity(GlobalConstants.userid, 1, 1);
                    }
                });
            }

            try {
				// The pattern matches square brackets around a run of characters in the CJK range
				// 一 to 龥, which the helper turns into spans.
				SpannableString spannableString = ExpressionUtil.getExpressionString(getContext(), msg.text,
						"\\[[一-龥]+\\]", false);

                aq.id(R.id.questtext).text(spannableString);

                aq.id(R.id.questtime).text(Commons.getShowdate(msg.create_timestamp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

}
