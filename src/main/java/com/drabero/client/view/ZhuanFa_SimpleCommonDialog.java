/*
 * Shows a titled dialog with a text box capped at 32 characters, a confirm and a cancel button,
 * and optionally an image. type 0, from the three-argument constructor, hides the image area and
 * labels the confirm button 确定. type 1 shows image_url through Universal Image Loader with the
 * options built in the constructor, or a default icon when the URL is empty, and labels the button
 * 发送. Confirm passes the trimmed text to OnConfirmListener and dismisses; cancel only dismisses.
 */
package com.drabero.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/** 通用dialog提示框 */
public class ZhuanFa_SimpleCommonDialog extends Dialog {
	protected Activity mActivity;
	protected Context mContext;
	protected String title;
	protected OnConfirmListener callback;
	protected final int CALL_PHONE = 10000;
	protected String realphone;
	protected String sex = "男";
	protected int update_type = 1;
	/**
	 * Created only by the five-argument constructor; onCreate uses it only in the type 1 branch
	 * when image_url is empty.
	 */
	protected AQuery aquery;
	private EditText editText;
	protected String image_url;
	protected DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Leaves type at 0 and aquery null, so this dialog shows text only.
	 */
	public ZhuanFa_SimpleCommonDialog(Activity context, String title,
			OnConfirmListener callback) {
		super(context, R.style.dialog);
		this.options = new DisplayImageOptions.Builder() // 设置图片缩放方式:EXACTLY：图像将完全按比例缩小的目标大小
				.showImageForEmptyUri(R.drawable.img_bg)
				.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
				.showImageOnLoading(R.drawable.img_bg)
				.showImageOnFail(R.drawable.img_bg).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build();// 构建完成

		this.mActivity = context;
		this.title = title;
		this.callback = callback;
	}

	/** 构造方法, 可显示图片
	 * @param image_url 图片地址 */
	public ZhuanFa_SimpleCommonDialog(Activity context, String title, int type,
			String image_url, OnConfirmListener callback) {
		super(context, R.style.dialog);
		this.options = new DisplayImageOptions.Builder() // 设置图片缩放方式:EXACTLY：图像将完全按比例缩小的目标大小
				.showImageForEmptyUri(R.drawable.img_bg)
				.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
				.showImageOnLoading(R.drawable.img_bg)
				.showImageOnFail(R.drawable.img_bg).cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build();// 构建完成
		this.mActivity = context;
		this.aquery = new AQuery(mActivity);
		this.title = title;
		this.type = type;
		this.image_url = image_url;
		this.callback = callback;
	}

	protected int type = 0; // 1 显示图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android throws if it is called
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanfa_commondialog);
		editText = (EditText) findViewById(R.id.et_content);
		editText.setHint("说说分享心得...(限32字)");
		// LengthFilter(32) cuts typed and pasted input to 32 characters, matching the hint.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView btn_call = (TextView) findViewById(R.id.btn_call);
		TextView btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		LinearLayout ll_iv = (LinearLayout)findViewById(R.id.ll_iv);
		ImageView iv_image = (ImageView)findViewById(R.id.iv_image);
		// A type other than 0 or 1 skips both branches, leaving image visibility and button text
		// as the layout defines them.
		if (type == 0) {
			ll_iv.setVisibility(View.GONE);
			btn_call.setText("确定");
		} else if (type == 1) {
			ll_iv.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(image_url)){
				aquery.id(iv_image).image(R.drawable.default_student_icon);
			}else{
				System.out.println("image_url="+image_url);
				ImageLoader.getInstance().displayImage(image_url,
						iv_image, options);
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
				// callback is called with no null check, so it must be non-null; the text is
				// trimmed, so whitespace-only input arrives as an empty string.
				callback.onConfirmCallBack(editText.getText().toString().trim());
				dismiss();
			}
		});
	}

	/**
	 * Receives the trimmed text when the confirm button is pressed, just before the dialog closes.
	 */
	public interface OnConfirmListener {

		public void onConfirmCallBack(String content);
	}

}
