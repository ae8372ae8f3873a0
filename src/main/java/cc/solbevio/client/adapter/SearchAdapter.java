/*
 * Lists school search results, drawing each SearchSchool as a single name row. Tapping a row opens
 * SCommonActivity for joining a class in that school. Items of any other type get no view of their
 * own.
 */
package cc.solbevio.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SCommonActivity;

import com.androidquery.AQuery;
import com.drabero.client.bean.serverRetObj.iwaa.SearchSchool;

import java.util.ArrayList;

public class SearchAdapter<T> extends BaseAdapter {
    private Context mContext;
    private ArrayList<T> datas;

    private AQuery aq;

    public SearchAdapter(Context mContext) {
        this.mContext = mContext;
        datas = new ArrayList<T>();
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * This appends to the list and does not notify. Callers must refresh the list themselves.
     */
    public void addAll(ArrayList<T> datas) {
        this.datas.addAll(datas);
    }

    /**
     * This empties the list in place; no refresh is triggered.
     */
    public void clearAll() {
        datas.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and bound to a new AQuery; items that are not
        // SearchSchool return convertView unchanged.
        T obj = datas.get(position);
        if (obj instanceof SearchSchool) {
            final SearchSchool searchschool = (SearchSchool) obj;

            convertView = View.inflate(mContext, R.layout.layout_class_info, null);

            aq = new AQuery(convertView);

            aq.id(R.id.name).text(searchschool.name);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 3, with usenew and joinclass set to true and the school's _id as
                    // newschoolid, tells SCommonActivity which school to open in join mode.
                    Intent intent = new Intent(mContext, SCommonActivity.class);
                    intent.putExtra("title", searchschool.name);
                    intent.putExtra("type", 3);
					intent.putExtra("usenew", true);
					intent.putExtra("newschoolid", searchschool._id);
                    intent.putExtra("joinclass", true);
                    mContext.startActivity(intent);
                }
            });
        }

        return convertView;
    }
}
