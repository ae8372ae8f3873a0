/*
 * Shows one product image full screen and, for users whose usertype is 2, a chat bar for posting a
 * review of that product as text with emoji, as a press-and-hold voice recording, or as a chosen
 * collection item. Each successful submission adds an entry to one of the answer list fields and
 * then calls finishActivity, which packs every non-empty list into a TeacherAnswer result for the
 * calling screen. Recording runs on three cooperating pieces that share bWait and waitSecond:
 * dispatchTouchEvent starts and ends the gesture, startWait drives a one-second countdown, and
 * recordThread polls the amplitude into mMsgHander. send2Svr checks the finished file and passes
 * it to FileUploadService. The unsent text is kept in AnswerNewActivity.mSaveTeacherReview, and
 * chattingBarShow restores it on the next open.
 */
package com.drabero.client.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.galranex.recorder.GaussRecorder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.me.CollectionListActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.bean.serverRetObj.ClassTempMsb;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.bean.serverRetObj.CourseMsb;
import com.drabero.client.bean.serverRetObj.UploadaudioResult;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioCGXAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.TextAnswerMsb;
import com.drabero.client.bean.serverRetObj.v3.CollectMsb;
import com.drabero.client.bean.serverRetObj.v3.TeacherAnswer;
import com.drabero.client.bean.serverRetObj.v3.WorkAnswerMsb;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.emoji.Expressions;
import com.drabero.client.event.NoPermissionEvent;
import com.drabero.client.event.RecordFailEvent;
import com.drabero.client.event.RecordFileError;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.service.FileUploadService;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TagUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.ShareFavUpdatePopupWindow;
import com.drabero.client.widget.TouchImageView;
import com.drabero.client.widget.WinxinEditText;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//点评
public class TeacherReviewActivity extends BaseActivity {

	int teacherid = 1;


	/**
	 * True while a recording countdown is live; startWait sets it, and stopRecord and onStop clear
	 * it. Both the countdown Runnable and the amplitude thread loop on it, so clearing it stops
	 * both.
	 */
	boolean bWait = false;
	/**
	 * Seconds left in the current recording. The elapsed time is derived as WAITTIME - waitSecond,
	 * so a release at 52 gives a duration of 8 seconds.
	 */
	int waitSecond;
	int idx;
	String productId;
	String imgurl;
	private String title;
	private String authorNick;
	private float downY;
	/**
	 * Recording limit in seconds. It is the starting value of the countdown and the base for
	 * duration. The timeout path in startWait sends a fixed 60, so changing only this value leaves
	 * that figure unchanged.
	 */
	public static int WAITTIME = 60;

	final static String TAG = TagUtil.getTag(TeacherReviewActivity.class);
	
	/**
	 * Press-to-talk control. It is visible only in voice mode, and dispatchTouchEvent treats
	 * touches inside its extended rectangle as recording gestures.
	 */
	private TextView mReviewButton;
	/**
	 * Set in onResume and cleared in onPause. showVoiceDialog builds or shows nothing while it is
	 * false.
	 */
	boolean isActivityVisible = false;
	/**
	 * onActivityResult matches these request codes against the code each result comes back with.
	 * Within this class, only the collection code is passed to startActivityForResult.
	 */
	private static final int CLASS_REQ = 1000;
	
	private static final int DETAIL_REQ_ANSWER_SELECT_WORK = 1002;
	private static final int DETAIL_REQ_ANSWER_SELECT_VEDIO = 1003;
	private static final int DETAIL_REQ_ANSWER_SELECT_COLLECTION = 1005;
	
	boolean isAccepted;
	
	/**
	 * Answer lists that finishActivity copies into the result. Each stays null until its
	 * submission path first fills it.
	 */
	List<CourseMsb> classes;
	List<WorkAnswerMsb> works;
	List<AudioAnswerMsb> audios;
	/**
	 * Created empty, unlike the other lists, so answerApi can append to it without a null check.
	 */
	List<TextAnswerMsb> textAnswers = new ArrayList<TextAnswerMsb>();
	List<AudioCGXAnswerMsb> audioCgxs;
	List<CollectMsb> collects;
	
	/**
	 * Both rectangles are rebuilt on every dispatchTouchEvent from the current view positions. A
	 * hidden view gets an empty rectangle.
	 */
	Rect buttonRect;
	Rect editRect;
	AQuery aq;
	 
	private LinearLayout page_select;
	private ImageView page0;
	private ImageView page1;
	
	private ViewPager viewPager;// 用来放置表情的ViewPager
	private ImageButton addSelectBtn;
	private LinearLayout addSelectLayout; // 表单按钮布局
	public WinxinEditText mEditTextContent;//输入框
	private ImageButton keyboardBtn;//键盘
	private ImageButton voiceBtn;//声音
	private Button mBtnSend;//发送按钮
	private LinearLayout myWorkView; // 我的作品
	private LinearLayout myVedioView;//我的录音
	private LinearLayout myCollectionView;//我的收藏
	private RelativeLayout chatBarLayout;
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;

