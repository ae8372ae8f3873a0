/*
 * Shows a grid of work pictures in which the user can pick up to nine, kept in a map keyed by
 * picture id. getView inflates or reuses each cell through AQuery and wires the select handlers
 * only while toggle mode is on. On every bind it sets the checkbox from the selection map, so a
 * reused cell always reflects its own item. Each pick is stored as a WorkAnswerMsb built at click
 * time, and callers read the selection back through getWorks. A separate memory cache and
 * loadBitmaps path fill visible cells, which they find in the grid by a string position tag.
 */
package com.drabero.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bean.serverRetObj.v3.WorkAnswerMsb;
import com.drabero.client.utils.Util;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.core.imagecache.ImageCacheUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AblumAdapter extends ArrayAdapter<WorkPicResult> {
	private boolean isFirstEnter = true;
	/**
	 * Starts as the same list passed to the superclass, so addItems and clearItems change the rows
	 * getView reads; setObjs replaces only this field, which loadBitmaps reads.
	 */
	List<WorkPicResult> objs = null;
	private final GridView mPhotoWall;
 AQuery aq;
	public void setShowToggle(boolean isShowToggle) {
		this.isShowToggle = isShowToggle;
	}

	public HashMap<String, WorkAnswerMsb> getWorks() {
		return works;
	}

	/**
	 * Selected works keyed by picture _id; the click handlers keep it at no more than nine
	 * entries, and a key can appear once at most.
	 */
	private HashMap<String, WorkAnswerMsb> works;
	private boolean isShowToggle;

	public boolean isShowToggle() {
		return isShowToggle;
	}

	private final Context context;
	private LruCache<String, Bitmap> mMemoryCache = ImageLoaderMsb.newBitmapCache();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Stored and returned for callers only; nothing in this class reads it.
	 */
	private int total;

	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}

	public List<WorkPicResult> getObjs() {
		return objs;
	}

	public void addItems(List<WorkPicResult> list) {

		objs.addAll(list);

	}

	public void clearItems() {
		objs.clear();

	}

	public void setObjs(List<WorkPicResult> objs) {

		this.objs = objs;
	}

	public AblumAdapter(Context context, int textViewResourceId,

	List<WorkPicResult> objects, GridView mPhotoWall) {

		super(context, textViewResourceId, objects);

		aq = new AQuery(context);
		this.objs = objects;
		this.context = context;

		works = new HashMap<String, WorkAnswerMsb>();

		this.mPhotoWall = mPhotoWall;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final WorkPicResult url = getItem(position);

		// AQuery reuses convertView when one is given; recycle then scopes the following id()
		// lookups to this cell, so it must run before them.
		View view = aq.inflate(convertView, R.layout.grid_work_item, parent);
		aq.recycle(view);

		final ImageView image = aq.id(R.id.photo).getImageView();
		final CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();

		if (isShowToggle) {
			ck_toggle.setVisibility(View.VISIBLE);
			// The checkbox has already flipped itself when this runs; the handler then sets the
			// checked state to match the map.
			ck_toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg=  (ViewGroup) v.getParent();
					// Built before the membership test, stamped with the current time in
					// milliseconds as a string.
					final WorkAnswerMsb work = new WorkAnswerMsb(url._id,
							String.valueOf(System.currentTimeMillis()),
							url.title, url.small, url.big, 1, url.imgwidth,
							url.imgheight, "");
					
					// If the item is already selected it is removed and unchecked. Otherwise a
					// full map blocks the add: with nine selected, a tenth tap forces the box
					// unchecked, shows the limit toast and returns, so the size stays at nine.
					if(isInSelectedDataList(url._id)){
						works.remove(url._id);
						System.out.println(  "top wolf--remove---"+url._id );
						((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(false);
					}else{

				
						if (works.size() >= 9) {
							((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(false);
							Util.toast("您最多只能选择9个作品");
							return;
						} 
						works.put(url._id, work);
						
						System.out.println(  "top wolf--add---"+url._id );
						((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(true);
					
					
						
					}

						

					
				}
			});

			// Tapping the photo runs the same toggle as the checkbox, finding the checkbox through
			// the photo's parent container.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg=  (ViewGroup) v.getParent();
					final WorkAnswerMsb work = new WorkAnswerMsb(url._id,
							String.valueOf(System.currentTimeMillis()),
							url.title, url.small, url.big, 1, url.imgwidth,
							url.imgheight, "");
					
					if(isInSelectedDataList(url._id)){
						works.remove(url._id);
						System.out.println(  "top wolf--remove---"+url._id );
						((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(false);
					}else{

				
						if (works.size() >= 9) {
							((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(false);
							Util.toast("您最多只能选择9个作品");
							return;
						} 
						works.put(url._id, work);
						
						System.out.println(  "top wolf--add---"+url._id );
						((CheckBox)vg.findViewById(R.id.ck_toggle)).setChecked(true);
					
					
						
					}

					
				}
			});

		} else {
			// Hiding the box and clearing the photo listener keeps a reused cell from a
			// toggle-mode bind from still selecting.
			ck_toggle.setVisibility(View.GONE);
			image.setOnClickListener(null);
		}

		// Set on every bind because cells are reused and the checkbox would otherwise keep the
		// last item's state.
		if (isInSelectedDataList(url._id)) {
			ck_toggle.setChecked(true);
		} else {
			ck_toggle.setChecked(false);
		}


		// Square cells one third of the screen width, e.g. 1080 px wide gives 360 by 360.
		image.setLayoutParams(new FrameLayout.LayoutParams(
				GlobalConstants.screenWidth / 3,
				GlobalConstants.screenWidth / 3));

		if (!TextUtils.isEmpty(url.small)) {

			ImageLoaderMsb.getInstance().loadImage(url.small,
					aq.id(R.id.photo).getImageView());

		}

		return view;
	}
	
	
	/**
	 * Only the first bitmap stored for a key is kept; later ones for the same key are ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key); 
	}
	
	


    /**
     * Visits positions firstVisibleItem through firstVisibleItem + visibleItemCount - 1; for
     * example, 3 and 6 cover 3 to 8. A cached bitmap is set directly; otherwise ImageCacheUtils
     * loads the small URL with the empty_photo placeholder. Any exception, such as a position past
     * the end of objs, is printed and ends the loop.
     */
    public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {

        try {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String imageUrl = objs.get(i).small;
                Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
                if (bitmap == null) {
                    final ImageView imageView = (ImageView) mPhotoWall
                            .findViewWithTag(String.valueOf(i));
                    ImageCacheUtils.showImageForViewGroup(imageView, imageUrl,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.empty_photo), mPhotoWall, null);
                } else {
                    ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(String
                            .valueOf(i));
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


	public void cancelAllTasks() {
		
	}
	
	/**
	 * Scans every entry and compares each key with equals; it returns true on the first match and
	 * false when the map is empty.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean isInList = false;
		Iterator iterator =  works.entrySet().iterator();
	    while(iterator.hasNext()){
	         
	        Map.Entry entry = (Map.Entry) iterator.next();
	        if(entry.getKey().equals(selectedString)){
	        	return isInList = true;
	        }
	    }
		return isInList;
	    
	}
}
