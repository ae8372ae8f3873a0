/*
 * Backs a grid of pictures. Each cell is a square a third of the screen wide, and ImageLoaderMsb
 * loads its photo from the URL built from the item's small field. The constructor's list is both
 * the ArrayAdapter's backing list and objs, so addItems and clearItems change what getView shows,
 * but only once the caller calls notifyDataSetChanged. loadBitmaps checks this adapter's own
 * LruCache for each visible index and either shows the cached bitmap or starts a load.
 */
package com.drabero.client.activity.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.imageutils.ImageLoaderMsb;

import java.util.List;

/**
 * 图片墙的适配器。
 *
 */
public class PhotoWallAdapter extends ArrayAdapter<PicResult> {

	private boolean isFirstEnter = true;//是否是第一次显示
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int total;
	
	/**
	 * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会将最少最近使用的图片移除掉。
	 */
	private LruCache<String, Bitmap> mMemoryCache = ImageLoaderMsb.newBitmapCache();

	/**
	 * GridView的实例
	 */
	private final GridView mPhotoWall;

	/**
	 * The constructor makes this the same list the ArrayAdapter reads. setObjs rebinds only this
	 * field, so getItem and getCount keep reading the original list while loadBitmaps reads the
	 * new one.
	 */
	List<PicResult> objs=null;
	
	AQuery aq;
	
	private final Context context;

	public PhotoWallAdapter(Context context, int textViewResourceId, List<PicResult> objects,
			GridView photoWall) {
		super(context, textViewResourceId, objects);
		aq = new AQuery(context);
		objs = objects;
		this.context =context;
		mPhotoWall = photoWall;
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

	public List<PicResult> getObjs() {
		return objs;
	}
	
	/**
	 * Appends to the list directly rather than through ArrayAdapter.addAll, so no change
	 * notification is sent.
	 */
	public void addItems(List<PicResult> list){
		objs.addAll(list);
	}
	
	public void clearItems(){
		objs.clear();
	}

	public void setObjs(List<PicResult> objs) {
		this.objs = objs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PicResult url = getItem(position);
		// AQuery reuses convertView when it came from the same layout, and recycle makes the later
		// aq.id lookups search inside this cell.
		convertView = aq.inflate(convertView, R.layout.photo_layout, parent);
		aq.recycle(convertView);
		
		ImageView image=aq.id(R.id.photo).getImageView();
		// A square a third of the screen width, e.g. 1080 px gives 360 by 360.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GlobalConstants.screenWidth/3, GlobalConstants.screenWidth/3);
		image.setLayoutParams(lp);
		//图片加载将由类ImageLoader处理
		if(!TextUtils.isEmpty(url.small)){
			ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(url.small),aq.id(R.id.photo).getImageView(),R.drawable.img_bg);
		}
		return convertView;
	}

	/**
	 * 将一张图片存储到LruCache中。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @param bitmap
	 *            LruCache的值，这里传入从网络上下载的Bitmap对象。
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored under a key is kept; later puts for that key are ignored until
		// the cache evicts it.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的URL地址。
	 * @return 对应传入键的Bitmap对象，或者null。
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	public void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			// Walks the visible range, e.g. first 3 and count 6 covers indices 3 to 8; an
			// exception at any index ends the whole loop.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imageUrl = objs.get(i).small;
				Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
				if (bitmap == null) {
					ImageView photo = (ImageView) mPhotoWall.findViewWithTag(String.valueOf(i));
					// A miss passes the raw small value to the loader, while getView first
					// converts it with getHxImageUrlForHW.
					ImageLoaderMsb.getInstance().loadImage(imageUrl, photo, R.drawable.img_bg);
				}else{//将缓存的图片显示到界面上
					ImageView photo = (ImageView) mPhotoWall.findViewWithTag(String.valueOf(i));
					if (photo != null && bitmap != null) {
						photo.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAllTasks() {
	}
}