	/**
	 * initDisplay runs first because it reads productId and the image extras and sets the bottom
	 * bar's visibility. initChattingBar must come before initEmojiViewPager because it looks up
	 * viewPager, which initEmojiViewPager then gives an adapter. EventBus registration here is
	 * matched by unregister in onDestroy.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.teacher_review_layout);

		EventBus.getDefault().register(this);

		aq = new AQuery(this);

		initDisplay();
		
		initChattingBar();
		
		initEmojiViewPager();

	}
	
	@Override
	protected void onStop() {
		// Ends the countdown chain and the amplitude loop when the screen is no longer visible.
		// The recorder itself is stopped only in onDestroy.
		bWait = false;
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// A live recording is stopped when the screen goes away.
		if (GaussRecorder.getInstance().getStatus() == 1) {
			GaussRecorder.getInstance().stopRecorder();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public static final int API_TYPE_ANSWER_TEXT = 1;


	//输入聊天栏按键事件处理
	public View.OnClickListener chattingBarlListener = new View.OnClickListener() {
		// The send button converts the text's emoji codes through ExpressionUtil and submits only
		// non-empty text. The voice and keyboard buttons switch the bar between voice mode and
		// text mode.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_send://发送文字
				//点击发送按钮，将输入框里面的内容提交
				String content = mEditTextContent.getText().toString();
				// The pattern matches "f0" followed by two digits, or "f10" followed by 0 to 7.
				// The same pattern is used wherever this class converts emoji text.
				content = ExpressionUtil.getExpressionStringToEmojiName(TeacherReviewActivity.this, content, "f0[0-9]{2}|f10[0-7]");
				if(content.length()>0){
					mEditTextContent.canleFaceFocus();
					// Hides the keyboard after a 500 ms delay instead of at once; the edit box's
					// emoji focus has already been cleared on the line above.
					AQUtility.postDelayed(new Runnable() {
						public void run() {
							hideInputMode();
						}
					},500);
					if(viewPager.getVisibility()==View.VISIBLE){
						viewPager.setVisibility(View.GONE);
						page_select.setVisibility(View.GONE);
					}
					if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
						addSelectLayout.setVisibility(View.GONE);
					}
					// chattingBarAPIType returns API_TYPE_ANSWER_TEXT, and that is the only case
					// this switch handles.
					switch (chattingBarAPIType()) {
					case API_TYPE_ANSWER_TEXT:
						answerApi(content);
						break;
					default:
						break;
					}
				}else{
					Toast.makeText(
							TeacherReviewActivity.this,
							"不能发送空消息",
							Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.chatting_voice_btn://语音
				// Voice mode shows the talk button, the keyboard toggle and the add button, and
				// hides the edit box and send button. The keyboard case below reverses each of
				// these settings.
				voiceBtn.setVisibility(View.GONE);
				keyboardBtn.setVisibility(View.VISIBLE);
				mReviewButton.setVisibility(View.VISIBLE);
				mEditTextContent.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.GONE);
				addSelectBtn.setVisibility(View.VISIBLE);
					
				hideBiaoqing();
				if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
					addSelectLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.chatting_keyboard_btn://键盘
				hideInputMode();
				voiceBtn.setVisibility(View.VISIBLE);
				keyboardBtn.setVisibility(View.GONE);
				mReviewButton.setVisibility(View.GONE);
				mEditTextContent.setVisibility(View.VISIBLE);
				mBtnSend.setVisibility(View.VISIBLE);
				addSelectBtn.setVisibility(View.GONE);
				//隐藏附加表单按钮体
				if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
					addSelectLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

	};
	
	//表情点击事件
	public AdapterView.OnItemClickListener emojiOnItemClickListener = new AdapterView.OnItemClickListener() {
		// Tells the two emoji pages apart by the tag string each grid was given in
		// initEmojiViewPager, so each page's position indexes its own image and name arrays.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(parent.getTag()!=null){
				if(parent.getTag() instanceof String){
					String gridViewTag = (String) parent.getTag();
					if(gridViewTag.equals("gView1")){
						handlerEmojiOnItemClick(position, Expressions.expressionImgs, Expressions.expressionImgNames);
					}else if(gridViewTag.equals("gView2")){
						handlerEmojiOnItemClick(position, Expressions.expressionImgs1, Expressions.expressionImgNames1);
					}
				}
			}
		}
	};

	/**
	 * The add button toggles the attachment panel after closing the emoji pager and keyboard. The
	 * collection entry opens CollectionListActivity, whose result returns through
	 * onActivityResult. The work and recording views also use this listener, but their ids have no
	 * case here.
	 */
	public View.OnClickListener addSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chatting_add_btn://加号按钮
				hideBiaoqing();
				hideInputMode();
				if(addSelectLayout.getVisibility()==View.VISIBLE){
					addSelectLayout.setVisibility(View.GONE);
				}else{
					addSelectLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.my_collection_layout://	我的收藏
				StatUtil.onEvent(TeacherReviewActivity.this, "1_3_answer_add_pic");
				Intent intent;
				intent = new Intent(TeacherReviewActivity.this, CollectionListActivity.class);
				startActivityForResult(intent, DETAIL_REQ_ANSWER_SELECT_COLLECTION);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Finds and wires every chat bar control. It ends with chattingBarShow, which needs the
	 * controls found above already assigned.
	 */
	private void initChattingBar(){
		mReviewButton = aq.id(R.id.teacher_review_button).getTextView();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page_select=(LinearLayout)findViewById(R.id.page_select);
		page0=(ImageView)findViewById(R.id.page0_select);
		page1=(ImageView)findViewById(R.id.page1_select);
		//发送按钮
		mBtnSend = (Button)findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(chattingBarlListener);
		//语音按钮
		voiceBtn = (ImageButton)findViewById(R.id.chatting_voice_btn);
		voiceBtn.setOnClickListener(chattingBarlListener);
		//键盘按钮
		keyboardBtn  = (ImageButton)findViewById(R.id.chatting_keyboard_btn);
		keyboardBtn.setOnClickListener(chattingBarlListener);
		//加号按钮
		addSelectBtn = (ImageButton)findViewById(R.id.chatting_add_btn);
		addSelectBtn.setOnClickListener(addSelectListener);
		//按钮框
		addSelectLayout = (LinearLayout)findViewById(R.id.add_select_layout);
		
		//我的作品，录音
		
		myWorkView  = (LinearLayout)findViewById(R.id.my_work_layout);
		myVedioView = (LinearLayout)findViewById(R.id.my_vedio_layout);
		
		myWorkView.setOnClickListener(addSelectListener);
		myVedioView.setOnClickListener(addSelectListener);
		
		
		mEditTextContent = (WinxinEditText)findViewById(R.id.et_sendmessage);
		
		mEditTextContent.setBiaoqingListener(new WinxinEditText.BiaoqingListener() {
			
			// Toggles the emoji pager and returns true only when it has just been opened. The
			// keyboard is hidden before the pager appears, and the attachment panel is closed in
			// both cases.
			@Override
			public boolean biaoqingClick() {
				boolean bReturn = false;
				addSelectLayout.setVisibility(View.GONE);
				if(viewPager.getVisibility()==View.VISIBLE){
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				}else{
					hideInputMode();
					viewPager.setVisibility(View.VISIBLE);
					page_select.setVisibility(View.VISIBLE);
					bReturn = true;
				}
				
				return bReturn;
				
			}

			// Closes the emoji pager, its page dots and the attachment panel together.
			@Override
			public void canleBiaoqing() {
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				addSelectLayout.setVisibility(View.GONE);
			}
		});
		
		
		
		// chattingBarShow sets the visibility of this layout, so it must be found before that
		// call.
		chatBarLayout = (RelativeLayout)findViewById(R.id.teacher_review_bottom_layout);
		chattingBarShow();
	}
	
	
	/**
	 * Builds two emoji grid pages and hosts them in viewPager. Each grid gets one extra cell after
	 * its emoji that shows the delete icon.
	 */
	private void initEmojiViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);

		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.emoji_grid1, null);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Runs to length + 1. With N emoji, positions 0 to N-1 are emoji and position N is delete;
		// handlerEmojiOnItemClick relies on that layout when it checks position == length.
		for (int i = 0; i < Expressions.expressionImgs.length + 1; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs.length) {
				listItem.put("image", R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs[i]);
			}
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });

		gView1.setAdapter(simpleAdapter);
		
		// emojiOnItemClickListener reads this tag to pick the matching image and name arrays.
		gView1.setTag("gView1");
		

		gView1.setOnItemClickListener(emojiOnItemClickListener);
		grids.add(gView1);
		
		gView2 = (GridView) inflater.inflate(R.layout.emoji_grid2, null);
		gView2.setTag("gView2");
		gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grids.add(gView2);

		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Expressions.expressionImgs1.length + 1; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs1.length) {
				listItem.put("image", R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs1[i]);
			}
			listItems2.add(listItem);
		}

		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });

		gView2.setAdapter(simpleAdapter2);

		gView2.setOnItemClickListener(emojiOnItemClickListener);
		
		System.out.println("GridView的长度 = " + grids.size());
		// The pages are the two grids held in grids. instantiateItem returns the view itself,
		// which is why isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return grids.size();
			}

			// Removes and adds the same stored GridView instance each time, so a page keeps its
			// adapter between swipes.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Edits the text box for a click on an emoji cell or on the trailing delete cell. After either
	 * change it re-renders the whole text through ExpressionUtil so that emoji codes show as
	 * images, and it moves the cursor to the end.
	 */
	public void handlerEmojiOnItemClick(int position,int[] expressionImages,String[] expressionImageNames){
		String content = mEditTextContent.getText().toString();
		// Delete cell. Text whose trimmed length is 1 to 3 loses its last character. Empty or
		// blank text is left unchanged.
		if (position == expressionImages.length) {
			System.out.println("content=="+content);
			if (content != null && !content.trim().equals("")) {
				if(content.trim().length()<4){
					mEditTextContent.setText(content.substring(0,content.length()-1));
					mEditTextContent.setSelection(content.length()-1);
				}else{
					// Looks at the last four characters. If they contain a code matching the emoji
					// pattern, all four are removed; otherwise only the last character is. For
					// example, "hif012" becomes "hi", and "hello" becomes "hell".
					String contentDel = content.substring(content.length()-4);
	    			Pattern sinaPatten = Pattern.compile("f0[0-9]{2}|f10[0-7]", Pattern.CASE_INSENSITIVE);  // 表情符号的规则 
					try {
						Matcher matcher = sinaPatten.matcher(contentDel);
						SpannableString spannableString;
						if(matcher.find()){
							try {
				                spannableString = ExpressionUtil.getExpressionString(this,""+content.subSequence(0, content.length()-4) ,"f0[0-9]{2}|f10[0-7]",true);
				                 System.out.println("spannableString="+spannableString);
				                 mEditTextContent.setText(spannableString);
				                 mEditTextContent.setSelection(spannableString.length());  
				            } catch (Exception e) {  
				                e.printStackTrace();  
				            }
						}else{
							try {
				                spannableString = ExpressionUtil.getExpressionString(this,""+content.subSequence(0, content.length()-1) ,"f0[0-9]{2}|f10[0-7]",true);
				                 System.out.println("spannableString="+spannableString);
				                 mEditTextContent.setText(spannableString);
				                 mEditTextContent.setSelection(spannableString.length());
				            } catch (Exception e) {  
				                e.printStackTrace();  
				            }
						}
					} catch (Exception e) {
						Log.e("dealExpression", e.getMessage());
					}
				}
			}
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[position%expressionImages.length]);
			ImageSpan imageSpan = new ImageSpan(this,bitmap);
			// The inserted text is the emoji's name with its first and last characters removed.
			// The image span covers all of that shortened text.
			SpannableString spannableString = new SpannableString(expressionImageNames[position].substring(1,expressionImageNames[position].length()-1));
			spannableString.setSpan(imageSpan,0,expressionImageNames[position].length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Adding the span to a String gives plain text, so the span is lost here.
			// getExpressionString then rebuilds spans over the full text.
			content = content+spannableString;
			try {
                spannableString = ExpressionUtil.getExpressionString(this,""+content.subSequence(0, content.length()) ,"f0[0-9]{2}|f10[0-7]",true);
                 System.out.println("spannableString="+spannableString);
                 mEditTextContent.setText(spannableString);
                 mEditTextContent.setSelection(spannableString.length());  
            } catch (Exception e) {  
                e.printStackTrace();  
            }
			System.out.println("edit的内容 = " + spannableString);
		}
	}
	
	
	
	
	/**
	 * Acts only when the pager is showing. It also puts the emoji icon back at the right edge of
	 * the edit box.
	 */
	public void hideBiaoqing(){
		if(viewPager.getVisibility()==View.VISIBLE){
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			Drawable imgAble = this.getResources().getDrawable(R.drawable.chatting_biaoqin);  
			mEditTextContent.setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
		}
	}
	
	BaseProtocol<BaseResult> answerRequest;
	
	/**
	 * Posts the text answer for productId while a progress dialog is shown. A null response gives
	 * a no-network toast only when the device reports no network. A non-zero status shows the
	 * server's message if it has one. Success records a local TextAnswerMsb whose id and timestamp
	 * are both the current time in milliseconds.
	 */
	public void answerApi(final String text){
		weixinDialogInit("正在上传中");
		answerRequest = DrabeRoVison2Api.answer(productId, text);
		answerRequest.callback(new AjaxCallback<BaseResult>(){
			@Override
			public void callback(final String url, final BaseResult object, final AjaxStatus status) {
				weixinDialog.cancel();
				if (this == null || object == null) {
					weixinDialog.cancel();
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					return;
				}
				if (object.status != 0) {
					if (object.msg!=null&&!object.msg.equals("")) {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					}
				}else{
					StatUtil.onEvent(TeacherReviewActivity.this, "topic_txt_answer");
					TextAnswerMsb textAnswer = new TextAnswerMsb(String.valueOf(System.currentTimeMillis()),
							text,String.valueOf(System.currentTimeMillis()));
					textAnswers.add(textAnswer);
					
					// The box is cleared before finishActivity, so a usertype 2 user's saved draft
					// becomes empty after a successful send.
					mEditTextContent.setText("");
					finishActivity();
				}
			}
		});
		answerRequest.execute(aq, -1L);
	}
	
