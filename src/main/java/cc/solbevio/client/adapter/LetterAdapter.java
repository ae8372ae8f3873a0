package cc.solbevio.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.PrivateLetterActivity;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.iwaa.ChatUserListResult;
import com.drabero.client.utils.Commons;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.ArrayList;

/**
 * Conversation list: one row per chat partner, showing avatar, name, last text, time and an unread
 * badge.
 */
public class LetterAdapter extends ArrayAdapter<ChatUserListResult> {

    private AQuery aq;

    public LetterAdapter(Context context, int resource, int textViewResourceId, ArrayList<ChatUserListResult> objects) {
        super(context, resource, textViewResourceId, objects);
        aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row is inflated fresh and aq is pointed at it, so the aq.id calls below reach only
        // this row's views.
        View view = View.inflate(getContext(), R.layout.letter_list_item, null);
        aq.recycle(view);

        final ChatUserListResult user = getItem(position);

        ImageLoaderMsb.getInstance().loadImage(user.author.icon, aq.id(R.id.ManImg).getImageView(),
                R.drawable.default_student_icon);
        aq.id(R.id.name).text(user.author.nickname);
        aq.id(R.id.message).text(user.last_text);
        // A time that cannot be formatted leaves the time field unset and still draws the rest of
        // the row.
        try {
            aq.id(R.id.time).text(Commons.getImShowdate(user.last_modified_time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-zero count below 100 is shown as is; 100 or more shows " 99+ " on another
        // background; 0 hides the badge.
        if (user.urcount != 0) {
            if (user.urcount < 100) {
                aq.id(R.id.unread).text(String.valueOf(user.urcount)).visibility(View.VISIBLE)
                        .background(R.drawable.iv_self_count_bg);
            } else {
                aq.id(R.id.unread).text(" 99+ ").visibility(View.VISIBLE).background(R.drawable.iv_self_count);
            }
        } else {
            aq.id(R.id.unread).visibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent message = new Intent(getContext(), PrivateLetterActivity.class);
                // Without an author the activity still starts, just with no user extras.
                if (user != null && user.author != null) {
                    message.putExtra("userid", user.author._id);
                    message.putExtra("username", user.author.nickname);
                    message.putExtra("userinfo", user.author);
                }
                getContext().startActivity(message);
                // Zeroing the count before the refresh makes the next getView hide this row's
                // badge.
                user.urcount = 0;// 未读消息 清零
                notifyDataSetChanged();
                aq.id(R.id.unread).visibility(View.GONE);
            }
        });
        return view;
    }

}
