/*
 * Builds an alphabetized contact list from the fixed names in nameStr, putting a letter title row
 * before each group and five shortcut rows in a header above the list. onCreateView inflates the
 * layout and calls initDisplay, which wires the views and listeners and then calls initData to
 * fill the list. itemList holds both the title rows and the name rows in display order. The
 * sidebar jump, the item click handler and the adapter all read it. Every header row opens
 * AttentionActivity.
 */
package com.drabero.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.AttentionActivity;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.drabero.client.adapter.ContactsAdapter;
import com.drabero.client.bean.serverRetObj.Item;
import com.drabero.client.utils.PinYinUtils;
import com.drabero.client.view.SideBar;
import com.drabero.client.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactFragment extends BaseFragment implements View.OnClickListener{

	private AQuery aq;
    private ListView mListView;
    private SideBar sideBar;
    private TextView textView;
    private LoadingDialog loadingDialog;
    /**
     * Rows in display order. Title rows carry a single uppercase letter with the title flag set;
     * name rows carry the name. Both carry a lowercase pinyin key that is used for sorting.
     */
    private ArrayList<Item> itemList = new ArrayList<Item>();  
    /**
     * Initials that already have a title row, so each letter gets exactly one title row no matter
     * how many names share it.
     */
    private ArrayList<String> initialList = new ArrayList<String>();
    private LinearLayout listHeaderView;
    private RelativeLayout rl_new,rl_group,rl_teacher,rl_fans,rl_attentions;
    private String[] nameStr = { "张山", "王丽",  "河北", "赵信", "天气", "情侣", "恩爱", "x", "fe", "挨饿", "偶见", "希望","而青春","HTC","必定","热", "r3","R*&","1323","%**"};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.contact_fragment, container, false);
		aq=new AQuery(getActivity(),mView);
		initDisplay();
		return mView;
	}

	@Override
	protected void initDisplay() {
		sideBar = (SideBar) findViewById(R.id.sideBar);
		textView = (TextView) findViewById(R.id.textview);
		mListView = (ListView) findViewById(R.id.listview);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		listHeaderView = (LinearLayout) View.inflate(mContext, R.layout.contact_fragment_list_header, null);
		rl_new = (RelativeLayout) listHeaderView.findViewById(R.id.rl_new);
		rl_group = (RelativeLayout) listHeaderView.findViewById(R.id.rl_group);
		rl_teacher = (RelativeLayout) listHeaderView.findViewById(R.id.rl_teacher);
		rl_fans = (RelativeLayout) listHeaderView.findViewById(R.id.rl_fans);
		rl_attentions = (RelativeLayout) listHeaderView.findViewById(R.id.rl_attentions);
		rl_new.setOnClickListener(this);
		rl_group.setOnClickListener(this);
		rl_teacher.setOnClickListener(this);
		rl_fans.setOnClickListener(this);
		rl_attentions.setOnClickListener(this);
		// The header is added before initData sets the adapter. The header count is later
		// subtracted from, or added to, list positions.
		mListView.addHeaderView(listHeaderView);
		sideBar.setShowChooseText(textView);
		sideBar.setOnTouchingChangedListener(new SideBar.OnTouchingChangedListener() {
		    @Override
		    public void onTouchingChanged(String s) {
		    	Item item = new Item();
				item.setContent(s);
				item.setTitle(true);
				item.setPinyin(s.toLowerCase());
				// Linear scan for the first row whose content equals the touched letter. Only
				// title rows hold a single letter as content, so a letter with no names matches
				// nothing and the list does not move.
				for(int i = 0; i< itemList.size(); i++) {
					if(itemList.get(i).getContent().equals(s)) {
						// Adds the header count because ListView positions include header rows;
						// e.g. with one header, the title at itemList index 3 is selected at
						// position 4.
						mListView.setSelection(i + mListView.getHeaderViewsCount());
						break;
					}
				}
		    }
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// list positions include the header view
		    	int index = position - mListView.getHeaderViewsCount();
		    	if (index < 0 || index >= itemList.size()) {
		    		return;
		    	}
		    	Toast.makeText(mContext, itemList.get(index).getContent(), Toast.LENGTH_SHORT).show();
		    }
		});
		initData();
	}
	
	private void initData(){
        loadingDialog.show();
        itemList.clear();
        initialList.clear();
        ArrayList<String> strList = new ArrayList<String>();
        for(String str : SideBar.b) {
	        strList.add(str);
        }
        for(String str : nameStr){
        	// The first character of the uppercased pinyin becomes the group letter, so a name
        	// whose pinyin starts with "z" or "Z" goes under "Z".
        	String pinyin = PinYinUtils.convertWordGroup(str);
        	char initial = pinyin.toUpperCase().charAt(0);
        	if(!initialList.contains(String.valueOf(initial))){
        		Item item = new Item();
	        	item.setContent(String.valueOf(initial));
	        	item.setTitle(true);
	        	// The title key is the lowercase letter alone. A prefix sorts before any longer
	        	// string, so "z" sorts ahead of every name key starting with "z", which puts the
	        	// title at the top of its group.
	        	item.setPinyin(String.valueOf(initial).toLowerCase());
	        	itemList.add(item);
	        	initialList.add(String.valueOf(initial));
        	}
        	Item item = new Item();
        	item.setContent(str);
        	item.setTitle(false);
        	// Lowercased so that case in the source name does not split a group; uppercase keys
        	// would otherwise sort before every lowercase key.
        	item.setPinyin(pinyin.toLowerCase());
        	itemList.add(item);
        }
        Collections.sort(itemList,new Comparator<Item>() {
			@Override
			public int compare(Item lhs, Item rhs) {
				// A "#" key on the left side sorts first; all other keys are compared as plain
				// strings.
				if(lhs.getPinyin().equals("#")) return -1;
				return lhs.getPinyin().compareTo(rhs.getPinyin());
			}
		});
        mListView.setAdapter(new ContactsAdapter(itemList, getActivity()));
        // The list is built synchronously above, so the loading dialog is simply cancelled after a
        // fixed 2000 ms delay.
        AQUtility.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.cancel();
			}
		},2000);
    }
    
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each of the five header rows launches AttentionActivity with no extras. Any other view
		// falls through to default and does nothing.
		switch (v.getId()) {
			case R.id.rl_new:
				intent.setClass(mContext, AttentionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_group:
				intent.setClass(mContext, AttentionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_teacher:
				intent.setClass(mContext, AttentionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_fans:
				intent.setClass(mContext, AttentionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_attentions:
				intent.setClass(mContext, AttentionActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
