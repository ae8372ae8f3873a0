/*
 * Grid adapter for collected items. Each cell shows an item's small image as a square one third of
 * the screen width. In toggle mode, tapping the image or its checkbox selects up to 9 items: the
 * typeid goes into pic_ids and the type, as a string, into types, and callers read both lists. A
 * bitmap LRU cache and loadBitmaps fill image views found by position tag. objs is the same list
 * handed to ArrayAdapter, so addItems and clearItems change what getItem returns; callers must
 * refresh the adapter themselves.
 */
package com.drabero.client.activity.teacher;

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
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.utils.Util;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.core.imagecache.ImageCacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CollectAdapter.java：我的收藏
 * 
 */
public class CollectAdapter extends ArrayAdapter<Collect> {

	/**
	 * Only stored and returned here; its meaning is set by callers.
	 */
	private boolean isFirstEnter = true;

	List<Collect> objs = null;
	private final Context context;
	private final GridView mPhotoWall;
	/**
	 * Holds bitmaps keyed by image URL for loadBitmaps.
	 */
	private LruCache<String, Bitmap> mMemoryCache = ImageLoaderMsb.newBitmapCache();
	private int total;
	AQuery aq;
	private final ImageOptions paintIconOptions;
	/**
	 * Selected item typeids. The selection limit of 9 is checked against this list's size.
	 */
	private ArrayList<String> pic_ids;
	/**
	 * One type string per selected item, added and removed alongside pic_ids. Removal takes out
	 * the first equal string.
	 */
	private ArrayList<String> types;
	
	public ArrayList<String> getTypes() {
		return types;
	}

	public void clearPicIds() {
		pic_ids.clear();
	}

	private boolean isShowToggle;

	public CollectAdapter(Context context, int textViewResourceId, List<Collect> objects,GridView photoWall) {
		super(context, textViewResourceId, objects);
		aq = new AQuery(context);
		objs = objects;
		this.context = context;
		pic_ids = new ArrayList<String>();
		types = new ArrayList<String>();
		mPhotoWall = photoWall;
		paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg,false);
		paintIconOptions.animation = R.anim.activity_in_default;
	}

	public void setShowToggle(boolean isShowToggle) {
		this.isShowToggle = isShowToggle;
	}

	public ArrayList<String> getPic_ids() {
		return pic_ids;
	}

	public boolean isShowToggle() {
		return isShowToggle;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}

	public List<Collect> getObjs() {
		return objs;
	}
		
	
	public void addItems(List<Collect> list) {
		objs.addAll(list);
	}
	
	public void clearItems() {
		objs.clear();
	}

	/**
	 * Replaces only the list read by getObjs, addItems and loadBitmaps; the list ArrayAdapter
	 * reads for getItem is unchanged.
	 */
	public void setObjs(List<Collect> objs) {
		this.objs = objs;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Collect url = getItem(position);
		View view = null;
		// Reuses convertView when possible. Listeners are attached again on every bind so they act
		// on this position's item.
		view = aq.inflate(convertView, R.layout.grid_work_item, parent);
		aq.recycle(view);
		ImageView image = aq.id(R.id.photo).getImageView();
		CheckBox ck_toggle = aq.id(R.id.ck_toggle).getCheckBox();
		if (isShowToggle) {
			ck_toggle.setVisibility(View.VISIBLE);
			// Both the image and the checkbox toggle the same selection. The parent is used to
			// find the checkbox because the click comes from a sibling view.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg = (ViewGroup) v.getParent();
					if (isInSelectedDataList(url.typeid)) {
						pic_ids.remove(url.typeid);
						types.remove(String.valueOf(url.type));
						
						System.out.println("top wolf--remove---" + url.typeid);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);

					} else {


						// With 9 already selected, a tenth tap unchecks the box and shows a toast
						// instead of adding.
						if (pic_ids.size() >= 9) {
							((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);
							Util.toast("您最多只能选择9个作品");
							return;
						}
						pic_ids.add(url.typeid);
						types.add(String.valueOf(url.type));
						System.out.println("top wolf--add---" + url.typeid);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(true);
					}

				}
			});
			ck_toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup vg = (ViewGroup) v.getParent();
					if (isInSelectedDataList(url.typeid)) {
						pic_ids.remove(url.typeid);
						types.remove(String.valueOf(url.type));
						System.out.println("top wolf--remove---" + url.typeid);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);

					} else {
						if (pic_ids.size() >= 9) {
							((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(false);
							Util.toast("您最多只能选择9个作品");
							return;
						}
						pic_ids.add(url.typeid);
						types.add(String.valueOf(url.type));
						System.out.println("top wolf--add---" + url.typeid);
						((CheckBox) vg.findViewById(R.id.ck_toggle)).setChecked(true);
					}
				};
			});

		} else {
			ck_toggle.setVisibility(View.GONE);
		}

		// Restores the check state from pic_ids, because a recycled cell may still show another
		// item's state.
		if (isInSelectedDataList(url.typeid)) {
			ck_toggle.setChecked(true);
		} else {
			ck_toggle.setChecked(false);
		}

		// Forces a square cell a third of the screen width, for example 360 px for a 1080 px
		// screen.
		image.setLayoutParams(new FrameLayout.LayoutParams(GlobalConstants.screenWidth / 3,
				GlobalConstants.screenWidth / 3));
		if(url != null && url._item != null && !TextUtils.isEmpty(url._item.small)){
			BitmapUtil.loadImage(aq.id(R.id.photo), url._item.small,R.drawable.img_bg,paintIconOptions);
		}
		return view;
	}
	public void cancelAllTasks() {
	}
	
	/**
	 * Linear scan by string equality. An empty selection returns false.
	 */
	private boolean isInSelectedDataList(String selectedString) {
		boolean found = false;
		for (int i = 0; i < pic_ids.size(); i++) {
			if (pic_ids.get(i).equals(selectedString)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Keeps the first bitmap stored under a key; later puts for the same key are ignored.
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
	 * Walks positions firstVisibleItem to firstVisibleItem+visibleItemCount-1, for example 6..9
	 * for (6, 4). It stops at the first item with no image data. A cached bitmap is set directly;
	 * otherwise ImageCacheUtils loads it with the empty_photo placeholder.
	 */
	public void loadBitmaps(int firstVisibleItem,int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				if(objs.get(i)==null) break;
				if(objs.get(i)._item==null) break;
				String imageUrl = objs.get(i)._item.small;
				Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
				if (bitmap == null) {
					ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(String.valueOf(i));
					ImageCacheUtils.showImageForViewGroup(imageView, imageUrl,
							BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo), mPhotoWall,
							null);
				} else {
					ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(String.valueOf(i));
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
