/*
 * Shows a confirm dialog with a title and, optionally, an image. The confirm button calls the
 * listener and then dismisses, while the cancel button only dismisses. The constructors only store
 * settings; onCreate reads them when it builds the view, so changes made after that do not show.
 * Type 0 hides the image row, and type 1 shows it, loading image_url through the shared
 * ImageLoader, or a default icon through AQuery when the URL is empty.
 */
package com.drabero.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 通用确认对话框,可带图片
 *
 */
public class SimpleCommonDialog extends Dialog {
	public interface OnConfirmListener{
		void onConfirmCallBack();
	}
	protected Activity mActivity;// 上下文件对象
	protected OnConfirmListener callback;//回调接口
	protected AQuery aquery;//AQuery对象
	protected String realphone;//电话号码
	protected String title;//标题
	protected String sex="男";
	protected int type=0;//类型 0 不显示图片,1 显示图片
	protected int update_type=1;
	protected String image_url;
	protected Context mContext;
	protected final int CALL_PHONE = 10000;
	/**
	 * One placeholder drawable covers loading, an empty URI and failure. Images are cached in
	 * memory and on disk, decoded as RGB_565 and faded in over 300 ms.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.img_bg)// 加载URL为空时显示的图片
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.img_bg)// 页面加载中显示的图片
			.showImageOnFail(R.drawable.img_bg)// 加载失败时显示的图片
			.cacheInMemory(true)// 缓存设置
			.cacheOnDisk(true) // 是否缓存到硬盘上
			.imageScaleType(ImageScaleType.EXACTLY)// 显示的比例
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))// 显示动画
			.build();
	public SimpleCommonDialog(Activity context, String title,
			int type, String image_url,OnConfirmListener callback) {
		super(context, R.style.dialog);
		mActivity = context;
		aquery = new AQuery(mActivity);
		this.title=title;
		this.type=type;
		this.image_url=image_url;
		this.callback=callback;
	}
	/**
	 * Leaves aquery null and type at 0, so a dialog built this way never reaches the image branch
	 * that uses aquery.
	 */
	public SimpleCommonDialog(Activity context, String title,OnConfirmListener callback){
		super(context, R.style.dialog);
		mActivity = context;
		this.title=title;
		this.callback=callback;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.call_phone_diglog);
		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		TextView btn_call = (TextView) this.findViewById(R.id.btn_call);
		TextView btn_cancel = (TextView) this.findViewById(R.id.btn_cancel);
		LinearLayout ll_iv = (LinearLayout) this.findViewById(R.id.ll_iv);
		ImageView iv_image=(ImageView) this.findViewById(R.id.iv_image);
		// A type other than 0 or 1 leaves the image row and button text as the layout defines
		// them.
		if(type==0){
			ll_iv.setVisibility(View.GONE);
			btn_call.setText("确定");
		}
		else if(type==1){
			ll_iv.setVisibility(View.VISIBLE);
			
			if(TextUtils.isEmpty(image_url)){
				aquery.id(R.id.iv_image).image(R.drawable.default_student_icon);
			}
			else{
				System.out.println("image_url="+image_url);
				ImageLoader.getInstance().displayImage(image_url, iv_image, options);
			}
			btn_call.setText("发送");
		}
		tv_title.setText(title);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, and this constructor argument must not be
				// null.
				callback.onConfirmCallBack();
				dismiss();
			}
		
		});
	}
}
