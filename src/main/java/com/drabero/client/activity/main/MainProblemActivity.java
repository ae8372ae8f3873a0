/*
 * Lets the user write a short question of up to 140 characters, attach at most one photo, and pass
 * both on to MainProblemTagActivity. A photo comes from the camera or the gallery through a chain
 * of activity results keyed by request code, with an optional system crop along the way. Each
 * branch ends by putting the decoded picture in currentbitmap, the file name in currentImageName,
 * and sending message 15 to handler. The handler then swaps the placeholder for the preview and
 * places the delete icon. File work runs on worker threads while all view changes happen in
 * handler. The shared state is three fixed file names under ImageUtils.getSDPath, the static
 * iscrop switch and Bimp.paths, which is emptied whenever the screen closes.
 */
package com.drabero.client.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.event.TagEvent;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.ServiceConfigManager;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.view.PromptDialog;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.photos.Bimp;
import com.norvelin.core.scaleview.ScaleButton;
import com.norvelin.core.scaleview.ScaleImageView;
import com.norvelin.core.scaleview.ScaleRelativeLayout;
import com.norvelin.core.scaleview.ScaleTextView;
import com.norvelin.utils.ThreadUtils;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 问题描述
 */
public class MainProblemActivity extends BaseActivity {

      
    /**
     * Intent extra key under which nextListener passes the image path to the tag screen; the value
     * is an empty string when no photo is attached.
     */
    public static final String IMAGEPATH = "imgpath";

    /**
     * Intent extra key for the description after handlerS has replaced line breaks and trimmed it.
     */
    public static final String INFO = "content";
    ScaleButton cannel;
    /* 请求码常量 */
    private final static int TAKE_PICTURE = 0;
    private final static int CHOOSE_PICTURE = 1;
    /**
     * The album picker on one device brand also uses request code 2, so its result enters this
     * CROP branch of onActivityResult and is then sent to cropImage.
     */
    private final static int CROP = 2;
    /**
     * Request code passed to cropImage; its result is saved over tempImageName by saveBitmap.
     */
    private static final int CROP_PICTURE = 3;
    /**
     * Read from the launching intent and forwarded unchanged to the tag screen.
     */
    private boolean isFromStudios;
	public static final String IMAGE_UNSPECIFIED = "image/*";
    

    EditText input;
    ScaleImageView photoButton;
    LinearLayout lpai;
    ScaleImageView image_it;
    ScaleImageView image_default;
    ScaleImageView image_delete;
    /**
     * Picture currently previewed. Worker threads assign it before posting message 15, and the
     * handler reads it to choose between preview and placeholder. It is recycled on delete and in
     * onDestroy.
     */
    private Bitmap currentbitmap;
    ScaleRelativeLayout contentLayout;
    /**
     * Top offset of the preview. The value 20 is in dp and is converted to pixels in onCreate,
     * before any message 15 can arrive.
     */
    int imagetop = 20;
    ScaleRelativeLayout photoPlaceholderLayout;
    ScaleImageView rotateButton;
    ScaleTextView tv_num;
    int screenWidth;
    int screenHeight;
    /**
     * These buttons and cannel are reassigned every time useDialogselect inflates a new picker
     * dialog.
     */
    ScaleButton cameraButton = null;
    ScaleButton albumButton = null;
    