private BaseProtocol<BaseResult> collectRequest;
	
	//判断输入框的显示隐藏
	public void chattingBarShow(){
		// No logged-in user id hides the bar. Other usertypes keep the visibility that initDisplay
		// already gave the bar.
		if(GlobalConstants.userid==null||"".equals(GlobalConstants.userid)){
			chatBarLayout.setVisibility(View.GONE);
		}else{
			if(GlobalConstants.usertype == 2){
				chatBarLayout.setVisibility(View.VISIBLE);
				// A saved draft switches the bar to text mode and puts the draft back with its
				// emoji rendered.
				if(AnswerNewActivity.mSaveTeacherReview!=null&&!AnswerNewActivity.mSaveTeacherReview.equals("")){
					chatBarLayout.setVisibility(View.VISIBLE);
					mReviewButton.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mBtnSend.setVisibility(View.VISIBLE);
					addSelectBtn.setVisibility(View.GONE);
					keyboardBtn.setVisibility(View.GONE);
					voiceBtn.setVisibility(View.VISIBLE);
					try {
		                 SpannableString spannableString = ExpressionUtil.getExpressionString(this,String.valueOf(AnswerNewActivity.mSaveTeacherReview),"f0[0-9]{2}|f10[0-7]",true);
		                 mEditTextContent.setText(spannableString);
		                 mEditTextContent.setSelection(spannableString.length());  
		            } catch (Exception e) {  
		                e.printStackTrace();  
		            }
				}
			}
		}
		
	}
	
	/**
	 * Moves the focused dot between the two page indicators. Only pages 0 and 1 exist, matching
	 * the two grids.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

			System.out.println("页面滚动" + arg0);

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;

			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;

			}
		}

	}
	
	/**
	 * Rotates around the bitmap's centre and returns a new bitmap. For 90 degrees, 800x600 becomes
	 * 600x800. If memory runs out it returns null, and the callers then keep the original.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
	 { 
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2); 
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
		} 
		return bitmap; 
	 }

	/**
	 * Each press closes the attachment panel first, then the emoji pager, and only then leaves
	 * through finishActivity so that a result is still set.
	 */
	@Override
	public void onBackPressed() {
		if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
			addSelectLayout.setVisibility(View.GONE);
		}else if(viewPager.getVisibility()==View.VISIBLE){
			hideBiaoqing();
		}else
		finishActivity();
	}

	@Override
	protected void onResume() {
		this.isActivityVisible = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.isActivityVisible = false;
		super.onPause();
	}
	
	
	/**
	 * For usertype 2 it always saves the current text as the draft, even when it is empty. If any
	 * answer list has entries, it sends them with an author built from GlobalConstants as the
	 * "answer" extra. Otherwise it returns RESULT_OK with no data, so callers must handle both
	 * forms.
	 */
	private void finishActivity(){
		if(GlobalConstants.usertype==2){
			AnswerNewActivity.mSaveTeacherReview = mEditTextContent.getText().toString();
		}
		if((audioCgxs != null && audioCgxs.size() > 0)||(textAnswers!=null&&textAnswers.size()>0)||(classes!=null&&classes.size()>0)
				||(works!=null&&works.size()>0)||(collects!=null&&collects.size()>0)){
			TeacherAnswer answerDetail = new TeacherAnswer();
			UserMsb author = new UserMsb();
			author._id = GlobalConstants.userid;
			author.nickname = GlobalConstants.nickname;
			author.icon = GlobalConstants.icon;
			author.type = GlobalConstants.usertype;
			author.ischeck = GlobalConstants.ischeck;
			// Stamped with the current time in milliseconds as a string.
			author.answer_last_timestamp = "" + System.currentTimeMillis();

			answerDetail.author = author;

			answerDetail.audioCGXs = audioCgxs;
			answerDetail.classes = classes;
			answerDetail.replies = textAnswers;
			answerDetail.works = works;
			answerDetail.collects = collects;

			Intent data = new Intent();
			data.putExtra("answer", answerDetail);
			setResult(RESULT_OK, data);
		}else{
			setResult(RESULT_OK);
		}
		finish();
	}
	
	
	// ---------- init display ---------------------------

	String recPath;
	private int jump_source;
	private boolean local = false;

	/**
	 * Reads the launch extras, sets the header title by user type and loads the image. The header
	 * uses a different initHander overload when jump_source is 2. The content extra fills the same
	 * content field declared further down.
	 */
	private void initDisplay() {
		idx = 0;
		productId = getIntent().getStringExtra("productId");
		content = getIntent().getStringExtra("content");
		imgurl = getIntent().getStringExtra("imgurl");
		authorNick = getIntent().getStringExtra("nick");
		local = getIntent().getBooleanExtra("local", false);
		
		jump_source = getIntent().getIntExtra("jump_source", 0);
		
		myCollectionView = (LinearLayout) findViewById(R.id.my_collection_layout);
		myCollectionView.setOnClickListener(addSelectListener);
		System.out.println("imgurl=" + imgurl);
		// The bottom bar is shown only for usertype 2, and the title changes to match.
		if (GlobalConstants.usertype != 2) {
			aq.id(R.id.teacher_review_bottom_layout).gone();
			title="看大图";
		} else{
			aq.id(R.id.teacher_review_bottom_layout).visible();
			title="点评";
		}

		if(jump_source==2){
			initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		}else{
			initHander(false, true, "", 0, cancelListener, title, 0, null, "", 0, null);
		}
		
		mReviewButton = aq.id(R.id.teacher_review_button).getTextView();
		//加载照片
		if (TextUtils.isEmpty(imgurl)) {
			// With no image URL there is nothing to load, so only a semi-transparent dark
			// background is set.
			aq.id(R.id.commend_pic_l).getView()
					.setBackgroundColor(Color.parseColor("#b0000000"));
		} else if(!local) {
			// A cached bitmap stored under the URL plus "!hw" is shown first in commend_pic1 as a
			// placeholder. The callback hides that view once the full image reaches the
			// TouchImageView.
			Bitmap bm = ImageLoaderMsb.getInstance().mLruCache.get(String.valueOf(imgurl) + "!hw");
			ImageUtils.suan(aq.id(R.id.commend_pic1).visible().getImageView(), bm,GlobalConstants.screenWidth,GlobalConstants.screenHeight,false,0,0,false);

			imageview = (TouchImageView) aq.id(R.id.commend_pic).getImageView();
			imageview.setIstu(false);
			aq.id(R.id.commend_pic).progress(R.id.progress).visible().image(imgurl, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					System.out.println("------callback------"+(bm==null));
					aq.id(R.id.commend_pic1).gone();
					ImageUtils.suanYuan(imageview, bm,GlobalConstants.screenWidth,GlobalConstants.screenHeight,false,0,0,false);//(iv, bitmap, screenWidth, screenHeight, radian, edge, color, gray)
				}
			});
		}else{
			// When local is true, imgurl is a file path and is decoded straight into commend_pic1,
			// with no network load.
			Bitmap bm = ImageUtils.getBitmapByFdPath(imgurl);
			ImageUtils.suan(aq.id(R.id.commend_pic1).visible().getImageView(), bm,GlobalConstants.screenWidth,GlobalConstants.screenHeight,false,0,0,false);
		}
	}

	TouchImageView imageview;

	/**
	 * Loads the file found under the SD path plus path. If that fails it falls back to a bundled
	 * resource. A landscape image is rotated by 90 degrees, and the source is recycled only when
	 * the rotation succeeded.
	 */
	public void showImage(final ImageView imageview, String path) {
		Bitmap b = ImageUtils.getBitmapByFdPath(String.valueOf(ImageUtils.getSDPath(this)) + path);
		Bitmap b1 = null;
		if (b == null) {
			b = BitmapFactory
					.decodeResource(getResources(), R.drawable.startup_bg_img);
		}

		if (b != null && !b.isRecycled()) {
			if (b.getWidth() > b.getHeight()) {
				b1 = adjustPhotoRotation(b, 90);
				if(b1!=null)
					b.recycle();
			}
			if(b1!=null)
				b = b1;
			ImageUtils.suan(imageview, b, GlobalConstants.screenWidth,GlobalConstants.screenHeight,false);
		}
	}

	/**
	 * Same rules as the path overload. A landscape bitmap passed in is recycled once its rotated
	 * copy exists, so the caller must not use it afterwards.
	 */
	public void showImage(ImageView imageview, Bitmap b) {
		Bitmap b1 = null;
		if (b == null) {
			b = BitmapFactory.decodeResource(getResources(), R.drawable.startup_bg_img);
		}

		if (b != null && !b.isRecycled()) {
			if (b.getWidth() > b.getHeight()) {
				b1 = adjustPhotoRotation(b, 90);
				if (b1 != null) {
					b.recycle();
				}
			}
			if (b1 != null) {
				ImageUtils.suan(imageview, b1, GlobalConstants.screenWidth,GlobalConstants.screenHeight,false);
			} else {
				ImageUtils.suan(imageview, b, GlobalConstants.screenWidth,GlobalConstants.screenHeight,false);
			}

		}
	}

	// --------------------- recorder controller --------------------------------
	
	long clickTime;
	/**
	 * The current countdown task. Each tick checks it against itself, so a chain started by an
	 * earlier startWait stops once this field holds a newer task.
	 */
	Runnable waitRun;
	/**
	 * Runs only when the recorder status is not 1. The file path is built from productId and the
	 * current time in milliseconds. startWait must run before the label update and the thread
	 * start: it sets bWait, which getWaitString and the amplitude loop both read.
	 */
	private void startRecord() {
		isUploadAudioTermination = false;
		// 状态 1：录音中
		if (GaussRecorder.getInstance().getStatus() != 1) {
			recPath = Commons.getRecordPathCGX(productId,System.currentTimeMillis()+"");
			GaussRecorder.getInstance().startRecorder(recPath);
			WangLog.log(getClass(), "-----startRecord()----");
			startWait(WAITTIME);
			aq.id(R.id.teacher_review_button).text(getWaitString());
			recordTimethread();
			Log.i(TAG, "startRecord showVoiceDialog 0");
			showVoiceDialog(0);
		}
	}

	/**
	 * Zeroes waitSecond and clears bWait. The tick still pending therefore takes the timeout
	 * branch, resets the button, and skips the upload because bWait is false. The dialog reference
	 * is dropped so that showVoiceDialog builds a new one next time.
	 */
	private void stopRecord() {
		WangLog.log(getClass(), "-----stopRecord()----");
		if (GaussRecorder.getInstance().getStatus() == 1) {
			GaussRecorder.getInstance().stopRecorder();
		}
		waitSecond = 0;
		bWait = false;
		aq.id(R.id.teacher_review_button).text(R.string.clickspeak);
		aq.id(R.id.teacher_review_button).background(R.drawable.edittab);
		if (mRecordDialog != null && mRecordDialog.isShowing()) {
			mRecordDialog.dismiss();
		}
		mRecordDialog = null;
	}

	/**
	 * Starts the countdown at sec. With 60, ticks one second apart bring waitSecond down to 0, and
	 * the tick after that takes the timeout branch.
	 */
	private void startWait(int sec) {
		waitSecond = sec;
		bWait = true;

		// Countdown that reposts itself every second while bWait is set and it is still the
		// current waitRun. Clearing bWait
		// (stopRecord, onStop) ends the chain at the next tick without uploading.
		waitRun = new Runnable() {
			public void run() {

				if (waitSecond > 0) {
					if (bWait && waitRun == this) {
						waitSecond -= 1;
						AQUtility.postDelayed(waitRun, 1000);
						aq.id(R.id.teacher_review_button)
								.text(getWaitString());
						if (!moveState) {
							Log.i(TAG, "startWait showVoiceDialog 0");
							showVoiceDialog(0);
						}
					}
				} else {
					// Also reached after stopRecord, which sets waitSecond to 0. In that case only
					// the UI reset below takes effect.
					GaussRecorder.getInstance().stopRecorder();
					aq.id(R.id.teacher_review_button)
							.text(R.string.clickspeak);
					aq.id(R.id.teacher_review_button)
							.background(R.drawable.edittab);
					clickTime = 0;
					if (mRecordDialog != null && mRecordDialog.isShowing()) {
						mRecordDialog.dismiss();
					}
					//超时结束录音
					if (bWait) {
						// A countdown that ran out while still active stops and uploads as a
						// full-length recording.
						stopRecord();
						StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_rec", "questId", ""
								+ productId, "totalTime", "60");

						send2Svr(recPath, 60);
					}
				}

			}
		};

		AQUtility.postDelayed(waitRun, 1000);
	}

	/**
	 * Because it depends on bWait, a caller must set that flag before updating the label.
	 */
	private String getWaitString() {
		return bWait ? "正在录制" : "按住说话";
	}

	/**
	 * Uses only the left, right and top edges. Any point inside the horizontal span and below the
	 * top edge counts as inside.
	 */
	private boolean inRect(int x, int y, Rect rect) {
		return x > rect.left && x < rect.right && y > rect.top;
	}

	/**
	 * Every event first refreshes the talk button and edit box rectangles. Pressing inside the
	 * talk area schedules a recording. Lifting ends it, and sliding up cancels it.
	 */
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		View view;
		if (mReviewButton != null && mReviewButton.getVisibility()==View.VISIBLE) {
			view = mReviewButton;
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			// The rectangle's top is raised 30 dp above the button, which widens the area that
			// counts as the button.
			buttonRect = new Rect(loc[0],loc[1]-Commons.dip2px(this, 30.0F),loc[0]+view.getWidth(),loc[1]+view.getHeight());
		} else {
			buttonRect = new Rect(0, 0, 0, 0);
		}
		
		if (mEditTextContent != null && mEditTextContent.getVisibility()==View.VISIBLE) {
			view = mEditTextContent;
			int[] loc = new int[2];
			view.getLocationInWindow(loc);
			editRect = new Rect(loc[0],loc[1],loc[0]+view.getWidth(),loc[1]+view.getHeight());
		} else {
			editRect = new Rect(0, 0, 0, 0);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen=imm.isActive();

		switch (event.getAction()) {
		// A press starts recording only when the talk button is showing, the attachment panel is
		// hidden and usertype is 2. Any playback or recording already running is stopped first.
		case MotionEvent.ACTION_DOWN:
			//屏幕点击事件[按下]首先判断是否在语音框内
			if(inRect(x, y, buttonRect)&&mReviewButton!=null&&mReviewButton.getVisibility()==View.VISIBLE
					&&addSelectLayout!=null&&addSelectLayout.getVisibility()==View.GONE&&GlobalConstants.usertype==2){
				// 状态 2、3：播放中、暂停
				if ((GaussRecorder.getInstance().getStatus() == 2)
						|| (GaussRecorder.getInstance().getStatus() == 3)) {
					GaussRecorder.getInstance().stopPlay();
				}

				if (GaussRecorder.getInstance().getStatus() == 1) {
					GaussRecorder.getInstance().stopRecorder();
				}
				downY = event.getY();
				clickTime = System.currentTimeMillis();
				mReviewButton.setBackgroundResource(R.drawable.edittab_);
				// Recording starts 500 ms later only if clickTime is still set. ACTION_UP zeroes
				// it, so a tap shorter than that never records.
				AQUtility.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (clickTime > 0) {
							if (System.currentTimeMillis() - clickTime >= 500) {
								startRecord();
							}
						}

					}
				}, 500);
			}else{
				//隐藏软键盘
				if(isOpen){
					// With the keyboard active, a press outside the edit box hides it.
					if (!inRect(x, y, editRect)&&mEditTextContent!=null&&mEditTextContent.getVisibility()==View.VISIBLE){  // 判断是否点击的是输入框以外的区域 
						if(mEditTextContent!=null&&mEditTextContent.getVisibility()==View.VISIBLE){
							hideInputMode();
						}
					}
				}
			}
			break;
		// Clearing clickTime cancels a start that has not happened yet. Releasing inside the
		// rectangle sends the recording, and the event is consumed. Releasing above it discards
		// the recording.
		case MotionEvent.ACTION_UP:
			clickTime = 0;
			aq.id(R.id.teacher_review_button)
					.background(R.drawable.edittab);

			if (mRecordDialog != null && mRecordDialog.isShowing()) {
				mRecordDialog.dismiss();
			}
			if (bWait && waitSecond > 0) {
				int duration = WAITTIME-waitSecond;
				stopRecord();
				StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_rec");

				if (inRect(x, y, buttonRect)){
					// For example, a release with waitSecond at 58 gives a duration of 2, which is
					// rejected as too short.
					if(duration<3){
						CommonUtil.toast(Toast.LENGTH_SHORT, "录音时间太短,重新录制");
					}else
						send2Svr(recPath, duration);
					return true;
				}else{
					int top = buttonRect.top;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (bWait && waitSecond > 0) {
				float moveY = event.getY();
				// Sliding more than 50 px up switches the dialog to its cancel view. Moving back
				// to within 20 px restores the normal view. Between those two distances the
				// previous state is kept.
				if (downY - moveY > 50) {
					moveState = true;
					Log.i(TAG, "ACTION_MOVE showVoiceDialog 1");
					showVoiceDialog(1);
				}
				if((downY - moveY<20)){
					moveState = false;
					Log.i(TAG, "ACTION_MOVE showVoiceDialog 0");
					showVoiceDialog(0);
				}
			}
			break;
		default:
			break;
		}

		// Every event except a send on release still reaches the normal view dispatch.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Built once by showVoiceDialog and reused for each update. stopRecord dismisses it and clears
	 * this reference.
	 */
	private  Dialog mRecordDialog;
	private  TextView mTvRecordDialogTxt;
	private  TextView mTvRecordDialogLeftTxt;
	private  ImageView mIvRecVolume;

	/**
	 * Stores the duration in recodeLastTime for the upload record and for a retry. With no network
	 * it only shows a toast. Otherwise it checks the file one second later and hands it to
	 * FileUploadService before finishing.
	 */
	private void send2Svr(final String recPath, final int duration) {
		final int tmp = duration;
		this.recodeLastTime = tmp;
		Log.i(TAG, "send2Svr " + recPath);

		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "当前网络不可用！");
		} else {
			weixinDialogInit("正在上传，请稍候...");
			// The file is inspected after a one-second delay, and the progress dialog is cancelled
			// before the size check.
			AQUtility.postDelayed(new Runnable() {

				@Override
				public void run() {

					File f = new File(recPath);
					long fileSize = f.length();

					WangLog.log(TeacherReviewActivity.class, "----send2Svr----fileSize=" + fileSize);
					weixinDialog.cancel();
					// A file under 1024 bytes is treated as a failed recording. RecordFileError is
					// handled in onEventMainThread, which calls cancelUpload.
					if (fileSize < 1024) {// 1K
						EventBus.getDefault().post(new RecordFileError(tmp, recPath));
					} else {
						String timestamp = String.valueOf(System.currentTimeMillis());
						// The id is the file name up to its first dot, so "/a/b/x_1.ext" gives
						// "x_1". The name must contain a dot for this substring to work.
						String filename = recPath.substring(recPath.lastIndexOf('/')+1);
						System.out.println("recPath=="+recPath+"    filename= "+filename+"   "+filename.substring(0, filename.indexOf(".")));
						// The upload continues in the service after this screen finishes. The
						// screen's own result carries only the local AudioCGXAnswerMsb added
						// below.
						MainApplication.getInstance().cgxMap.put(productId, 0);
						MainApplication instance = MainApplication.getInstance();
						Intent intent = new Intent(instance, FileUploadService.class);
						intent.putExtra("check_type", 1);
						CgxMsb obj = new CgxMsb(String.valueOf(filename.substring(0, filename.indexOf("."))), timestamp, recPath, "", recodeLastTime, productId,0);
						intent.putExtra("uploadFile", obj);
						MainApplication.getInstance().startService(intent);
						AudioCGXAnswerMsb audioCGXAnswer = new AudioCGXAnswerMsb(String.valueOf(filename.substring(0, filename.indexOf("."))),"",recodeLastTime,timestamp,0);
						if(audioCgxs==null){
							audioCgxs = new ArrayList<AudioCGXAnswerMsb>();
						}
						audioCgxs.add(audioCGXAnswer);
						StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_upload_ok");
						finishActivity();
					}

				}
			}, 1000);
			
			StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_upload");
			
		}

	}
	
	/**
	 * Set from the "content" extra in initDisplay.
	 */
	String content;
	BaseProtocol<UploadaudioResult> uploadaudioRequest = null;

	private int recodeLastTime = 0;
	/**
	 * Written by the amplitude thread and read by setDialogImage on the main thread.
	 */
	private double voiceValue = 0.0;
	/**
	 * True while the finger is slid up to cancel. It stops amplitude polling and the countdown's
	 * dialog refresh.
	 */
	private boolean moveState = false;
	
	
	/**
	 * Links an uploaded audio URL and its duration to productId and the current user id. A null
	 * result or a non-zero status offers a retry. On success with an audioid, the local recording
	 * is renamed to the cache path for that id and an AudioAnswerMsb is recorded before finishing.
	 */
	private void uploadaudio(final String audiourl, final int audio_duration) {
		uploadaudioRequest = DrabeRoApi.uploadaudioTest(audiourl,
				audio_duration + "", GlobalConstants.userid + "", productId);
		uploadaudioRequest
				.callback(new AjaxCallback<UploadaudioResult>() {
					@Override
					public void callback(final String url, final UploadaudioResult object,
							final AjaxStatus status) {
						String s = object!=null?object.toString():"object=null";
						WangLog.log(TestProtocol.class, s);

						uploadaudioRequest = null;
						
						if (object == null||object.status != 0) {
							showUploadTaskFailDialog();
							CommonUtil.toast(Toast.LENGTH_SHORT, "关联问题失败");
							return;
						}

						if (object.status != 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
							showUploadTaskFailDialog();

						} else {
							weixinDialog.cancel();
							MainApplication.getInstance().isRefreshMe = true;
							if (object != null && object.audioid != null) {
								File a = new File(recPath);
								// Moves the file rather than copying it, so recPath no longer
								// exists after this point.
								a.renameTo(new File(Commons.getCacheRecordPath(object.audioid)));
								File f = new File(Commons.getCacheRecordPath(object.audioid));
								WangLog.log(TeacherReviewActivity.class, "f.path=" + f.getPath()+"   length="+f.length());
								if(audios==null){
									audios = new ArrayList<AudioAnswerMsb>();
								}
								audios.add(new AudioAnswerMsb(object.audioid,audiourl,audio_duration ,String.valueOf(System.currentTimeMillis())));
								
								StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_upload_ok");
								finishActivity();
							}
						}
					}
				});
		uploadaudioRequest.execute(aq, -1L);
	}

	/**
	 * Flag 1 shows the cancel prompt. Any other value shows the volume icon and the seconds left,
	 * for example "剩余45秒" when waitSecond is 45.
	 */
	void showVoiceDialog(int flag) {
		if (isActivityVisible) {
			if (mRecordDialog == null) {
				mRecordDialog = new Dialog(TeacherReviewActivity.this,
						R.style.DialogStyle);
				mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mRecordDialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Window window = mRecordDialog.getWindow();
				android.view.WindowManager.LayoutParams lp = window
						.getAttributes();
				window.setGravity(Gravity.CENTER_HORIZONTAL);
				// Places the dialog 190 dp down, centred horizontally.
				lp.y = Commons.dip2px(this, 190.0F);
				window.setAttributes(lp);
				mRecordDialog.setContentView(R.layout.record_dialog);

				mIvRecVolume = (ImageView) mRecordDialog
						.findViewById(R.id.record_dialog_img);
				mTvRecordDialogTxt = (TextView) mRecordDialog
						.findViewById(R.id.record_dialog_txt);
				mTvRecordDialogLeftTxt = (TextView) mRecordDialog
						.findViewById(R.id.record_dialog_left_txt);
			}

			switch (flag) {
			case 1:
				mIvRecVolume.setImageResource(R.drawable.record_cancel);
				mTvRecordDialogTxt.setText("    松开手指    ");
				mTvRecordDialogLeftTxt.setVisibility(View.GONE);
				break;
			default:
				mIvRecVolume.setImageResource(R.drawable.record_volume_lvl0);
				mTvRecordDialogTxt.setText("    上滑取消    ");
				mTvRecordDialogLeftTxt.setVisibility(View.VISIBLE);
				mTvRecordDialogLeftTxt.setText("剩余" + waitSecond + "秒");
				break;
			}

			mTvRecordDialogLeftTxt.setTextSize(14);
			mTvRecordDialogLeftTxt.setTextColor(0xFFFF6BB8);
			mTvRecordDialogTxt.setTextSize(14);

			mRecordDialog.show();
		}
	}
	
	private Thread mRecordThread;
	
	/**
	 * Polls the recorder amplitude every 150 ms while bWait is true. Each reading is passed to the
	 * main thread through mMsgHander.
	 */
	private final Runnable recordThread = new Runnable() {
		
		 public void run() {


            // 录音期间定时读取音频振幅值
            while (bWait) {

                try {
					Thread.sleep(150);
					if(!moveState){
	                    voiceValue = GaussRecorder.getInstance().getAmplitude();
	                    mMsgHander.sendEmptyMessage(MSG_HANDLER_RECORD_AMPLITUDE);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

            }

        }

    };
    
    
	/**
	 * Each recording starts a new thread, which ends once bWait is cleared.
	 */
	void recordTimethread() {
		mRecordThread = new Thread(recordThread);
		mRecordThread.start();
	}

	/**
	 * Message codes used by mMsgHander: 101 carries an amplitude update, and 100 carries an
	 * uploaded audio URL in obj.
	 */
	public static final int MSG_HANDLER_RECORD_AMPLITUDE = 101;
	public static final int MSG_HANDLER_UPLOADED_AUDIO = 100;

	// 根据录音振幅切换音量图标
	void setDialogImage() {

		// For example, 1500 shows level 2. A value of exactly 300, 1000, 2500 or 5000 matches no
		// branch and keeps the previous icon.
		if (voiceValue < 300.0) {
			mIvRecVolume.setImageResource(R.drawable.record_volume_lvl0);
		} else if (voiceValue > 300.0 && voiceValue < 1000.0) {
			mIvRecVolume.setImageResource(R.drawable.record_volume_lvl1);
		} else if (voiceValue > 1000.0 && voiceValue < 2500.0) {
			mIvRecVolume.setImageResource(R.drawable.record_volume_lvl2);
		} else if (voiceValue > 2500.0 && voiceValue < 5000.0) {
			mIvRecVolume.setImageResource(R.drawable.record_volume_lvl3);
		} else if (voiceValue > 5000.0) {
			mIvRecVolume.setImageResource(R.drawable.record_volume_lvl4);
		}
	}
	
	/**
	 * Created with the activity, so messages sent to it from the amplitude thread are handled on
	 * the main thread.
	 */
	public Handler mMsgHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A non-empty URL is stored and linked through uploadaudio with the last recording's
			// duration. An empty or null URL offers a retry.
			case MSG_HANDLER_UPLOADED_AUDIO://录音上传成功
				String url = (String)msg.obj;
				//上传成功显示
				if(url!=null&&!"".equals(url)){
					voiceurl = url;
					uploadaudio(voiceurl,recodeLastTime);
				}else{//上传出错
					StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_upload_error");
					showUploadTaskFailDialog();
				}
				
				break;
			case MSG_HANDLER_RECORD_AMPLITUDE:

				setDialogImage();

				break;
			default:
				break;
			}

		}

	};
	
	public String voiceurl = null;
	/**
	 * Set by both cancel paths and reset by startRecord.
	 */
	private boolean isUploadAudioTermination = false;// 判断是否结束任务

	/**
	 * Each accepted result fills its answer list and finishes, except the collection result, which
	 * first goes through answerCollectApi. Any result with another code, a failure code or no data
	 * goes to the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == CLASS_REQ && resultCode == RESULT_OK && data != null) {
			ClassTempMsb temp = (ClassTempMsb) data
					.getSerializableExtra("answer");
			for (CourseMsb c : temp.courses) {
				System.out.println("course " + c);
			}
			// Arrays.asList gives a fixed-size list backed by the received courses array.
			classes = Arrays.asList(temp.courses);
			this.finishActivity();
		}else if (requestCode == DETAIL_REQ_ANSWER_SELECT_COLLECTION
				&& resultCode == RESULT_OK && data != null) {
			if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
				addSelectLayout.setVisibility(View.GONE);
			}
			Collect collect = (Collect) data
					.getSerializableExtra("collect");
			if (collect!=null) {
				answerCollectApi(collect);
			}
		}else if ((requestCode == DETAIL_REQ_ANSWER_SELECT_WORK
				|| requestCode == DETAIL_REQ_ANSWER_SELECT_VEDIO)
				&& resultCode == RESULT_OK && data != null) {
			if(addSelectLayout!=null&&addSelectLayout.getVisibility()==View.VISIBLE){
				addSelectLayout.setVisibility(View.GONE);
			}
			// Work and recording selections replace works with the list carried in the "answer"
			// extra.
			works = (ArrayList<WorkAnswerMsb>) data.getSerializableExtra("answer");
			finishActivity();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Confirms stopping an upload. Yes marks the upload as terminated, closes the progress dialog
	 * and cancels a running link request; No does nothing.
	 */
	public void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "你是否终止此次上传";
		String left = "是";
		DialogInterface.OnClickListener onLeftClick = new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				isUploadAudioTermination = true;
				weixinDialog.cancel();
				if(uploadaudioRequest!=null)
						uploadaudioRequest.cancelRequest();
				StatUtil.onEvent(TeacherReviewActivity.this, "topic_voice_upload_cancel");
			}
		};
		DialogInterface.OnClickListener onRightClick = new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {

			}
		};

		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(left, onLeftClick);
		builder.setNegativeButton("否", onRightClick);
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	/**
	 * Same as the Yes branch of showDialog, without asking and without the analytics event.
	 */
	private void cancelUpload(){
		isUploadAudioTermination = true;
		weixinDialog.cancel();
		if(uploadaudioRequest!=null)
				uploadaudioRequest.cancelRequest();
	}
	
	/**
	 * Skipped once the activity is finishing. Yes resends the last file with the stored duration
	 * through send2Svr, so the size check and the service hand-off run again.
	 */
	public void showUploadTaskFailDialog() {
		if (this == null || isFinishing()){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "是否重新上传?";
		DialogInterface.OnClickListener onLeftClick = new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				weixinDialog.cancel();
				dialog.dismiss();
				send2Svr(recPath, recodeLastTime);
			}
		};
		DialogInterface.OnClickListener onRightClick = new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				weixinDialog.cancel();
				dialog.dismiss();
			}
		};

		builder.setTitle("上传失败");
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("是", onLeftClick);
		builder.setNegativeButton("否", onRightClick);
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	
	BaseProtocol<BaseResult> answerCollectRequest;
	
	/**
	 * 将选中的收藏关联为回答
	 */
	public void answerCollectApi(final Collect collect) {
		// Links a chosen collection item to productId. Errors are handled as in answerApi. On
		// success, collects is replaced by a single-item list, so only the latest selection goes
		// into the result. The item's _item field must be non-null.
		weixinDialogInit("正在上传中");
		answerCollectRequest = MeiShuBabyApi.answecollect(productId, collect._id);
		answerCollectRequest.callback(new AjaxCallback<BaseResult>(){
			@Override
			public void callback(final String url, final BaseResult object, final AjaxStatus status) {
				weixinDialog.cancel();
				if (this == null || object == null) {
					weixinDialog.cancel();
					if(!SystemInfoUtil.isNetworkAvailable()){
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					return;
				}
				if (object.status != 0) {
					if (object.msg!=null&&!object.msg.equals("")) {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					}
				}else{
					
					CollectMsb collectMsb = new CollectMsb(String.valueOf(collect._id)
							, String.valueOf(System.currentTimeMillis()), collect.title
							, collect._item.small,collect._item.big,collect.type,
							collect.shareType,collect._item.imgwidth,collect._item.imgheight,String.valueOf(collect.userid),collect.url);
					collects = new ArrayList<CollectMsb>();
					collects.add(collectMsb);
					finishActivity();
				}
			}
		});
		answerCollectRequest.execute(aq, -1L);
	}
	
	/**
	 * EventBus 2 delivers these events on the main thread because of the onEventMainThread method
	 * name. Both recording failures stop the recording and reset the talk button.
	 */
	public void onEventMainThread(RecordFailEvent event) {
		CommonUtil.toast(Toast.LENGTH_LONG, "录制失败！检查录音权限是否受限！");
		stopRecord();
	}

	public void onEventMainThread(NoPermissionEvent event) {
		CommonUtil.toast(Toast.LENGTH_LONG, "请检查录音权限是否受限！");
		stopRecord();
	}

	/**
	 * A recording that was too small cancels the pending upload instead of retrying.
	 */
	public void onEventMainThread(RecordFileError event) {
		CommonUtil.toast(Toast.LENGTH_LONG, "录制文件错误，请重新录制！");
		cancelUpload();
	}
	
	/**
	 * Decides which send path the send button uses.
	 */
	public int chattingBarAPIType() {
		return API_TYPE_ANSWER_TEXT;
	}
	
	
	private ShareFavUpdatePopupWindow mPopupWindow;
	
	/**
	 * Passed to initHander in initDisplay, so leaving from the header also returns a result.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
	
	
	/**
	 * Shows a share and favorite popup under the menu icon. Only the favorite item sends a
	 * request, and every click dismisses the popup.
	 */
	public View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow = new ShareFavUpdatePopupWindow(TeacherReviewActivity.this, new String[] { "分享", "收藏" },
					new int[] { R.drawable.icon_pop_share, R.drawable.icon_pop_fav }, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					case R.id.pop_fav:
						StatUtil.onEvent(TeacherReviewActivity.this, "1_3_add_favorite");
						// Saves productId and imgurl as a favorite. The outcome is reported only
						// by a toast.
						collectRequest = DrabeRoVison2Api.collect("1", "6", productId, imgurl);
						collectRequest.callback(new AjaxCallback<BaseResult>() {
							@Override
							public void callback(final String url, final BaseResult object,
									final AjaxStatus status) {
								if (this == null)
									return;
								if (object == null || object.status != 0) {
									CommonUtil.toast(Toast.LENGTH_SHORT, "收藏失败 "+(object == null ? "" : object.msg));
								} else {
									CommonUtil.toast(Toast.LENGTH_SHORT, "收藏成功 " );
								}
							}
						});
						collectRequest.execute(aq, -1L);
						break;
					}
					mPopupWindow.dismiss();
				}
			});

			mPopupWindow.showAsDropDown(v.findViewById(R.id.iv_menu));
		}
	};
	
}
