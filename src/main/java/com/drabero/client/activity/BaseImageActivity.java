/*
 * Runs a picture-choosing flow for activities that extend it. A dialog lets the user pick the
 * camera or the gallery, each result comes back through onActivityResult, and heavy image work
 * runs on worker threads that post back to the handler. All steps read and write one
 * ImageSelectObj, whose type chooses the mode: 1 collects up to nine photos through Bimp, 2 crops
 * a square and uploads it, and 3 and 4 produce one local image and call
 * select.inter.handlerResult. The request codes and file names stored in select tie each launched
 * intent to its result branch. select is created in onCreate, so the dialog and handler may only
 * be used after that.
 */
package com.drabero.client.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.UploadUtils;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.photos.Bimp;
import com.drabero.photos.TestPicActivity;
import com.norvelin.core.scaleview.ScaleButton;
import com.norvelin.utils.StringUtils;
import com.norvelin.utils.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseImageActivity extends BaseActivity {

	/**
	 * Holds the state every step below reads: type, request and message codes, file names, the
	 * photo counter cnum, the shown path list and the callbacks. It is null until onCreate runs.
	 */
	protected  ImageSelectObj select;	
	private Dialog dialog;
	
	/**
	 * Created with no Looper, so it delivers on the thread that constructs the activity, which for
	 * an Activity is the main thread. Worker threads below send handler1 or handler2 here so that
	 * adapter and dialog updates run on that thread.
	 */
	protected  Handler handler=new Handler(){

		public void handleMessage(Message msg) {
			// handler1 follows a single processed image; the worker sets select.currentbitmap
			// before sending.
			if(msg.what==select.handler1){
				if(select.type==1){//take pic for pic
					int width=select.screenWidth*2/3;
					int height=select.screenHeight/3;
					if(select.currentbitmap!=null&&!select.currentbitmap.isRecycled()){
						// Registers the file just shot, named with the current cnum. The
						// post-increment then moves on: with cnum 0 this adds stf+"0"+TAGFOR9, and
						// the next capture uses 1, matching the name the camera button builds.
						Bimp.addPath(ImageUtils.getSDPath(BaseImageActivity.this)+select.stf+(select.cnum++)+select.TAGFOR9, BaseImageActivity.this);
						// Inserts the newest real path at index Bimp.paths.size()-1, clamped at 0.
						// If select.paths holds the earlier paths plus the trailing "+" from the
						// handler2 branch, e.g. [a, b, "+"] with three Bimp paths, the new entry
						// goes at index 2, just before "+".
						select.paths.add(Bimp.paths.size()-1<0?0:Bimp.paths.size()-1, Bimp.realpaths.get(Bimp.realpaths.size()-1));
						if(weixinDialog!=null&&weixinDialog.isShowing())
							weixinDialog.cancel();
						if(select.adapter!=null)
						select.adapter.notifyDataSetChanged();
					}else{
						// Optimizing failed or the bitmap was recycled, so nothing is added, but
						// the loading dialog still has to close.
						if(weixinDialog!=null&&weixinDialog.isShowing())
							weixinDialog.cancel();
					}
						
				}else if(select.type==3||select.type==4){
					if(select.inter!=null)
						select.inter.handlerResult();
				}
				
			}else if(msg.what==select.handler2){
				// handler2 comes after the result18 batch check. It rebuilds the whole list from
				// Bimp.realpaths and then appends the "+" marker as the last entry.
				if(select.type==1){
					if(select.adapter!=null){						
						select.paths.clear();
						select.paths.addAll(Bimp.realpaths);
						select.paths.add("+");
						select.adapter.notifyDataSetChanged();
					}
					if(weixinDialog!=null&&weixinDialog.isShowing())
						weixinDialog.cancel();
				}else{
					if(select.inter!=null)
						select.inter.handlerResult();
				}
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before useDialogselect, onActivityResult or the handler, which all dereference
		// select. cnum restarts at 0 for each activity instance.
		select=new ImageSelectObj();
		select.cnum=0;
		select.screenWidth = GlobalConstants.screenWidth;
		select.screenHeight = GlobalConstants.screenHeight;
   }
	
	/**
	 * 拍照和选择
	 */
	protected void useDialogselect(){

		// Returns while a chooser is already visible, so repeated taps do not stack dialogs.
		if(dialog!=null&&dialog.isShowing()){
			return;
		}
		// In multi-photo mode the chooser is refused once Bimp already holds nine paths.
		if(select.type==1&&Bimp.paths.size()>=9){
			CommonUtil.toast(Toast.LENGTH_SHORT, "图片最多9张");
		}else{
			dialog=new Dialog(this);
			WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			// requestWindowFeature must come before setContentView below, or Android throws.
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			ViewGroup	contentView  = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_problem_select, null);
			ScaleButton b=(ScaleButton)contentView.findViewById(R.id.b);
			ScaleButton b1=(ScaleButton)contentView.findViewById(R.id.b1);
			ScaleButton cannel=(ScaleButton)contentView.findViewById(R.id.cannel);
			cannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			// b1 opens the gallery, and each type uses its own request code so onActivityResult
			// can tell the flows apart. Type 1 goes to TestPicActivity (result18), types 2 and 3
			// pick with cropping into file s (result11), and type 4 picks without cropping
			// (result13), with its uri read back from the returned data.
			b1.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=null;
					if(select.type==1){
						intent=new Intent(BaseImageActivity.this, TestPicActivity.class);
						startActivityForResult(intent,select.result18);
						overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
						dialog.cancel();
					}else if(select.type==2 ){	
						dialog.dismiss();
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s));
						intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.getContentUri("external")); 
						intent.putExtra("crop", "true");  
						intent.putExtra("aspectX", 1);  
						intent.putExtra("aspectY", 1);   
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, select.result11);
					}else if(select.type==3 ){
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s));
						intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//返回剪切后的图片 
						intent.putExtra("crop", "true");  
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, select.result11);						
						dialog.dismiss();
					}else if(select.type==4 ){
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s));
						intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, select.result13);						
						dialog.dismiss();
					}
					
				}
			});
			// b launches the camera writing to a known file. Type 1 writes stf+cnum+TAGFOR9 and
			// returns on result11. Types 2 and 3 write s and return on result10 for a crop step.
			// Type 4 writes s and returns on result11, skipping the crop.
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=null;
					if(select.type==1){
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.stf+select.cnum+select.TAGFOR9));
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 0);
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent,select.result11);
						dialog.dismiss();
					}else if(select.type==2){
						dialog.dismiss();
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s)));
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						
						// 照相获取图片
						startActivityForResult(intent, select.result10);
					}else if(select.type==3){
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s));
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 0);
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, select.result10);	
						dialog.dismiss();
					}else if(select.type==4){
						Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s));
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 0);
						intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						startActivityForResult(intent, select.result11);	
						dialog.dismiss();
					}
					
				}
			});
	
			dialog.setContentView(contentView);
			dialog.show();
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera shot for types 2 to 4 sits in file s; this step hands it to the system crop
		// activity.
		if (requestCode == select.result10 && resultCode == RESULT_OK) {
			// Type 2 crops to a 1:1 square in place, overwriting s, and continues at result12 for
			// upload.
			if(select.type==2){
				Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(this),select.s));
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, select.result12);
			}else if(select.type==3||select.type==4){
				Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(this),select.s));
				Uri uriT=Uri.fromFile(new File(ImageUtils.getSDPath(BaseImageActivity.this),select.s3));
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				if(select.type==3){
					intent.putExtra("crop", "true");
				}
				intent.putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uriT);
				startActivityForResult(intent, select.result14);
				
			}
		} else if (requestCode == select.result11 && resultCode == RESULT_OK ) {
			// result11 means a photo or gallery crop already sits on disk for types 1, 3 and 4;
			// type 2's gallery pick is cropped once more.
			if(select.type==1){
				if (data != null) {
					data.getData();
				}
				weixinDialogInit();
				ThreadUtils.startRunInThread(new Runnable() {
					
					@Override
					public void run() {
						// Reads the file the camera wrote for this cnum and writes an optimized
						// copy under the getSDTPath directory, named by Bimp.getRealOpt(). cnum is
						// not incremented here; the handler does that after the send.
						Bitmap bitmap = ImageUtils.imageOptimize(ImageUtils.getSDPath(BaseImageActivity.this)+select.stf+select.cnum+select.TAGFOR9, ImageUtils.getSDTPath(BaseImageActivity.this)+Bimp.getRealOpt()+".jpg");
						select.currentbitmap=bitmap;
						select.s1=select.stf+select.cnum+select.TAGFOR9;
						Message m=handler.obtainMessage();
						m.what=select.handler1;
					    handler.sendMessage(m);
					}
				});
			}if(select.type==2){
				// Same square crop as the result10 branch, applied to the gallery image written to
				// s.
				Uri uri=Uri.fromFile(new File(ImageUtils.getSDPath(this),select.s));
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, select.result12);
			}else if(select.type==3||select.type==4){
				if (data != null) {
						data.getData();
					
				}
				weixinDialogInit();
				
				
				ThreadUtils.startRunInThread(new Runnable() {
					
					@Override
					public void run() {
						// Runs on a worker thread; the result goes to the handler, which for types
						// 3 and 4 calls select.inter.handlerResult.
						Bitmap bitmap =  ImageUtils.imageOptimize(ImageUtils.getSDPath(BaseImageActivity.this)+select.s);
						select.currentbitmap=bitmap;
						select.s1=select.s;
						Message m=handler.obtainMessage();
						m.what=select.handler1;
					    handler.sendMessage(m);
					}
				});
							
			}
		} else if (requestCode == select.result12 && resultCode == RESULT_OK) {
				// Type 2's cropped square is uploaded only when a network is available and the
				// storage path is not blank; otherwise nothing is uploaded.
				if(select.type==2){
				    // 图片剪切返回
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}else{	
						if(StringUtils.isBlank(ImageUtils.getSDPath(this))){
							return;
						}
						weixinDialogInit("正在上传中...");
						AQUtility.postAsync(new Runnable() {
							
							@Override
							public void run() {
								  Bitmap bitmap =  ImageUtils.imageOptimize(ImageUtils.getSDPath(BaseImageActivity.this)+select.s);
								  // The upload runs through AQUtility.postAsync after the bitmap
								  // is optimized. A null or empty url, or a null bitmap, ends the
								  // flow with the dialog closed and a message.
								  String url=UploadUtils.uploadImageUpyun(ImageUtils.getSDPath(BaseImageActivity.this)+select.s);
								  if(url==null||"".equals(url)||bitmap==null){
									  weixinDialog.cancel();
									  CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片有问题 url 是空");
								      return;
								  }
								  select.currentbitmap=bitmap;
								  // On success the bitmap and its width and height, as decimal
								  // strings, go to select.inter.uploadImage; a 480x480 crop, for
								  // example, passes "480" and "480".
								  if(select.inter!=null)
								     select.inter.uploadImage(bitmap,url,bitmap.getWidth()+"",bitmap.getHeight()+"");
							}
						});
					}	
				}

		}else if(requestCode == select.result13 && resultCode == RESULT_OK){
			// result13 is the uncropped gallery pick for type 4. The returned uri is the only way
			// to reach the image, so it is captured before the thread starts.
			Uri u = null;
			if (data != null) {
					u=data.getData();
			}
			weixinDialogInit();
			
			final Uri uri=u;
			
			ThreadUtils.startRunInThread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap = null ;
					if(uri!=null){
						bitmap=getBitmapFromUri(uri);
					}
					// When the uri loads, the image is first written into file s so the optimize
					// step below always reads from s. If loading fails, optimize reads whatever s
					// already holds.
					if(bitmap!=null){
						ImageUtils.dumpBitmap(bitmap, ImageUtils.getSDPath(BaseImageActivity.this)+select.s,100);
					}									
					bitmap = ImageUtils.imageOptimize(ImageUtils.getSDPath(BaseImageActivity.this)+select.s);
					select.currentbitmap=bitmap;
					select.s1=select.s;
					Message m=handler.obtainMessage();
					m.what=select.handler1;
				    handler.sendMessage(m);
				}
			});
		}else if(requestCode == select.result14 && resultCode == RESULT_OK){
			// result14 needs nothing from data, because the crop activity wrote the cropped image
			// to s3.
			if (data != null) {
					data.getData();
				
			}
			weixinDialogInit();
			
			
			ThreadUtils.startRunInThread(new Runnable() {
				
				@Override
				public void run() {
					Bitmap bitmap =  ImageUtils.imageOptimize(ImageUtils.getSDPath(BaseImageActivity.this)+select.s3);
					select.currentbitmap=bitmap;
					select.s1=select.s3;
					Message m=handler.obtainMessage();
					m.what=select.handler1;
				    handler.sendMessage(m);
				    
				}
			});
						
		}else if(requestCode == select.result18 ){
			// There is no resultCode check, so the batch step runs even when the picker was
			// cancelled.
			weixinDialogInit();
			ThreadUtils.startRunInThread(new Runnable() {
				@Override
				public void run() {
					int c=0;
					List<Integer> count=new ArrayList<Integer>();
					// Walks Bimp.paths and Bimp.realpaths in step by index c, optimizing each
					// source into its real path and recording the indexes that fail.
					for(String path:Bimp.paths){
						Log.i("devlog", path+"==="+Bimp.realpaths.get(c));
						Bitmap bit = ImageUtils.imageOptimize(path, Bimp.realpaths.get(c));
						if(bit==null){
							count.add(c);
						}
						c++;
					}
					// Removes failed indexes from last to first so earlier removals do not shift
					// later ones. With failures at 1 and 3, removing 3 then 1 hits both entries,
					// whereas removing 1 first would move entry 3 to index 2.
					for(int i=count.size()-1;i>=0;i--){
						Bimp.removePath(count.get(i));
					}
					Message m=handler.obtainMessage();
					m.what=select.handler2;
				    handler.sendMessage(m);
				}
			});
		}
	}
		

	/**
	 * Returns null instead of throwing when the content resolver cannot open or decode the uri,
	 * which the result13 branch treats as keeping file s as it is.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try{
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
   /**
    * Creates the shared loading dialog once and reuses it. It cannot be cancelled by touch or
    * back, so it stays up until a handler branch or an upload failure closes it.
    */
   public void weixinDialogInit(){
        if(weixinDialog==null){
            weixinDialog=new WeiXinLoadingDialog(this);
            weixinDialog.setCanceledOnTouchOutside(false);
            weixinDialog.setCancelable(false);
       }
       // Showing only when hidden makes back-to-back calls from a second flow harmless.
       if(!weixinDialog.isShowing()){
           weixinDialog.show();
      }
  }

}