    /**
     * File names relative to ImageUtils.getSDPath. tempImageName receives camera and picker
     * output, and croppedImageName receives the system crop output. currentImageName starts as
     * "a1" and is later switched to one of the other two; nextListener, rotation and the preview
     * tap all read the file under this name.
     */
    String tempImageName = "a.jpg";
    String currentImageName = "a1";
    String croppedImageName = "a3.jpg";
    String useridOther;
    /**
     * When true, nextListener forwards this flag together with theme to the tag screen.
     */
    private boolean ifFromCollege;
    private String theme = "";
    /**
     * Set while moving on to the tag screen so that onPause skips the slide-down exit animation.
     * It is cleared by a request code 12 result or by a TagEvent that does not close the screen.
     */
    boolean isClickTag = false;
    /**
     * Static, so every instance shares it; each onCreate recomputes it. It decides which request
     * codes the camera and album buttons use, and whether the crop extra is sent.
     */
    private static boolean iscrop=false;
    /**
     * Reads the launch extras, clears leftover image files, wires the views, and decides iscrop
     * before the user can open the picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_problem_layout);
        theme = getIntent().getStringExtra("theme");
        ifFromCollege = getIntent().getBooleanExtra("ifFromCollege", false);
        isFromStudios = getIntent().getBooleanExtra("isFromStudios", false);
        // Removes files left from an earlier visit on a background thread. Otherwise
        // nextListener's exists check could treat a stale file as the current image.
        AQUtility.postAsync(new Runnable() {
            @Override
            public void run() {
                //删除照相的照片
                String path = ImageUtils.getSDPath(MainProblemActivity.this) + tempImageName;
                File img = new File(path);
                if (img.exists()) {
                    img.delete();
                }
                String path1 = ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName;
                File img1 = new File(path1);
                if (img1.exists()) {
                    img1.delete();
                }
                //删除裁剪后的照片
                String path3 = ImageUtils.getSDPath(MainProblemActivity.this) + croppedImageName;
                File img3 = new File(path3);
                if (img3.exists()) {
                    img3.delete();
                }
            }
        });


        // Keeps the keyboard hidden on entry and lets the layout resize when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        useridOther = getIntent().getStringExtra("other_user_id");
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Screen pixel size; the handler uses it to size the preview box and to place the delete
        // icon.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Subscribes to TagEvent via onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // cancelListener and nextListener are field initializers, so they already exist when this
        // call runs inside onCreate.
        initHander(false, "取消", 0, cancelListener, "发表主题", 0, null, "下一步", getResources().getColor(R.color.titlecolor), nextListener);
        image_it = (ScaleImageView) findViewById(R.id.image_it);
        // Tapping the preview opens TeacherReviewActivity on the local file named by
        // currentImageName.
        image_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(MainProblemActivity.this, TeacherReviewActivity.class);
                i.putExtra("imgurl", ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName);
                i.putExtra("local", true);
                i.putExtra("jump_source", 2);
                startActivity(i);
            }
        });

        image_delete = (ScaleImageView) findViewById(R.id.image_delete);
        contentLayout = (ScaleRelativeLayout) findViewById(R.id.l4);
        lpai = (LinearLayout) findViewById(R.id.linearLayout3);
        photoButton = (ScaleImageView) findViewById(R.id.pai);
        photoPlaceholderLayout = (ScaleRelativeLayout) findViewById(R.id.pai1);
        input = (EditText) findViewById(R.id.input);
        tv_num=(ScaleTextView) findViewById(R.id.num_text);
        rotateButton = (ScaleImageView) findViewById(R.id.xuan);
        rotateButton.setClickable(true);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag blocks a second rotation until handler has processed message 15 from the
                // previous one. adjustPhotoRotation recycles its input when it succeeds, so
                // currentbitmap must be replaced by src right away.
                if (currentbitmap != null && !currentbitmap.isRecycled() && flag) {
                	flag=false;
                    Bitmap src = adjustPhotoRotation(currentbitmap, 90);
                    // Rotation runs on the main thread. It overwrites the file under
                    // currentImageName at quality 100, so the file sent on matches what the
                    // preview shows.
                    ImageUtils.dumpBitmap(src, ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName, 100);
                    currentbitmap = src;
                    Message m = handler.obtainMessage();
                    m.obj = src;
                    m.what = 15;
                    handler.sendMessage(m);
                }
            }
        });
        // When a topic was passed in, the hint names it instead of the layout's default hint.
        if (!TextUtils.isEmpty(theme)) {
            input.setHint("参与话题为：" + theme);
        }


        input.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
          
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 140; for example, 138 typed characters show 2,
                // and 141 would show -1 before the trim below runs.
                int number = 140 - s.length();
                tv_num.setText("剩余输入字数" + number);
                selectionStart = input.getSelectionStart();
                selectionEnd = input.getSelectionEnd();
                // Above 140 characters, removes the character just before the cursor and puts the
                // cursor back where it was. For a 141-character text with the cursor at 141, the
                // range 140 to 141 is deleted, leaving 140.
                if (temp.length() > 140) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    input.setText(s);
                    input.setSelection(tempSelection);
                }
            }
        });


        photoPlaceholderLayout.setClickable(true);
        // Confirming removes the preview, restores the placeholder and recycles the bitmap. Only
        // the file at tempImageName is deleted; nextListener still treats the image as absent
        // because the placeholder is visible again.
        image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MainProblemActivity.this)
                        .setTitle("是否删除该图片？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                photoPlaceholderLayout.setVisibility(View.VISIBLE);
                                image_it.setVisibility(View.GONE);
                                image_delete.setVisibility(View.GONE);
                                image_it.destroyDrawingCache();
                                if (currentbitmap != null && !currentbitmap.isRecycled()) {
                                    currentbitmap.recycle();
                                    currentbitmap = null;
                                }
                                //删除照相的照片
                                String path = ImageUtils.getSDPath(MainProblemActivity.this) + tempImageName;
                                File img = new File(path);
                                if (img.exists()) {
                                    img.delete();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

            }
        });


        // The layout, the camera icon and the placeholder all open the same camera-or-album
        // dialog.
        lpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialogselect();
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialogselect();
            }
        });

        photoPlaceholderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useDialogselect();
            }
        });


     
        imagetop = Commons.dip2px(this, 20);
        // Reads the stored "image" setting under the "runtime" group. A value of 2 turns cropping
        // off; any other value, including the default 1, turns it on.
        int check=SharedPreferencesUtil.getInt("runtime", "image", 1);
        if(check==2){
        	iscrop=false;
        	
        }else 
        	iscrop=true;
        
        
        // One specific phone model string always disables cropping, whatever the stored setting
        // says.
        if(GlobalConstants.PhoneManufacturer!=null && !GlobalConstants.PhoneManufacturer.equals("") &&
        		GlobalConstants.PhoneManufacturer.equals("H30_L01")){
        	//指定型号不使用裁剪
        	iscrop=false;
        }
        System.out.println("MainProblemActivity    iscrop="+iscrop);
        
        
        ServiceConfigManager cm=ServiceConfigManager.getInstanse(this);
        // The permission prompt appears only for usertype 1, and only when ServiceConfigManager
        // reports the first launch of this screen.
        if(GlobalConstants.usertype == 1 && cm.isFirstLauncheProblemActivity()){
        	PromptDialog mDialog=new PromptDialog(this, "亲~为了功能的【正常使用】，记得【允许】画艺坊访问您的摄像头等设备哦~");
        	mDialog.show();
        }
        
        
    }

    /**
     * Asks for confirmation only when the description holds non-blank text; otherwise it logs the
     * step and closes at once.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//取消
            if (input != null && !TextUtils.isEmpty(input.getText().toString().trim())) {
                new AlertDialog.Builder(MainProblemActivity.this)
                        .setTitle("确认取消吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	StatUtil.onEvent(MainProblemActivity.this, "ask_step_4");
                                finish();
                                // Calling removeAll with the list itself empties Bimp.paths.
                                Bimp.paths.removeAll(Bimp.paths);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
            	StatUtil.onEvent(MainProblemActivity.this, "ask_step_4");
                finish();
                Bimp.paths.removeAll(Bimp.paths);
            }
        }
    };

    public View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//下一步
            // The description arrives here already cleaned by handlerS. The image path is
            // non-empty only when the file under currentImageName exists.
            String info = handlerS(input.getText().toString());
            String imgpath = "";
            File f = new File(ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName);
            if (f.exists()) {
                imgpath = ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName;
            }
            // An image counts only when its file exists and the placeholder is hidden. With empty
            // text and no such image, the user gets the "both empty" toast.
            if ((info == null || info.equals("")) && (imgpath == null || imgpath.equals("") || photoPlaceholderLayout.getVisibility() == View.VISIBLE)) {
                CommonUtil.toast(Toast.LENGTH_SHORT, "图片和问题描述不能同时为空");
                return;
            }

            // Text shorter than 5 characters is accepted only together with an image. For example,
            // "abc" alone is rejected, but empty text with a photo passes both checks.
            if ((info.length() < 5) && (imgpath == null || imgpath.equals("") || photoPlaceholderLayout.getVisibility() == View.VISIBLE)) {
                CommonUtil.toast(Toast.LENGTH_SHORT, "主题内容不能少于5个字");
            } else {
                isClickTag = true;
                Intent intent = new Intent(MainProblemActivity.this, MainProblemTagActivity.class);
                intent.putExtra(INFO, info);
                intent.putExtra("isFromStudios", isFromStudios);
                if (ifFromCollege) {
                    intent.putExtra("ifFromCollege", ifFromCollege);
                    intent.putExtra("theme", theme);
                }
                // A hidden placeholder means a photo is shown, so its path and pixel size are
                // sent; otherwise the path is empty and the size is 0 by 0.
                if (photoPlaceholderLayout.getVisibility() != View.VISIBLE) {
                    intent.putExtra(IMAGEPATH, imgpath);

                    int[] wh = getWH(ImageUtils.getSDPath(MainProblemActivity.this) + currentImageName);
                    if (wh != null) {
                        intent.putExtra("imgw", wh[0]);
                        intent.putExtra("imgh", wh[1]);
                    }
                } else {
                    intent.putExtra(IMAGEPATH, "");
                    intent.putExtra("imgw", 0);
                    intent.putExtra("imgh", 0);
                }

                if (useridOther != null && !"".equals(useridOther)) {
                    intent.putExtra("other_user_id", useridOther);
                }
                // Logs the step and opens the tag screen with a left slide; isClickTag, set above,
                // keeps onPause from overriding this animation.
                StatUtil.onEvent(MainProblemActivity.this, "ask_step_3");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
            }


        }
    };


    /**
     * Unsubscribes from EventBus, empties Bimp.paths and frees the preview bitmap before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        Bimp.paths.removeAll(Bimp.paths);
        if (currentbitmap != null && !currentbitmap.isRecycled()) {
            currentbitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Rotates around the bitmap's centre and returns a new bitmap, recycling bm when that works.
     * If it runs out of memory, bm is left untouched and null is returned. With 90 degrees, a 400
     * by 300 image becomes 300 by 400.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);

        Bitmap bm1 = null;

        try {
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            if (bm != null) {
                bm.recycle();
            }
        } catch (OutOfMemoryError ex) {

        }

        return bm1;
    }

    /**
     * Returns "" for null; otherwise line breaks become spaces and the ends are trimmed.
     */
    public String handlerS(String s) {
        if (s == null) {
            return "";
        }
        return replaceBlank(s).trim();
    }

    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Each \r and each \n is replaced by its own space, so "a\r\nb" becomes "a  b" with
            // two spaces.
            Pattern p = Pattern.compile("\r|\n");

