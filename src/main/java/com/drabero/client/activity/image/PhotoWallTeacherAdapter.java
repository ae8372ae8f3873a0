/*
 * Backs a grid of local image paths that can include an add tile. An entry equal to "+" becomes a
 * tile whose click asks the TeacherUploadInter to show the upload UI, and every other entry
 * becomes a photo cell with a delete button. A photo cell decodes its file through Bimp, scaled to
 * a third of the screen width, in a Runnable posted to a Handler, so the decode runs after getView
 * returns. Tapping a photo opens ViewBigImageActivity with the path marked as local. Deleting
 * removes the path from Bimp's cache, from objs and from Bimp's path store, then refreshes the
 * grid.
 */
package com.drabero.client.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.main.ViewBigImageActivity;
import com.drabero.client.interfaces.TeacherUploadInter;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.drabero.photos.Bimp;
import com.umeng.fb.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片墙的适配器。
 *
 */
public class PhotoWallTeacherAdapter extends ArrayAdapter<String> {

	private boolean isFirstEnter = true;//是否是第一次显示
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
	 * The same list given to the ArrayAdapter, so getView's objs.get and the adapter's count read
	 * one list unless setObjs replaces this field.
	 */
	ArrayList<String> objs=null;
	
	AQuery aq;
	
	private final ImageOptions paintIconOptions;
	/**
	 * Bound to the looper of the thread that builds the adapter, so posted decodes run there one
	 * after another.
	 */
	Handler handler=new Handler();
	private final Context context;
	
	TeacherUploadInter teacherInter;
	
	public PhotoWallTeacherAdapter(Context context, int textViewResourceId, ArrayList<String> objects,
			GridView photoWall,TeacherUploadInter teacherInter) {
		super(context, textViewResourceId, objects);
		aq = new AQuery(context);
		this.teacherInter=teacherInter;
		this.context =context;
		mPhotoWall = photoWall;
		this.objs = objects;
		this.paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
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

	public List<String> getObjs() {
		return objs;
	}
	
	public void addItems(List<String> list){
		objs.addAll(list);
	}
	
	public void clearItems(){
		objs.clear();
	}

	public void setObjs(ArrayList<String> objs) {
		this.objs = objs;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String path = objs.get(position);
		int pos=position;
		Log.i("jindan",position+"====");
		// Compared by string value, so any entry equal to "+" becomes the add tile, wherever it
		// sits in the list.
		if(path.equals("+")){
			convertView = aq.inflate(convertView, R.layout.photo_layout_t, parent);
			aq.recycle(convertView);
			RelativeLayout pai1= (RelativeLayout)aq.id(R.id.pai1).getView();
			// The tile's root is the grid's direct child, so it takes AbsListView params; e.g. a
			// 1080 px screen makes it 360 by 360.
			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(GlobalConstants.screenWidth/3, GlobalConstants.screenWidth/3);
			pai1.setLayoutParams(lp);
			pai1.setClickable(true);
			pai1.setOnClickListener(click);
		}else{
			convertView = aq.inflate(convertView, R.layout.photo_layout_, parent);
			aq.recycle(convertView);
			
			final ImageView image=aq.id(R.id.photo).getImageView();
			// Resets a recycled cell to the placeholder until the posted decode replaces it, so
			// the previous photo does not stay visible.
			image.setImageResource(R.drawable.empty_photo);
			
			final ImageView image_delete=aq.id(R.id.image_delete).getImageView();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(GlobalConstants.screenWidth/3, GlobalConstants.screenWidth/3);
			image.setLayoutParams(lp);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入查看大图的Activity
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(context, ViewBigImageActivity.class);
					// Reads objs at click time, at the position this cell was bound to.
					intent.putExtra("imgurl",objs.get(pos));
					intent.putExtra("local", true);
					intent.putExtras(bundle);
					context.startActivity(intent);				
				}
			});
			
			if (!TextUtils.isEmpty(path)){
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						Bitmap bm;
						try {
							// Decodes the file at a size bounded by the cell's width and height;
							// on an IOException the placeholder stays.
							bm = Bimp.revitionImageSizeNew(path,GlobalConstants.screenWidth/3, GlobalConstants.screenWidth/3);
							image.setImageBitmap(bm);
						} catch (IOException e) { 
							e.printStackTrace();
						}
					}
				});
			}
			// The tag is rewritten on every bind, so a recycled delete button always carries the
			// position of its current entry.
			image_delete.setTag(pos);
			image_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pp=(Integer)v.getTag();
					// Acts only below the last index, so the final entry of objs is never deleted
					// here.
					if(pp<objs.size()-1){
						// The cache entry is removed first, while objs.get(pp) still returns the
						// deleted path; after objs.remove the same index points at the next path.
						Bimp.imageCache.remove(objs.get(pp));
						objs.remove(pp);
						// Bimp.removePath gets the same index, which keeps Bimp's path list
						// aligned with objs only while both lists hold the same order.
						Bimp.removePath(pp);
						notifyDataSetChanged();
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Shared by every add tile; it does nothing when no TeacherUploadInter was supplied.
	 */
	View.OnClickListener click= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(teacherInter!=null){
				teacherInter.showUpload();
			}
		}
	}
	;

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
		// it is evicted.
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

	public void cancelAllTasks() {
	}
}
