/*
 * Single-choice tag list: selectPos holds the checked row, which starts as row 0. A tap moves the
 * selection and redraws so only one box is checked. getTagIndex turns the selected name into a tag
 * id.
 */
package cc.solbevio.client.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.ProblemTag;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends ArrayAdapter<String> {
    private AQuery aq;
    private int selectPos = 0;

    public TagListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        aq = new AQuery(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A final copy so the click listener can capture the position.
        final int position2 = position;
        String item = getItem(position);
        View view = View.inflate(getContext(), R.layout.item_tag, null);
        aq.recycle(view);
        aq.id(R.id.tag_name).text(item);

        if ((selectPos == position)) {
            aq.id(R.id.check_box).checked(true);
        } else {
            aq.id(R.id.check_box).checked(false);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw after this reruns getView for every row, which unchecks the row
                // selected before.
                selectPos = position2;
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Returns the _id of the first global tag whose name equals the selected item, e.g. with
     * selected name "A" and a tag named "A" whose _id is 7, it returns 7. It returns 0 when no tag
     * matches.
     */
    public int getTagIndex() {
        List<ProblemTag> tags = GlobalConstants.getTaglist();
        String tagName = getItem(selectPos);
        for (int i = 0; i < tags.size(); i++) {
            ProblemTag tag = tags.get(i);
            if (tag.name.equals(tagName)) {
                return tag._id;
            }
        }
        return 0;
    }
}