            Matcher m = p.matcher(str);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    // 读取图片的宽高
    private int[] getWH(String imagepath) {
        // Decodes only the header, so no pixels are allocated; it returns a new two-element array
        // of width and height every time.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagepath, options);
        int[] wh = new int[]{options.outWidth, options.outHeight};
        return wh;
    }

    /**
     * Request codes: 10 is a camera shot to crop, 11 a camera shot or crop-capable pick, 13 a pick
     * without crop, 14 the crop result, 12 the tag screen's return, 2 the one-brand album, and 3
     * that album's crop. Results that are not RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {//拍照后动作
            System.out.println("onActivityResult------requestCode == 10-----");


            // The camera has written to tempImageName. The system crop reads that file and writes
            // to croppedImageName, and its result comes back as code 14.
            Uri imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(MainProblemActivity.this), tempImageName));// 原来的
            Uri imageUri1 = Uri.fromFile(new File(ImageUtils.getSDPath(MainProblemActivity.this), croppedImageName));//裁剪后的
            // 开启系统裁剪，输出到裁剪后的文件

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");
            // 设置裁剪
            if (iscrop) {
                // The crop extra is sent only while iscrop is true.
                intent.putExtra("crop", "true");
            }
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            intent.putExtra("output", imageUri1);

            startActivityForResult(intent, 14);

        } else if (requestCode == 11 && resultCode == RESULT_OK) {//拍照或选图后动作
            System.out.println("onActivityResult------requestCode == 11-----");
            if (data != null) {
                Uri imageUri = data.getData();

            }

            // The loading dialog cannot be cancelled. The handler dismisses it when message 15
            // arrives.
            weixinDialogInit();
            // The picture already sits in tempImageName through the camera's EXTRA_OUTPUT or the
            // picker's "output" extra, so the worker only optimizes that file.
            ThreadUtils.startRunInThread(new Runnable() {

                @Override
                public void run() {

                    Logger.i("lllllllllllll+:"+ImageUtils.getSDPath(MainProblemActivity.this));
                    Bitmap bitmap = ImageUtils
                            .imageOptimize(ImageUtils.getSDPath(MainProblemActivity.this) + tempImageName);

                    currentbitmap = bitmap;

                    currentImageName = tempImageName;

                    Message m = handler.obtainMessage();
                    m.what = 15;
                    handler.sendMessage(m);
                }
            });


        } else if (requestCode == 13 && resultCode == RESULT_OK) {//选择图片 无裁剪
            // The picker returned only a URI here, so the worker decodes it, writes it to
            // tempImageName at quality 100, and then optimizes that file.
            Uri imageUri = null;
            if (data != null) {
                imageUri = data.getData();   // 选择图片回调数据
            }
            weixinDialogInit();
            final Uri uri = imageUri;
            ThreadUtils.startRunInThread(new Runnable() {

                @Override
                public void run() {


                    Bitmap bitmap = null;
                    if (uri != null) {
                        // 选择图片数据转bitmap
                        bitmap = getBitmapFromUri(uri);

                    }

                    // If decoding fails, nothing is written, and imageOptimize reads whatever
                    // tempImageName holds.
                    if (bitmap != null) {
                        // 将bitmap转为具体的存储文件（具体的图片）
                        ImageUtils.dumpBitmap(bitmap, ImageUtils.getSDPath(MainProblemActivity.this) + tempImageName, 100);

                    }

                    // 最后将临时文件压缩
                    bitmap = ImageUtils
                            .imageOptimize(ImageUtils.getSDPath(MainProblemActivity.this) + tempImageName);

                    currentbitmap = bitmap;

                    currentImageName = tempImageName;

                    Message m = handler.obtainMessage();
                    m.what = 15;
                    handler.sendMessage(m);
                }
            });
        } else if (requestCode == 14 && resultCode == RESULT_OK) {//裁剪后动作
            System.out.println("onActivityResult------requestCode == 14-----");
            if (data != null) {
                Uri imageUri = data.getData();

            }

            weixinDialogInit();
            ThreadUtils.startRunInThread(new Runnable() {

                @Override
                public void run() {
                    // The crop result is read from croppedImageName, and that name becomes
                    // currentImageName, so nextListener and rotation use the cropped file.
                    Bitmap bitmap = ImageUtils.imageOptimize(ImageUtils.getSDPath(MainProblemActivity.this) + croppedImageName);
                    currentbitmap = bitmap;
                    currentImageName = croppedImageName;
                    Message m = handler.obtainMessage();
                    m.what = 15;
                    handler.sendMessage(m);
                }
            });


        } else if (requestCode == 12 && resultCode == RESULT_OK) {//完成返回（主题标签动作）
            // The tag screen returned with OK, so onPause may use the exit animation again.
            isClickTag = false;
        } else if (requestCode == CROP && resultCode == RESULT_OK) {
            // The album result carries its URI in data. Without data, the URI is rebuilt from a
            // file name in the "temp" preferences on external storage, and then cropped under
            // request code 3.
            Uri uri = null;
            if (data != null) {
                System.out.println("Data");
                uri = data.getData();

            } else {
                System.out.println("File");
                SharedPreferences sp = getSharedPreferences("temp", Context.MODE_WORLD_WRITEABLE);
                String filename = sp.getString("tempName", "");

                File file = new File(Environment.getExternalStorageDirectory(), filename);
                uri = Uri.fromFile(file);

            }
            cropImage(uri, CROP_PICTURE);

        } else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK) {

            // The crop returns either a file URI or, because cropImage sets return-data, a bitmap
            // in the "data" extra; the file is tried first.
            Bitmap bitmap = null;

            Uri uri = data.getData();

            if (uri != null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            }
            if (bitmap == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    bitmap = (Bitmap) bundle.get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    }

                }

            }


            // 将bitmap转为具体的存储文件（具体的图片）
            saveBitmap(bitmap);
            // If saveBitmap failed it has deleted the file, so the bitmap is dropped and message
            // 15 shows the placeholder again.
            if (!new File(ImageUtils.getSDPath(MainProblemActivity.this), tempImageName).exists()) {
                bitmap = null;
            }


            currentbitmap = bitmap;

            currentImageName = tempImageName;


            // This branch runs on the main thread and shows no loading dialog; message 15 only
            // updates the views.
            Message m = handler.obtainMessage();
            m.what = 15;
            handler.sendMessage(m);


        }

    }


    /**
     * 保存裁剪之后的图片数据
     *
     * @param mBitmap
     */
    public void saveBitmap(Bitmap mBitmap) {
        // Writes mBitmap over tempImageName at full quality. A null mBitmap throws inside the try,
        // so the toast appears and the file is deleted.
        File f = new File(ImageUtils.getSDPath(MainProblemActivity.this), tempImageName);
        FileOutputStream fOut = null;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            // The file is overwritten in PNG encoding even though the name ends in .jpg. If
            // writing fails, a toast is shown and the file is deleted.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "保存Bitmap失败", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            f.delete();
        } finally {
            // Closes the stream on the failure path too; any error from that close is ignored.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void cropImage(Uri uri, int requestCode) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Starts the system crop with face detection off; the result returns under requestCode
        // with the bitmap in the "data" extra.
        intent.setDataAndType(uri, "image/*");// 类型
        intent.putExtra("crop", "true"); // 发送裁剪信号
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true); // 设置返回数据
        startActivityForResult(intent, requestCode);
    }


    // 通过选择的图片获取bitmap
    private Bitmap getBitmapFromUri(Uri uri) {

        // Returns null when the content resolver cannot read the URI; the exception is only
        // printed.
        Bitmap bitmap = null;
        try {
            // 读取uri所在的图片
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * 拍照和相册选择
     */
    private void useDialogselect() {
        // Builds a new untitled dialog with a transparent background on every call, so any earlier
        // button references are replaced.
        StatUtil.onEvent(MainProblemActivity.this, "ask_step_2");

        final Dialog dialog = new Dialog(this);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_problem_select, null);

        cameraButton = (ScaleButton) rootView.findViewById(R.id.b);
        albumButton = (ScaleButton) rootView.findViewById(R.id.b1);
        cannel = (ScaleButton) rootView.findViewById(R.id.cannel);
        cannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });


        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	Logger.i("Brand:"+Build.BRAND);
                // One device brand gets a GET_CONTENT picker under request code 2, which leads to
                // the CROP branch and then cropImage. All other brands pick straight into
                // tempImageName under code 11 or 13.
                if(Build.BRAND.equals("Meizu")){
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    int REQUEST_CODE = 2;
                    openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(openAlbumIntent, REQUEST_CODE);
                }else{
                    Uri imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(MainProblemActivity.this), tempImageName));
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (iscrop) {
                        intent.putExtra("crop", "true");
                    }
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("output", imageUri);
                    // 从有裁剪功能的图片中选取图片onActivityResult 返回值为 11 ；从无裁剪功能的图片中选取图片onActivityResult 返回值为 13
                    startActivityForResult(intent,(iscrop ? 11: 13));
                }

                dialog.dismiss();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo is written to tempImageName. With iscrop the result comes back as 10
                // and goes to the system crop; without it, as 11, where it is only optimized.
                Uri imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(MainProblemActivity.this), tempImageName));
                //启动拍照,并保存到临时文件
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // 有裁剪功能 onActivityResult 返回值 为 10 ；  无裁剪功能 onActivityResult 返回值 为 11
                startActivityForResult(intent, (iscrop ? 10 : 11));
                dialog.dismiss();
            }
        });

        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * Unless moving on to the tag screen, leaving uses the slide-down exit animation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.onPause(this);
        if (!isClickTag) {
            overridePendingTransition(R.anim.activity_out_fixed, R.anim.activity_out_slide_down);
        }
    }

    /**
     * Created on the main thread, so message 15 is handled there even when a worker thread sends
     * it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 15) {

                if (currentbitmap != null && !currentbitmap.isRecycled()) {
                    photoPlaceholderLayout.setVisibility(View.GONE);
                    image_it.setVisibility(View.VISIBLE);
                    image_delete.setVisibility(View.VISIBLE);
                } else {
                    photoPlaceholderLayout.setVisibility(View.VISIBLE);
                    image_it.setVisibility(View.GONE);
                    image_delete.setVisibility(View.GONE);
                    if (weixinDialog != null && weixinDialog.isShowing()) {
                        weixinDialog.cancel();
                    }
                }
                // Preview bounding box; on a 1080 by 1920 screen it is 720 by 640 pixels.
                int nw = screenWidth * 2 / 3;
                int nh = screenHeight / 3;

                if (currentbitmap != null && !currentbitmap.isRecycled()) {
                    int[] wh = ImageUtils.suan(image_it, currentbitmap, nw, nh, true, imagetop, 0, true);

				
				    if (wh != null) {
				        int top = 0 + imagetop;
				        // Places the delete icon near the preview's top-right corner. With
				        // screenWidth 1080 and a 720-pixel-wide image, right is 720 + 180 = 900,
				        // so leftMargin is 900 minus 10 dp.
				        int right = wh[0] + (screenWidth - wh[0]) / 2;
				
				        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				        l.leftMargin = right - Commons.dip2px(MainProblemActivity.this, 10);
				        l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				        l.topMargin = top - Commons.dip2px(MainProblemActivity.this, 15);
				        image_delete.setLayoutParams(l);
				        image_delete.setBackgroundResource(R.drawable.my_selectun);
				    }

                    if (weixinDialog != null && weixinDialog.isShowing()) {
                        weixinDialog.cancel();
                    }
                }
            }
            // Re-arms rotation after any message, whether or not a bitmap is shown.
            flag=true;
        }
    };
    private boolean flag=true;

    /**
     * EventBus delivers TagEvent on the main thread. A closing event finishes this screen as well;
     * otherwise isClickTag is cleared.
     */
    public void onEventMainThread(TagEvent event) {
        if (event.isColsed) {
            finish();
        } else {
            isClickTag = false;
        }
    }

    /**
     * Creates a new loading dialog on each call that cannot be dismissed by the user; message 15
     * dismisses it.
     */
    public void weixinDialogInit() {
        weixinDialog = new WeiXinLoadingDialog(this);
        weixinDialog.setCanceledOnTouchOutside(false);
        weixinDialog.setCancelable(false);
        weixinDialog.show();
    }

    @Override
    public void onResume() {
        // Pairs with StatUtil.onPause in onPause.
        super.onResume();
        StatUtil.onResume(this);
    }
}
