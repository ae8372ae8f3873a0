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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.galranex.recorder.GaussRecorder;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.me.CollectionListActivity;
import com.drabero.client.adapter.AnswerNewAdapter;
import com.drabero.client.adapter.NinePicAdapter_Answer;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.bean.serverRetObj.ClassTempMsb;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.bean.serverRetObj.CommentContent;
import com.drabero.client.bean.serverRetObj.CommentsMsb;
import com.drabero.client.bean.serverRetObj.CourseMsb;
import com.drabero.client.bean.serverRetObj.CreateCommentResult;
import com.drabero.client.bean.serverRetObj.DeletePostResult;
import com.drabero.client.bean.serverRetObj.EvaluateResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.UserMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.AudioCGXAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.City;
import com.drabero.client.bean.serverRetObj.v2.ReaskMsb;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.bean.serverRetObj.v2.TextAnswerMsb;
import com.drabero.client.bean.serverRetObj.v2.TypeAnswer;
import com.drabero.client.bean.serverRetObj.v3.CollectMsb;
import com.drabero.client.bean.serverRetObj.v3.PaintDetailResult;
import com.drabero.client.bean.serverRetObj.v3.TeacherAnswer;
import com.drabero.client.bean.serverRetObj.v3.WorkAnswerMsb;
import com.drabero.client.db.CGXDB;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.emoji.Expressions;
import com.drabero.client.event.AudioPlayStopEvent;
import com.drabero.client.event.CgxFailEvent;
import com.drabero.client.event.CgxOkEvent;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.event.NoPermissionEvent;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.service.FileUploadService;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.ServiceConfigManager;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TagUtil;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.view.PromptDialog;
import com.drabero.client.widget.ActionSheetDialog;
import com.drabero.client.widget.EvaluatePopupWindow;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.SheetDialogUtil;
import com.drabero.client.widget.UserClickListener;
import com.drabero.client.widget.WinxinEditText;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.norvelin.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerNewActivity extends BaseActivity implements NetNotView.GetDataListener, IwaaApi.TransformCallback {
    private static final String TAG = TagUtil.getTag(AnswerNewActivity.class);
    /**
     * Holds the request most recently started by sendAnswer, whether a text answer, a follow-up or
     * a favourite.
     */
    BaseProtocol<BaseResult> answerRequest;
    private BaseProtocol<BaseResult> retweetRequst;

    /**
     * Path of the recording in progress; startRecord sets it, and send2Svr reads it when the
     * countdown ends or the button is released, as does the retry in the upload-failure dialog.
     */
    String recPath;
    /**
     * Time of the last press on the hold-to-talk area. The delayed start in dispatchTouchEvent
     * records only if this is still non-zero 500 ms later; ACTION_UP and the end of the countdown
     * reset it to 0.
     */
    long clickTime;
    /**
     * Current countdown runnable. Each tick reschedules itself only while it is still the one
     * stored here, so a runnable left over from an earlier startWait stops on its next tick.
     */
    Runnable waitRun;
    /**
     * Seconds left of WAITTIME while recording; the recorded length is WAITTIME minus this, e.g.
     * 60 - 52 = 8 seconds.
     */
    int waitSecond;
    int idx;
    /**
     * True while a recording countdown runs. stopRecord and onStop clear it, which ends the
     * amplitude polling loop and stops the countdown from rescheduling.
     */
    boolean bWait = false;
    private Dialog mRecordDialog;
    private PullToRefreshListView mPtrListView;
    private AnswerNewAdapter mAnswerAdapter;

    /**
     * Kept in step with onResume and onPause so that showVoiceDialog shows nothing while the
     * activity is in the background.
     */
    boolean isActivityVisible = false;
    private String imgurl = "";

    /**
     * Id of the post shown, read from the "questid" intent extra; the requests, the draft key and
     * the recording path all use it.
     */
    String questid;
    /**
     * Model of the loaded post. Local actions edit it in place and then call handlingAnswerDate,
     * so it must hold a server result before any of them run.
     */
    public PaintDetailResult resultAnswer;

    private BaseProtocol<PaintDetailResult> request;
    private String shareImgUrl;
    private static final int PAGE_NUM = 10;

    /**
     * Set from the "isPush" extra; on close it decides whether StartupActivity must be launched
     * because no MainActivity exists.
     */
    private boolean isPush;
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
    private View headerView;
    private AQuery aq;
    private LoadingDialog loadingDialog;
    private NetNotView netNotView;
    private LayoutInflater inflater;

    /**
     * Static, so it is shared by every instance of this screen; onCreate and initData reset it to
     * empty.
     */
    public static String timestampTemp = "";
    /**
     * Static; setRequestCommentTimestamp stores the last_modified_time of the last comment of a
     * list here.
     */
    public static String timestampTempComment = "";
    private ImageOptions paintIconOptions;
    private ImageOptions studentIconOptions;
    private LinearLayout zanAllLayout;

    private Button mBtnSend;//发送btn
    private ImageButton keyboardBtn;//用于切换键盘图标
    private ImageButton voiceBtn;//用于切换声音图标
    private ImageButton addSelectBtn;
    private LinearLayout addSelectLayout;
    private ViewPager viewPager;//表情
    private LinearLayout page_select;
    private ImageView page0;
    private ImageView page1;

    public WinxinEditText mEditTextContent;// 消息编辑框
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;
    private TextView mReviewButton;
    private RelativeLayout chatBarLayout;
    private TextView mTvRecordDialogTxt;
    private TextView mTvRecordDialogLeftTxt;
    private ImageView mIvRecVolume;
    /**
     * Draft text restored from preferences in onCreate when the saved questid matches this post;
     * chattingBarShow puts it into the edit box once.
     */
    public String mSaveContent;
    public int mSaveCurrentTab;
    public String mSaveQuestid;
    /**
     * Static text put back into the edit box when the DETAIL_REQ_ANSWER request returns RESULT_OK,
     * then cleared; onCreate and onDestroy also clear it.
     */
    public static String mSaveTeacherReview;
    public String mSaveTeacherid = "";
    /**
     * Guards the draft restore in chattingBarShow, so the chattingBarShow call after each load
     * does not put the draft back again.
     */
    public boolean isSaveUsed = false;
    private LinearLayout myWorkView;
    private LinearLayout myVedioView;
    private LinearLayout myCollectionView;
    private boolean isSupported = false;
    /**
     * Adapter position of the first student comment, equal to the number of teacher answers placed
     * ahead of it; it stays -1 until a load returns comments.
     */
    public int commentIndex = -1;
    public int supportIndex = -1;
    /**
     * Set when the post's author has type 2. It removes the voice button and the answer path, so
     * the bar only sends comments.
     */
    public boolean isTeacherPaint = false;//老师自己的原图
    /**
     * Author of the post as last drawn by drawHeaderView; the header's icon and name click
     * listeners open this user.
     */
    public UserMsb author;
    /**
     * While true, onStop leaves audio playback running; onStop resets it to false each time.
     */
    private boolean lookPaint = false;

    public String shareContent = "";
    public String authNick;
    /**
     * From the SHOWINPUT extra. When it is set, the first showData focuses the edit box and opens
     * the keyboard, and showInput clears it so later reloads do not.
     */
    private boolean showInput = false;
    private boolean themejump = true;
    private String supporNames;
    private LayoutInflater mInflater;
    private Thread mRecordThread;
    private List<String> supporNameList;
    private int supportWidth;
    private MultipleItemPopupWindow morePopupWindow;
    /**
     * True when the post's author id equals the logged-in user id, ignoring case. It selects the
     * follow-up path in chattingBarAPIType and the close-discussion and delete menu items.
     */
    private boolean isSelfPaint;
    private BaseProtocol<DeletePostResult> closeReplyRequest;
    private BaseProtocol<DeletePostResult> openReplyRequest;
    BaseProtocol<CreateCommentResult> commentCreateRequest;
    private BaseProtocol<SupportMsb> supportRequest;
    private String evaluateTeacherid;
    /**
     * Time in milliseconds of the last accepted comment, 0 when there is none yet. The send button
     * rejects a second comment within 5 seconds of it.
     */
    private long pinglunTime;
    private boolean isAccepted;
    AudioAnswerMsb audioAnswer;
    AudioCGXAnswerMsb audioCGXAnswer;
    public String voiceurl = null;
    public Map<String, Boolean> followMap = new HashMap<>();

    /**
     * Request kinds that chattingBarAPIType returns and the send button switches on; a return of 0
     * sends nothing.
     */
    public static final int API_TYPE_ANSWER_TEXT = 1;
    public static final int API_TYPE_REASK = 2;
    public static final int API_TYPE_COMMENT = 3;
    List<CourseMsb> classes;
    List<WorkAnswerMsb> works;
    List<CollectMsb> collects;

    public static final String THEMEJUMP = "themejump";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; the work and video
     * codes build the same kind of merged entry.
     */
    public static final int DETAIL_REQ_ANSWER = 1000;
    public static final int DETAIL_REQ_ANSWER_SELECT_CLASS = 1001;
    public static final int DETAIL_REQ_ANSWER_SELECT_WORK = 1002;
    public static final int DETAIL_REQ_ANSWER_SELECT_VEDIO = 1003;
    public static final int DETAIL_REQ_ANSWER_SELECT_COLLECTION = 1005;
    public static final int DETAIL_REQ_ANSWE_ALL_COMMENT = 1004;

    public static final String SHOWINPUT = "showinput";

    /**
     * Reads the intent extras and any saved draft before building views. initDisplay must run
     * before initData, because the load callback uses the list, loading dialog and NetNotView that
     * initDisplay looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.answer_new_layout);
        timestampTemp = "";
        mSaveTeacherReview = null;
        aq = new AQuery(this);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events only during this screen's lifetime.
        EventBus.getDefault().register(this);
        questid = getIntent().getStringExtra("questid");
        inflater = LayoutInflater.from(this);
        System.out.println("questid===" + questid);
        isPush = getIntent().getBooleanExtra("isPush", false);
        showInput = getIntent().getBooleanExtra(AnswerNewActivity.SHOWINPUT, false);
        themejump = getIntent().getBooleanExtra(AnswerNewActivity.THEMEJUMP, true);
        // Reads the draft saved by onDestroy. It is used only if the saved questid equals this
        // post's id, so a draft typed on another post stays out of this edit box.
        mSaveQuestid = SharedPreferencesUtil.getString("runtime", "answerSaveQuestid", "");
        if (mSaveQuestid != null && !"".equals(mSaveQuestid) && questid.equals(mSaveQuestid)) {
            mSaveContent = SharedPreferencesUtil.getString("runtime", "answerSaveContent", "");
            mSaveTeacherid = SharedPreferencesUtil.getString("runtime", "answerSaveTeacherid", "");
        }
        initDisplay();
        initData(false);
    }

    /**
     * Leaving the screen stops playback when the recorder reports status 2, unless lookPaint is
     * set. Clearing bWait ends both the countdown and the amplitude thread.
     */
    @Override
    protected void onStop() {
        if (!lookPaint) {
            if (GaussRecorder.getInstance().getStatus() == 2) {
                GaussRecorder.getInstance().stopPlay();
            }
        }
        bWait = false;
        lookPaint = false;
        super.onStop();

    }

    private void initDisplay() {
        ServiceConfigManager cm = ServiceConfigManager.getInstanse(this);
        // The first time this screen opens for usertype 2, a prompt dialog is shown; the config
        // manager decides what counts as the first launch.
        if (GlobalConstants.usertype == 2 && cm.isFirstLaunchAnswerActivity()) {
            PromptDialog mDialog = new PromptDialog(this, "亲~为了功能的【正常使用】，记得【允许】美术宝访问您的语音等设备哦~");
            mDialog.show();
        }

        paintIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.img_bg, false);
        paintIconOptions.animation = R.anim.activity_in_default;
        studentIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);
        studentIconOptions.animation = R.anim.activity_in_default;

        // The header is added before setAdapter, since older Android versions reject addHeaderView
        // once a ListView has an adapter.
        mPtrListView = (PullToRefreshListView) aq.id(R.id.detail_listview).getView();
        ListView lv = mPtrListView.getRefreshableView();
        headerView = aq.inflate(null, R.layout.answer_header, null);
        headerView.setVisibility(View.VISIBLE);
        lv.addHeaderView(headerView);
        mAnswerAdapter = new AnswerNewAdapter(this, lv, questid);

        lv.setAdapter(mAnswerAdapter);
        // Title bar wiring: the back action uses cancelListener and the right-hand menu icon uses
        // shareListener.
        initHander(true, true, "", 0, cancelListener, "帖子详情", 0, null, "分享", R.drawable.icon_pop_menu, shareListener);
        headerView.setClickable(false);
        loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
        // Kept hidden here; initData shows it for non-refresh loads and its callback cancels it.
        loadingDialog.cancel();
        netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
        netNotView.setGetDataListener(this);
        // initChattingBar must run first, because initEmojiViewPager sets its adapter on the
        // viewPager that initChattingBar looks up.
        initChattingBar();
        initEmojiViewPager();

        // Pull-to-refresh reloads with isRefresh true, so no loading dialog covers the list while
        // the pull indicator is shown.
        mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                StatUtil.onEvent(AnswerNewActivity.this, "topic_donw_load");
                initData(true);
            }
        });
    }

    private void initChattingBar() {
        // mReviewButton is the hold-to-talk area; dispatchTouchEvent handles presses on it, not a
        // click listener.
        mReviewButton = aq.id(R.id.teacher_review_button).getTextView();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        page_select = (LinearLayout) findViewById(R.id.page_select);
        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(chattingBarlListener);
        voiceBtn = (ImageButton) findViewById(R.id.chatting_voice_btn);
        voiceBtn.setOnClickListener(chattingBarlListener);
        keyboardBtn = (ImageButton) findViewById(R.id.chatting_keyboard_btn);
        keyboardBtn.setOnClickListener(chattingBarlListener);
        addSelectBtn = (ImageButton) findViewById(R.id.chatting_add_btn);
        mEditTextContent = (WinxinEditText) findViewById(R.id.et_sendmessage);
        addSelectBtn.setOnClickListener(addSelectListener);
        addSelectLayout = (LinearLayout) findViewById(R.id.add_select_layout);
        // A click listener makes the attach panel consume its taps, so they are not passed to the
        // views behind it.
        addSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        myWorkView = (LinearLayout) findViewById(R.id.my_work_layout);
        myVedioView = (LinearLayout) findViewById(R.id.my_vedio_layout);
        myCollectionView = (LinearLayout) findViewById(R.id.my_collection_layout);
        myWorkView.setOnClickListener(addSelectListener);
        myVedioView.setOnClickListener(addSelectListener);
        myCollectionView.setOnClickListener(addSelectListener);

        // Called when the emoji icon in the edit box is tapped. The return value tells
        // WinxinEditText whether the emoji pager is now open; opening it hides the keyboard and
        // the attach panel first.
        mEditTextContent.setBiaoqingListener(new WinxinEditText.BiaoqingListener() {
            @Override
            public boolean biaoqingClick() {
                addSelectLayout.setVisibility(View.GONE);
                boolean showEmotionBar;
                if (viewPager.getVisibility() == View.VISIBLE) {
                    showEmotionBar = false;
                    viewPager.setVisibility(View.GONE);
                    page_select.setVisibility(View.GONE);
                } else {
                    hideInputMode();
                    showEmotionBar = true;
                    viewPager.setVisibility(View.VISIBLE);
                    page_select.setVisibility(View.VISIBLE);
                }
                return showEmotionBar;
            }

            @Override
            public void canleBiaoqing() {
                viewPager.setVisibility(View.GONE);
                page_select.setVisibility(View.GONE);
                addSelectLayout.setVisibility(View.GONE);
            }
        });
        chatBarLayout = (RelativeLayout) findViewById(R.id.teacher_review_bottom_layout);
        // For usertype 2 on a post whose author is not type 2, the send button replaces the add
        // button while the box holds text, and the add button returns when the box is empty.
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (GlobalConstants.usertype == 2 && !isTeacherPaint) {
                    if (s.length() > 0) {
                        mBtnSend.setVisibility(View.VISIBLE);
                        addSelectBtn.setVisibility(View.GONE);
                    } else {
                        mBtnSend.setVisibility(View.GONE);
                        addSelectBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // First layout, before any data; initData's callback calls chattingBarShow again once
        // isTeacherPaint is known.
        chattingBarShow();
    }

    /**
     * Picks the bar layout from login state and user type. Logged-out users, usertype 1 and posts
     * by type-2 authors get text input only, while usertype 2 gets the full bar and, once, the
     * saved draft.
     */
    public void chattingBarShow() {
        System.out.println("----chattingBarShow()-----isTeacherPaint=" + isTeacherPaint);
        if (GlobalConstants.userid == null || GlobalConstants.userid.equals("")) {
            chattingBarShowEditText(false, null);
        } else {
            if (GlobalConstants.usertype == 1 || isTeacherPaint) {
                chattingBarShowEditText(false, null);
                mEditTextContent.setHint("评论");
            } else if (GlobalConstants.usertype == 2) {
                chatBarLayout.setVisibility(View.VISIBLE);
                // The draft is restored once per activity: isSaveUsed blocks later calls and
                // removeSave deletes it from preferences. The pattern matches emoji names f000 to
                // f099 and f100 to f107, which ExpressionUtil turns back into image spans.
                if (mSaveContent != null && !mSaveContent.equals("") && mSaveCurrentTab == 0 && !isSaveUsed) {
                    chattingBarShowEditText(false, null);
                    try {
                        SpannableString spannableString = ExpressionUtil.getExpressionString(this, mSaveContent + "", "f0[0-9]{2}|f10[0-7]", true);
                        mEditTextContent.setText(spannableString);
                        mEditTextContent.setSelection(spannableString.length() - 1);
                        removeSave();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isSaveUsed = true;
                }
            }
        }
    }

    /**
     * Text-only layout for usertype 2: the send button is active, the voice, keyboard and add
     * buttons are hidden, and the box is emptied.
     */
    public void chattingBarShowTeacherComment() {
        if (GlobalConstants.usertype == 2) {
            chatBarLayout.setVisibility(View.VISIBLE);
            mReviewButton.setVisibility(View.GONE);
            mEditTextContent.setVisibility(View.VISIBLE);
            mEditTextContent.setText("");
            mBtnSend.setVisibility(View.VISIBLE);
            addSelectBtn.setVisibility(View.GONE);
            keyboardBtn.setVisibility(View.GONE);
            voiceBtn.setVisibility(View.GONE);
            voiceBtn.setClickable(false);
            addSelectBtn.setClickable(false);
            mBtnSend.setClickable(true);
        }
    }

    /**
     * Decides what the send button posts. A post by a type-2 author always gets a comment. On the
     * user's own post, no string tag or a tag starting with "comment" gives a comment, and any
     * other string tag is a teacher id for a follow-up. Otherwise usertype 1 comments, and
     * usertype 2 answers with no tag, comments with a "comment" tag and gets 0 for another tag.
     * For example, the own post with tag "t42" returns API_TYPE_REASK; any other usertype returns
     * 0.
     */
    public int chattingBarAPIType() {
        if (isTeacherPaint) {
            return API_TYPE_COMMENT;
        } else if (isSelfPaint) {
            if (mEditTextContent.getTag() == null || !(mEditTextContent.getTag() instanceof String) || ((String) mEditTextContent.getTag()).startsWith("comment")) {
                return API_TYPE_COMMENT;
            } else {
                return API_TYPE_REASK;
            }
        } else {
            if (GlobalConstants.usertype == 1) {
                return API_TYPE_COMMENT;
            } else if (GlobalConstants.usertype == 2) {
                if (mEditTextContent.getTag() == null || !(mEditTextContent.getTag() instanceof String)) {
                    return API_TYPE_ANSWER_TEXT;
                } else if (((String) mEditTextContent.getTag()).startsWith("comment")) {
                    return API_TYPE_COMMENT;
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Text-input layout: the edit box and send button are shown and the add and keyboard buttons
     * hidden. The voice toggle stays available only for usertype 2 on posts whose author is not
     * type 2.
     */
    public void chattingBarShowEditText(boolean isReask, String teacherId) {
        System.out.println("-----chattingBarShowEditText--------");
        chatBarLayout.setVisibility(View.VISIBLE);
        mReviewButton.setVisibility(View.GONE);
        mEditTextContent.setVisibility(View.VISIBLE);
        mBtnSend.setVisibility(View.VISIBLE);
        addSelectBtn.setVisibility(View.GONE);
        keyboardBtn.setVisibility(View.GONE);

        if (GlobalConstants.usertype == 2 && !isTeacherPaint) {
            voiceBtn.setVisibility(View.VISIBLE);
            voiceBtn.setClickable(true);
        } else {
            voiceBtn.setVisibility(View.GONE);
            voiceBtn.setClickable(false);
        }
        mBtnSend.setClickable(true);
        addSelectBtn.setClickable(false);
        keyboardBtn.setClickable(false);
    }

    /**
     * Voice layout: the hold-to-talk area, keyboard toggle and add button are shown, and the edit
     * box is hidden and emptied. Send stays hidden until text is typed again.
     */
    public void chattingBarShowAudio() {
        System.out.println("-----chattingBarShowAudio--------");
        chatBarLayout.setVisibility(View.VISIBLE);
        keyboardBtn.setVisibility(View.VISIBLE);
        mReviewButton.setVisibility(View.VISIBLE);
        addSelectBtn.setVisibility(View.VISIBLE);
        mEditTextContent.setText("");
        mEditTextContent.setVisibility(View.GONE);
        mBtnSend.setVisibility(View.GONE);
        voiceBtn.setClickable(true);
        addSelectBtn.setClickable(true);
        mBtnSend.setClickable(true);
    }

    /**
     * Handles the send, switch-to-voice and switch-to-keyboard taps in the bottom bar.
     */
    public View.OnClickListener chattingBarlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_send:// 发送消息
                    // Logged-out users are taken to the login screen instead of sending.
                    if (TextUtils.isEmpty(GlobalConstants.userid)) {
                        Intent intent = new Intent(AnswerNewActivity.this, SUserLoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
                    } else {
                        String content = mEditTextContent.getText().toString().trim();
                        // Image spans are turned back into their emoji names before sending, so
                        // the server receives plain text. The length test after it rejects input
                        // that is empty once trimmed.
                        content = ExpressionUtil.getExpressionStringToEmojiName(AnswerNewActivity.this, content, "f0[0-9]{2}|f10[0-7]");
                        if (content.length() > 0) {
                            if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                                addSelectLayout.setVisibility(View.GONE);
                            }
                            mEditTextContent.canleFaceFocus();
                            {
                                // The keyboard is hidden half a second later, after the emoji
                                // focus is cleared above, not at once.
                                mEditTextContent.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideInputMode();
                                    }
                                }, 500);
                            }
                            if (viewPager.getVisibility() == View.VISIBLE) {
                                viewPager.setVisibility(View.GONE);
                                page_select.setVisibility(View.GONE);
                            }
                            // Type 0 sends nothing; the panels and keyboard are still closed.
                            switch (chattingBarAPIType()) {
                                // Both kinds go through answerApi, which calls
                                // DrabeRoVison2Api.reask with the tag as the teacher id for
                                // API_TYPE_REASK and DrabeRoVison2Api.answer otherwise.
                                case API_TYPE_ANSWER_TEXT:
                                case API_TYPE_REASK:
                                    answerApi(chattingBarAPIType(), content);
                                    break;
                                case API_TYPE_COMMENT:
                                    // Comments are refused while the post's discussion is closed;
                                    // closeReply and openReply keep isclosereply current after a
                                    // change made here.
                                    if (firstPageMsb != null && firstPageMsb.paint != null && firstPageMsb.paint.isclosereply) {
                                        Toast.makeText(AnswerNewActivity.this, "讨论区已关闭", Toast.LENGTH_LONG).show();
                                    } else {
                                        // Rejects a comment sent less than 5 whole seconds after
                                        // the last accepted one. For example, pinglunTime 10000
                                        // and now 13400 give 3400 ms, which is 3 seconds, so the
                                        // toast shows and nothing is sent.
                                        if (pinglunTime != 0) {
                                            long tempTime = System.currentTimeMillis();
                                            int gg = (int) (tempTime - pinglunTime);
                                            int g = gg / 1000;
                                            if (g < 5) {
                                                Toast.makeText(AnswerNewActivity.this, "5秒内不能评论两次", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        commentCreateApi(content);
                                    }
                                    break;
                            }

                        } else {
                            Toast.makeText(AnswerNewActivity.this, "不能发送空消息", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.chatting_voice_btn:
                    System.out.println("chattingBarlListener  -chatting_voice_btn---");
                    // Switching to voice hides the edit box and the emoji pager and closes the
                    // attach panel; the typed text stays in the hidden box.
                    voiceBtn.setVisibility(View.GONE);
                    keyboardBtn.setVisibility(View.VISIBLE);
                    mReviewButton.setVisibility(View.VISIBLE);
                    mEditTextContent.setVisibility(View.GONE);
                    hideBiaoqing();
                    if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                        addSelectLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.chatting_keyboard_btn:
                    System.out.println("chattingBarlListener  -chatting_keyboard_btn---");
                    // Back to typing: the tag is cleared, so the next send is a plain answer or
                    // comment, not a reply or follow-up.
                    hideInputMode();
                    voiceBtn.setVisibility(View.VISIBLE);
                    keyboardBtn.setVisibility(View.GONE);
                    mReviewButton.setVisibility(View.GONE);
                    mEditTextContent.setVisibility(View.VISIBLE);
                    mEditTextContent.setTag(null);
                    mEditTextContent.setHint("");
                    if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                        addSelectLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }
        }
    };


    public AdapterView.OnItemClickListener emojiOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Each grid is tagged in initEmojiViewPager, and the tag selects which image and name
            // arrays the position indexes.
            if (parent.getTag() != null && (parent.getTag() instanceof String)) {
                String gridViewTag = (String) parent.getTag();
                if (gridViewTag.equals("gView1")) {
                    handlerEmojiOnItemClick(position, Expressions.expressionImgs, Expressions.expressionImgNames);
                } else if (gridViewTag.equals("gView2")) {
                    handlerEmojiOnItemClick(position, Expressions.expressionImgs1, Expressions.expressionImgNames1);
                }
            }
        }
    };


    public View.OnClickListener recommentCourseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    public View.OnClickListener addSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The add button toggles the attach panel, closing the emoji pager and the
                // keyboard first so only one panel is open.
                case R.id.chatting_add_btn:// 点击添加按钮，把作品展开
                    System.out.println("addSelectListener -----chatting_add_btn");
                    hideBiaoqing();
                    hideInputMode();
                    StatUtil.onEvent(AnswerNewActivity.this, "1_3_answer_add_content");
                    if (addSelectLayout.getVisibility() == View.VISIBLE) {
                        addSelectLayout.setVisibility(View.GONE);
                        aq.id(R.id.detail_listview).getView().postInvalidate();
                    } else {
                        addSelectLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Opens the favourites list; the picked Collect returns through onActivityResult
                // under DETAIL_REQ_ANSWER_SELECT_COLLECTION and is sent by answerCollectApi.
                case R.id.my_collection_layout:
                    StatUtil.onEvent(AnswerNewActivity.this, "1_3_answer_add_pic");
                    Intent intent1 = new Intent(AnswerNewActivity.this, CollectionListActivity.class);
                    startActivityForResult(intent1, DETAIL_REQ_ANSWER_SELECT_COLLECTION);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Loads page 1 of the post. isRefresh true means the pull indicator is already showing, so the
     * loading dialog is skipped; either way the callback cancels the dialog and ends the pull.
     */
    private void initData(boolean isRefresh) {
        timestampTemp = "";
        // This activity is set as the request's transform callback, so transformCallBack can add
        // pending local recordings to the parsed result.
        request = IwaaApi.getPaitDetailResult(questid, 1);
        ((IwaaApi) request).setTransformCallback(this);
        request.callback(new AjaxCallback<PaintDetailResult>() {
            @Override
            public void callback(String url, PaintDetailResult object, AjaxStatus status) {
                loadingDialog.cancel();
                // onRefreshComplete is posted to the list's queue, not called directly inside the
                // callback.
                mPtrListView.post(new Runnable() {

                    @Override
                    public void run() {
                        mPtrListView.onRefreshComplete();
                    }
                });
                // A status of 0 marks success; a null result or any other status shows the retry
                // view.
                if (object != null && object.status == 0) {
                    // More than 10 teacher answers turn on an always-visible fast-scroll thumb.
                    if (object != null && (object.teacher != null ? object.teacher.size() : 0) > 10) {
                        ((ListView) mPtrListView.getRefreshableView()).setFastScrollEnabled(true);
                        ((ListView) mPtrListView.getRefreshableView()).setFastScrollAlwaysVisible(true);
                    }

                    // chattingBarShow runs after showData because the bar layout depends on
                    // isTeacherPaint, which drawHeaderView sets.
                    resultAnswer = object;
                    showData(resultAnswer);
                    chattingBarShow();
                } else {
                    // Failure path: the retry view calls onGetData, which loads again with the
                    // loading dialog, and the server's msg is shown when present.
                    netNotView.show();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                    loadingDialog.cancel();
                    mPtrListView.post(new Runnable() {

                        @Override
                        public void run() {
                            mPtrListView.onRefreshComplete();
                        }
                    });
                    if (object != null && object.msg != null && !object.msg.equals("")) {

                        CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                    }
                }
            }
        });
        if (!isRefresh) {
            loadingDialog.show();
        }
        request.execute(aq, -1);
    }

    /**
     * Stores the last_modified_time of the list's last comment in timestampTempComment; an empty
     * or null list leaves it unchanged.
     */
    private void setRequestCommentTimestamp(List<CommentsMsb> comments) {
        if (comments != null && comments.size() > 0) {
            CommentsMsb item = comments.get(comments.size() - 1);
            {
                timestampTempComment = item.comment.last_modified_time;
                System.out.println("-----setRequestCommentTimestamp----------timestampTempComment=" + timestampTempComment);

            }
        }
    }

    public FirstPageMsb firstPageMsb;

    /**
     * The first element of paintlist is the post drawn in the header; the self check, share fields
     * and the adapter's accepted and asker ids all come from it before handlingAnswerDate fills
     * the list.
     */
    public void showData(PaintDetailResult result) {
        // The keyboard request runs before the data check, so it happens even when the result has
        // no paintlist.
        if (showInput) {
            showInput();
        }
        if (result != null && result.paintlist != null) {
            firstPageMsb = result.paintlist.get(0);
            drawHeaderView(firstPageMsb);

            // The ids are compared ignoring case; a post with no author id counts as someone
            // else's.
            if (firstPageMsb.author != null && firstPageMsb.author._id != null && firstPageMsb.author._id.equalsIgnoreCase(GlobalConstants.userid)) {
                isSelfPaint = true;
            } else {
                isSelfPaint = false;
            }
            if (firstPageMsb.paint != null) {
                // The adapter receives an empty string when no answer is accepted, never null.
                mAnswerAdapter.setIsAccepted(TextUtils.isEmpty(firstPageMsb.paint.accepted_user_id) ? "" : firstPageMsb.paint.accepted_user_id, isSelfPaint);
            }

            // Kept for sharing; shareContent keeps its previous value when the post has no text.
            shareImgUrl = firstPageMsb.paint != null ? firstPageMsb.paint.imgurl : null;
            authNick = firstPageMsb.author != null ? firstPageMsb.author.nickname : null;
            if (firstPageMsb != null && firstPageMsb.paint != null && firstPageMsb.paint.text != null) {
                shareContent = firstPageMsb.paint.text;
            }
            handlingAnswerDate(result);
            if (firstPageMsb.author != null) {
                mAnswerAdapter.setQuestUserId(firstPageMsb.author._id);
            }
        } else {
            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接！");
        }

    }

    /**
     * Rebuilds the adapter from scratch: all teacher answers first, then the student comment list.
     * Each local edit of resultAnswer ends with a call here, so the list follows the model after
     * each edit.
     */
    public void handlingAnswerDate(PaintDetailResult result) {
        if (result != null) {
            mAnswerAdapter.clearItems();
            if (result.teacher != null && result.teacher.size() > 0) {
                List teacherTempList = result.teacher;
                mAnswerAdapter.addItems(teacherTempList);
            }
            if (result.student != null && result.student.list != null && result.student.list.size() > 0) {
                List studentTempList = result.student.list;
                mAnswerAdapter.addItems(studentTempList);
            }

            // commentIndex becomes the number of teacher answers when comments exist; 3 teacher
            // answers and 5 comments give 3, the adapter position of the first comment. With no
            // comments the previous value stays.
            if (result.student != null && result.student.list != null && result.student.list.size() > 0) {
                if (result.teacher != null && result.teacher.size() > 0) {
                    commentIndex = result.teacher.size();
                } else commentIndex = 0;
            }
            System.out.println("commentIndex = " + commentIndex + "    supportIndex =" + supportIndex);

            // compareInit runs only when teacher answers exist, before the adapter is told to
            // redraw.
            if (result.teacher != null && result.teacher.size() > 0) {
                mAnswerAdapter.compareInit();
            }
            mAnswerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from the post and from resultAnswer's support and ads sections, so
     * resultAnswer must be set before it runs; supportApi and newSupport call it again to refresh
     * the counts and avatars.
     */
    private void drawHeaderView(final FirstPageMsb firstPageMsb) {
        System.out.println("----------drawHeaderView--------------");
        headerView.setVisibility(View.VISIBLE);
        // aquery looks ids up inside headerView only, while aq searches the whole activity.
        AQuery aquery = new AQuery(this, headerView);
        if (firstPageMsb != null) {
            headerView.setBackgroundResource(R.drawable.img_bg);
            if (firstPageMsb.author != null) {
                author = firstPageMsb.author;
                // A type-2 author marks the post as a teacher's own. isTeacherPaint is set nowhere
                // else and is never set back to false.
                if (author.type == 2) {
                    isTeacherPaint = true;
                }
                if (TextUtils.isEmpty(firstPageMsb.author.icon)) {
                    aquery.id(R.id.student_icon).image(R.drawable.default_student_icon);
                } else {
                    BitmapUtil.loadImage(aquery.id(R.id.student_icon), XxmdClientImageApi.getHxImageUrlForHW(firstPageMsb.author.icon), studentIconOptions);
                }
            }
            if (firstPageMsb.paint != null) {
                paintText = firstPageMsb.paint.text;
                imgurl = firstPageMsb.paint.imgurl;
                // With several images the grid is three quarters of the screen wide, with one
                // image two fifths. For a 1080-pixel screen that is 1080 / 4 * 3 = 810 and 1080 /
                // 5 * 2 = 432 pixels, using integer division.
                if (firstPageMsb.paint.imgs != null && firstPageMsb.paint.imgs.size() > 0) {
                    aq.id(R.id.relalayout_gridview).visible();
                    NoScrollGridView detailMiddlePicsGridView = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < firstPageMsb.paint.imgs.size(); i++) {
                        list.add(firstPageMsb.paint.imgs.get(i).imgurl);
                    }

                    RelativeLayout relalayout_gridview = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
                    if (list.size() == 1) {
                        relalayout_gridview.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        relalayout_gridview.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    NinePicAdapter_Answer ninePicAdapter = new NinePicAdapter_Answer(this, list, detailMiddlePicsGridView, firstPageMsb.paint.imgs, true, null, firstPageMsb.paint);
                    detailMiddlePicsGridView.setAdapter(ninePicAdapter);
                } else {
                    aq.id(R.id.relalayout_gridview).gone();
                }
                if (TextUtils.isEmpty(imgurl)) aq.id(R.id.paint_gridview).gone();
                // The app-wide supportMap can hold a count above the server's. When its value for
                // this post is higher, that value is shown and stored as a String tag; otherwise
                // the server count is stored as an Integer tag.
                if (MainApplication.getInstance().supportMap.containsKey(firstPageMsb.paint._id) && MainApplication.getInstance().supportMap.get(firstPageMsb.paint._id) > firstPageMsb.paint.supportcount) {
                    aq.id(R.id.firstpager_item_zantv).text("" + String.valueOf(MainApplication.getInstance().supportMap.get(firstPageMsb.paint._id)));
                    aq.id(R.id.firstpager_item_zan_ll).tag(""
                            + String.valueOf(MainApplication.getInstance().supportMap.get(firstPageMsb.paint._id)));
                    aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
                } else {
                    aq.id(R.id.firstpager_item_zan_ll).tag(firstPageMsb.paint.supportcount);
                    if (firstPageMsb.paint.supportcount > 0) {
                        aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
                        aq.id(R.id.firstpager_item_zantv).text("" + firstPageMsb.paint.supportcount);
                    } else aq.id(R.id.firstpager_item_zantv).text("赞");
                }
                // A post id present in supportMap draws the pressed icon and the #f50090 count
                // colour; supportApi adds the post id after a successful support.
                if (!MainApplication.getInstance().supportMap.containsKey(firstPageMsb.paint._id)) {
                    aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan);
                    aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#8e8e8e"));
                } else {
                    aq.id(R.id.firstpager_item_zantv).textColor(Color.parseColor("#f50090"));
                    aq.id(R.id.firstpager_item_zaniv).background(R.drawable.main_zan_pressed);
                }
                // Opens the full comment list only when comments exist; the additions and
                // deletions that CommentActivity returns are merged in onActivityResult.
                aq.id(R.id.firstpager_item_comment_ll).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (resultAnswer != null && (resultAnswer.student != null && resultAnswer.student.list != null && resultAnswer.student.list.size() != 0)) {
                            Intent intent = new Intent();
                            intent.setClass(AnswerNewActivity.this, CommentActivity.class);
                            intent.putExtra("questid", questid);

                            intent.setClass(AnswerNewActivity.this, CommentActivity.class);
                            intent.putExtra("userid", firstPageMsb.author._id);
                            startActivityForResult(intent, DETAIL_REQ_ANSWE_ALL_COMMENT);
                        }

                    }
                });
                // Support works only for a non-zero usertype and only while the tag is an Integer,
                // so after the supportMap branch above stores a String tag, taps do nothing.
                // supportApi with an empty teacher id and position -1 takes its header branch.
                aq.id(R.id.firstpager_item_zan_ll).clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (GlobalConstants.usertype != 0) {
                            if (v.getTag() != null && v.getTag() instanceof Integer) {
                                Integer supportcontObj = (Integer) v.getTag();
                                int supportcont = supportcontObj.intValue();
                                supportApi(questid, "", -1);
                            }
                        } else {
                            Toast.makeText(AnswerNewActivity.this, "请先登录哦", Toast.LENGTH_LONG).show();
                        }

                    }
                });
                aq.id(R.id.tv_viewcount).text(firstPageMsb.paint.viewcount + "");
                aq.id(R.id.comment_count).text(firstPageMsb.paint.allcount + "");

                // The menu's items depend on isSelfPaint and the post's flags, as built in
                // showPopopWindowMore.
                aq.id(R.id.menu_more).clickable(true).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopopWindowMore(v, firstPageMsb, 0);
                    }
                });

                // Tapping the theme opens the theme list for that theme name.
                if (TextUtils.isEmpty(firstPageMsb.paint.theme)) {
                    aq.id(R.id.theme).gone();
                } else {
                    aq.id(R.id.theme).visible();
                    aq.id(R.id.theme).text(firstPageMsb.paint.theme);
                    aq.id(R.id.theme).clickable(true).clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AnswerNewActivity.this, ThemeDetailListActivity.class);
                            intent.putExtra("themename", firstPageMsb.paint.theme);
                            startActivity(intent);
                        }
                    });
                }
                // The link row is shown only when jump has a description; a jump with an empty
                // description leaves the row's visibility as it was.
                if (firstPageMsb.paint.jump != null) {
                    if (!TextUtils.isEmpty(firstPageMsb.paint.jump.desc)) {
                        aq.id(R.id.link).visible();
                        aq.id(R.id.link).getTextView().setText(firstPageMsb.paint.jump.desc);
                        aq.id(R.id.link).clickable(true).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                } else aq.id(R.id.link).gone();
            }
        }
        // Both listeners use the author field, which keeps its previous value when this post has
        // no author.
        aq.id(R.id.student_icon).clicked(new UserClickListener(AnswerNewActivity.this, author));
        aq.id(R.id.student_name).clicked(new UserClickListener(AnswerNewActivity.this, author));
        aquery.id(R.id.answer_type_layout).invisible();
        TextView tv = (TextView) headerView.findViewById(R.id.student_name);
        if (firstPageMsb != null && firstPageMsb.author != null) {
            tv.setText("" + firstPageMsb.author.nickname);
        }
        TextView tv_date = (TextView) headerView.findViewById(R.id.questtime);
        // The province is shown when known; the city is not used here.
        if (firstPageMsb != null && firstPageMsb.author != null && firstPageMsb.author.local != null && firstPageMsb.author.local.province != null) {
            aq.id(R.id.tv_city).text(firstPageMsb.author.local.province);
            aq.id(R.id.tv_city).visible();
        } else {
            aq.id(R.id.tv_city).gone();
        }

        if (firstPageMsb.author != null) {
            Commons.showIcon(firstPageMsb.author, aq.id(R.id.iv_v).getImageView());
        }
        // The grade is shown for authors of any type except 2.
        if (firstPageMsb.author != null && !TextUtils.isEmpty(firstPageMsb.author.grade) && firstPageMsb.author.type != 2) {
            aq.id(R.id.tv_school).text(firstPageMsb.author.grade);
            aq.id(R.id.tv_school).visible();
        } else {
            aq.id(R.id.tv_school).visibility(View.GONE);
        }
        if (firstPageMsb.author != null && firstPageMsb.author.type == 2) {
            aq.id(R.id.tv_type).getTextView().setText("老师");
        } else
            aq.id(R.id.tv_type).getTextView().setText("");

        if (firstPageMsb.paint != null) {
            String showdate = null;
            // Falls back to an empty date when the post has no timestamp or Commons.getShowdate
            // returns null.
            if (!TextUtils.isEmpty(firstPageMsb.paint.last_modified_time)) {
                showdate = Commons.getShowdate(firstPageMsb.paint.last_modified_time);
            }
            if (showdate == null) showdate = "";
            tv_date.setText(showdate);
        }


        TextView tv_text = (TextView) headerView.findViewById(R.id.questtext);

        if (firstPageMsb.paint != null) {

            // Non-blank text gets spans from getSpannableString and a LinkMovementMethod, which
            // lets the TextView respond to taps on clickable spans.
            if (StringUtils.isBlank(firstPageMsb.paint.text)) {
                tv_text.setVisibility(View.GONE);
            } else {
                WangLog.log(AnswerNewActivity.class, "firstPageMsb.paint.text=" + firstPageMsb.paint.text);
                tv_text.setVisibility(View.VISIBLE);

                SpannableString checkInSpanStr = getSpannableString(firstPageMsb.paint.text);

                tv_text.setText(checkInSpanStr);
                tv_text.setMovementMethod(LinkMovementMethod.getInstance());
            }

        } else {
            tv_text.setVisibility(View.GONE);
        }
        TextView tv1 = (TextView) headerView.findViewById(R.id.paint_type);
        // questype counts from 1 into the tag list. For example, questype 3 uses element 2 and
        // needs at least 3 tags.
        if (firstPageMsb.paint != null && firstPageMsb.paint.questype > 0 && !isTeacherPaint) {
            if (GlobalConstants.getTaglist().size() >= firstPageMsb.paint.questype) {
                ProblemTag tag = (ProblemTag) GlobalConstants.getTaglist().get(firstPageMsb.paint.questype - 1);
                aq.id(R.id.paint_type).text(tag.name + "");
                aq.id(R.id.paint_type).visible();
            } else {
                aq.id(R.id.paint_type).text("");
                aq.id(R.id.paint_type).gone();
            }
        }


        // Sizes each avatar slot as one ninth of the screen width minus 64 dp of margins, the last
        // slot 2 pixels smaller. On a 1080-pixel screen where dip2px gives 30 and 162, that is
        // (1080 - 30 - 162) / 9 = 98 pixels, and 96 for the last slot.
        zanAllLayout = (LinearLayout) aq.id(R.id.zan_all_layout).getView();
        int zanIconCount = zanAllLayout.getChildCount();
        int zanOneW = (GlobalConstants.screenWidth - Commons.dip2px(this, 10) - Commons.dip2px(this, 54)) / 9;
        for (int i = 0; i < zanIconCount; i++) {
            View zanView = zanAllLayout.getChildAt(i);
            ViewGroup.LayoutParams zanParams = zanView.getLayoutParams();
            zanParams.width = zanOneW;
            zanParams.height = zanOneW;
            if (i == zanAllLayout.getChildCount() - 1) {
                zanView = zanAllLayout.getChildAt(i);
                zanParams = zanView.getLayoutParams();
                zanParams.width = zanOneW - 2;
                zanParams.height = zanOneW - 2;
            }
        }
        // Supporter avatars fill the first zanIconCount - 1 slots in list order and the last slot
        // is left alone. With 9 slots and 3 supporters, slots 0 to 2 show icons and slots 3 to 7
        // are hidden.
        if (resultAnswer != null && resultAnswer.support != null && resultAnswer.support.list != null && resultAnswer.support.list.size() > 0) {
            aq.id(R.id.zan_layout).visible();
            aq.id(R.id.zan_all_layout).visible();
            final int zanNum = resultAnswer.support.list.size();
            aq.id(R.id.zan_count).text("赞");
            aq.id(R.id.zan_count).clickable(true).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intet = new Intent(AnswerNewActivity.this, SupportActivity.class).
                            putExtra("questid", questid).putExtra("userid", firstPageMsb.author._id);
                    startActivity(intet);
                }
            });
            // Every slot except the last must be an ImageView for this cast.
            for (int i = 0; i < zanIconCount - 1; i++) {
                ImageView zanView = (ImageView) zanAllLayout.getChildAt(i);
                if (i < zanNum) {
                    zanView.setVisibility(View.VISIBLE);
                    final UserMsb user = resultAnswer.support.list.get(i);
                    // An empty icon keeps whatever image the slot already had; a click still opens
                    // that supporter.
                    if (!TextUtils.isEmpty(user.icon))
                        ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(user.icon), zanView, R.drawable.default_student_icon);
                    zanView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUserBrowserActivity(user._id, user.type, user.cateid);

                        }
                    });
                } else {
                    zanView.setVisibility(View.GONE);
                }
            }
            zanAllLayout.requestLayout();
        } else {
            aq.id(R.id.zan_all_layout).gone();
            aq.id(R.id.zan_layout).gone();
        }
        // The ad image is sized from picwidth and picheight and hidden when either is 0 or the
        // picture URL is empty; the whole row opens adsListener.
        if (resultAnswer != null && resultAnswer.ads != null) {
            aq.id(R.id.header_ads).visible();
            aq.id(R.id.ads_divider).visible();
            if (resultAnswer.ads.picwidth != 0 && resultAnswer.ads.picheight != 0) {
                ImageUtils.handlerDetailImgAds(aq.id(R.id.ads_icon).getImageView(), resultAnswer.ads.picwidth, resultAnswer.ads.picheight);
                if (TextUtils.isEmpty(resultAnswer.ads.pic)) {
                    aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
                } else {
                    aq.id(R.id.ads_icon).getImageView().setVisibility(View.VISIBLE);
                    ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrlForHW(resultAnswer.ads.pic), aq.id(R.id.ads_icon).getImageView());
                }
            } else {
                aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
            }
            aq.id(R.id.header_ads).clickable(true).clicked(adsListener);
        } else {
            aq.id(R.id.header_ads).gone();
            aq.id(R.id.ads_divider).gone();
        }
    }

    private View.OnClickListener adsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };


    /**
     * Adds one supporter name whose click opens the user at index i of resultAnswer.support.list;
     * on the last row the name's final character is dropped.
     */
    private void addView(LinearLayout layoutView, String nickName, int i, boolean islastRow) {
        TextView textView = new TextView(this);
        int textSize = (int) getResources().getDimension(R.dimen.list_item_desc);
        textView.setTextSize(15);
        textView.setText(islastRow ? nickName.substring(0, nickName.length() - 1) : nickName);
        textView.setTextColor(Color.parseColor("#a9a9a9"));
        textView.setTag(i);
        textView.setSingleLine();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the supporter's index, so resultAnswer.support.list must still be
                // in the order used when this view was built.
                int postion = (Integer) v.getTag();
                final UserMsb user = resultAnswer.support.list.get(postion);
                startUserBrowserActivity(user._id, user.type, user.cateid);

            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutView.addView(textView, params);
    }

    /**
     * Stops any playback or recording and, for usertype 2, saves non-empty text together with this
     * questid; onCreate restores it only for the same post.
     */
    @Override
    protected void onDestroy() {
        mSaveTeacherReview = null;
        EventBus.getDefault().unregister(this);
        if (GaussRecorder.getInstance().getStatus() == 2 || GaussRecorder.getInstance().getStatus() == 3) {
            GaussRecorder.getInstance().stopPlay();
        }
        if (GaussRecorder.getInstance().getStatus() == 1) {
            GaussRecorder.getInstance().stopRecorder();
        }
        String content = mEditTextContent.getText().toString();
        if (content != null && !content.equals("") && GlobalConstants.usertype == 2) {
            SharedPreferences.Editor mEditor = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
            mEditor.putString("answerSaveContent", content);
            mEditor.putString("answerSaveQuestid", questid);
            mEditor.commit();
        }
        super.onDestroy();
    }

    /**
     * Deletes both draft keys together, so no saved questid is left without its text.
     */
    public void removeSave() {
        SharedPreferences.Editor mEditor = AQUtility.getContext().getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
        mEditor.remove("answerSaveContent");
        mEditor.remove("answerSaveQuestid");
        mEditor.commit();
    }

    /**
     * Closing a screen opened from a push when no MainActivity exists starts StartupActivity with
     * isPush instead of only finishing.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        // Stops playback before leaving, so audio from this post does not continue on the next
        // screen.
        @Override
        public void onClick(View v) {
            supportCount();
            if (GaussRecorder.getInstance().getStatus() == 2 || GaussRecorder.getInstance().getStatus() == 3) {
                GaussRecorder.getInstance().stopPlay();
            }
            if (isPush) {
                if (MainActivity.getMainActivity() != null) {
                    finish();
                    overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
                } else {
                    Intent mainIntent = new Intent(AnswerNewActivity.this, StartupActivity.class);
                    mainIntent.putExtra("isPush", true);
                    startActivity(mainIntent);
                    finish();
                }

            } else {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
            }
        }
    };

    /**
     * The menu icon offers deletion on the user's own post and reporting on others. Deletion uses
     * operatetopic with code "3"; only a result with status 0 shows the toast, posts
     * DeletePostEvent and closes the screen.
     */
    public View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSelfPaint) {
                SheetDialogUtil.showActionSheetDialog(AnswerNewActivity.this, new String[]{"删除"}, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        IwaaApi.operatetopic(AnswerNewActivity.this.questid, "3").callback(new AjaxCallback<DeletePostResult>() {
                            @Override
                            public void callback(String url, DeletePostResult object, AjaxStatus status) {
                                if (object != null && object.status == 0) {
                                    CommonUtil.toast(Toast.LENGTH_SHORT, "删除成功");
                                    EventBus.getDefault().post(new DeletePostEvent());
                                    AnswerNewActivity.this.finish();
                                }
                            }
                        }).execute(AnswerNewActivity.this.aq, -1);
                    }
                });
            } else {
                SheetDialogUtil.showActionSheetDialog(AnswerNewActivity.this, new String[]{"举报"}, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        popupReport();
                    }
                });
            }
        }
    };

    /**
     * Each branch needs RESULT_OK and, apart from the draft step, non-null data; unmatched results
     * go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For DETAIL_REQ_ANSWER the draft in mSaveTeacherReview goes back into the box and is
        // cleared, and with no draft the box is emptied. The branch below then also runs when data
        // is present.
        if (requestCode == DETAIL_REQ_ANSWER && resultCode == RESULT_OK) {
            if (GlobalConstants.usertype == 2 && mSaveTeacherReview != null && !mSaveTeacherReview.equals("")) {
                try {
                    SpannableString spannableString = ExpressionUtil.getExpressionString(this, mSaveTeacherReview + "", "f0[0-9]{2}|f10[0-7]", true);
                    mEditTextContent.setText(spannableString);
                    mEditTextContent.setSelection(spannableString.length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mSaveTeacherReview = null;
            } else if (GlobalConstants.usertype == 2 && (mSaveTeacherReview == null || mSaveTeacherReview.equals(""))) {
                mEditTextContent.setText("");
            }
        }
        // The returned answer is merged into its author's entry, or added at the head when none
        // exists, then the list is redrawn and scrolled to position 2.
        if (requestCode == DETAIL_REQ_ANSWER && resultCode == RESULT_OK && data != null) {
            TeacherAnswer reaskMsb = (TeacherAnswer) data.getSerializableExtra("answer");
            boolean bSucc = addTeacherItem(reaskMsb);
            if (bSucc) {
                handlingAnswerDate(resultAnswer);
            }
            mEditTextContent.setText("");
            selectListposition();
        } else if (requestCode == DETAIL_REQ_ANSWER_SELECT_CLASS && resultCode == RESULT_OK && data != null) {
            ClassTempMsb temp = (ClassTempMsb) data.getSerializableExtra("answer");
            classes = Arrays.asList(temp.courses);
            int tempCount = classes != null ? classes.size() : 0;

        } else if (requestCode == DETAIL_REQ_ANSWER_SELECT_WORK && resultCode == RESULT_OK && data != null) {

            // A picked work list becomes a TeacherAnswer built from the logged-in user's global
            // profile and is merged like any other answer, with no server request here.
            if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                addSelectLayout.setVisibility(View.GONE);
            }
            works = (ArrayList<WorkAnswerMsb>) data.getSerializableExtra("answer");
            if (works != null && works.size() > 0) {
                TeacherAnswer answerDetail = new TeacherAnswer();
                UserMsb author = new UserMsb();
                author._id = GlobalConstants.userid;
                author.ischeck = GlobalConstants.ischeck;
                author.nickname = GlobalConstants.nickname;
                author.icon = GlobalConstants.icon;
                author.type = GlobalConstants.usertype;
                author.answer_last_timestamp = System.currentTimeMillis() + "";
                City city = new City();
                city.city = GlobalConstants.city;
                city.province = GlobalConstants.province;
                author.local = city;
                answerDetail.author = author;
                answerDetail.works = works;
                boolean bSucc = addTeacherItem(answerDetail);
                if (bSucc) {
                    handlingAnswerDate(resultAnswer);
                }
            }
        } else if (requestCode == DETAIL_REQ_ANSWER_SELECT_VEDIO && resultCode == RESULT_OK && data != null) {
            // Same as the work branch, except ischeck is not copied; the loop only prints each
            // work.
            if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                addSelectLayout.setVisibility(View.GONE);
            }
            works = (ArrayList<WorkAnswerMsb>) data.getSerializableExtra("answer");
            if (works != null) {
                for (WorkAnswerMsb work:works
                     ) {
                    System.out.println(work + "");
                }
            }

            if (works != null && works.size() > 0) {
                TeacherAnswer answerDetail = new TeacherAnswer();
                UserMsb author = new UserMsb();
                author._id = GlobalConstants.userid;
                author.nickname = GlobalConstants.nickname;
                author.icon = GlobalConstants.icon;
                author.type = GlobalConstants.usertype;
                author.answer_last_timestamp = System.currentTimeMillis() + "";
                City city = new City();
                city.city = GlobalConstants.city;
                city.province = GlobalConstants.province;
                author.local = city;
                answerDetail.author = author;
                answerDetail.works = works;
                boolean bSucc = addTeacherItem(answerDetail);
                if (bSucc) {
                    handlingAnswerDate(resultAnswer);
                }
            }
        } else if (requestCode == DETAIL_REQ_ANSWER_SELECT_COLLECTION && resultCode == RESULT_OK && data != null) {
            // The picked favourite is sent by answerCollectApi, which merges it only after the
            // server accepts it.
            if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                addSelectLayout.setVisibility(View.GONE);
            }
            Collect collect = (Collect) data.getSerializableExtra("collect");
            if (collect != null) {
                answerCollectApi(collect);
            }
        } else if (requestCode == DETAIL_REQ_ANSWE_ALL_COMMENT && resultCode == RESULT_OK && data != null) {
            // Comments added in CommentActivity go to the head of the list and raise totalcount;
            // ids in delList are removed and totalcount falls by delList's size. For example, 2
            // added and 1 deleted move totalcount from 10 to 11. Additions are merged only when
            // the list already holds comments.
            ArrayList<CommentsMsb> allcomment = (ArrayList<CommentsMsb>) data.getSerializableExtra("allcomment");
            ArrayList<String> delList = (ArrayList<String>) data.getSerializableExtra("delList");
            ArrayList<CommentsMsb> tempcommentList = new ArrayList<>();
            if (allcomment != null && allcomment.size() > 0 && resultAnswer != null && resultAnswer.student != null && resultAnswer.student.list != null && resultAnswer.student.list.size() > 0) {
                resultAnswer.student.list.addAll(0, allcomment);
                resultAnswer.student.totalcount = resultAnswer.student.totalcount + allcomment.size();
            }
            if (delList != null && delList.size() > 0 && resultAnswer != null && resultAnswer.student != null && resultAnswer.student.list != null && resultAnswer.student.list.size() > 0) {
                // Matches are collected first and removed after both loops, so the list is not
                // changed while it is being iterated.
                for (String commentid : delList) {
                    for (CommentsMsb item : resultAnswer.student.list) {
                        if (item.comment != null && item.comment._id != null && commentid.equals(item.comment._id)) {
                            tempcommentList.add(item);
                            break;
                        }
                    }
                }
                resultAnswer.student.list.removeAll(tempcommentList);
                resultAnswer.student.totalcount = resultAnswer.student.totalcount - delList.size();
            }
            handlingAnswerDate(resultAnswer);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Recording permission was refused: a toast says so and stopRecord resets the countdown and
     * the button.
     */
    public void onEventMainThread(NoPermissionEvent event) {
        CommonUtil.toast(Toast.LENGTH_LONG, "请检查录音权限是否受限！");
        stopRecord();
    }

    /**
     * The file name must split on dots into exactly two parts; "abc.amr" passes "abc" to the
     * adapter, while "a.b.amr" is ignored.
     */
    public void onEventMainThread(AudioPlayStopEvent event) {
        String[] arr = event.fileName.split("\\.");
        if (arr != null && arr.length == 2) {
            mAnswerAdapter.handlerAudioStop(arr[0]);
        }
    }

    /**
     * A failed upload for this post sets status 1 on the matching item in this user's chats list.
     * Only chats is searched, and nothing changes for another post or when resultAnswer has no
     * teacher answers.
     */
    public void onEventMainThread(CgxFailEvent event) {
        if (event != null && resultAnswer != null && resultAnswer.teacher != null && resultAnswer.teacher.size() != 0 && questid != null && event.questid != null && questid.equals(event.questid)) {
            TeacherAnswer temp = null;
            boolean isSelf = false;
            for (TeacherAnswer item : resultAnswer.teacher) {
                if (item.author != null && item.author._id != null && item.author._id.equals(GlobalConstants.userid)) {
                    isSelf = true;
                    temp = item;
                    break;
                }
            }
            if (isSelf && temp != null) {
                if (temp.chats != null && temp.chats.size() > 0) {
                    for (TypeAnswer chatItem : temp.chats) {
                        if (chatItem._id.equals(event.oldId)) {
                            AudioCGXAnswerMsb audioCGX = (AudioCGXAnswerMsb) chatItem;
                            audioCGX.status = 1;
                            break;
                        }
                    }
                }
                mAnswerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A finished upload for this post replaces its placeholder in this user's entry: the item with
     * event.oldId is removed from chats and from audioCGXs, and a new AudioAnswerMsb with the
     * server id, URL and duration is appended to chats and audios.
     */
    public void onEventMainThread(CgxOkEvent event) {
        System.out.println("---onEventMainThread----CgxEvent-");
        if (event != null && resultAnswer != null && resultAnswer.teacher != null && resultAnswer.teacher.size() != 0 && questid != null && event.questid != null && questid.equals(event.questid)) {
            TeacherAnswer temp = null;
            boolean isSelf = false;
            for (TeacherAnswer item : resultAnswer.teacher) {
                if (item.author != null && item.author._id != null && item.author._id.equals(GlobalConstants.userid)) {
                    isSelf = true;
                    temp = item;
                    break;
                }
            }
            if (isSelf && temp != null) {
                int chatsIndex = -1;
                int audioCGXIndex = -1;
                if (temp.chats != null && temp.chats.size() > 0) {
                    int i = 0;
                    for (TypeAnswer chatItem : temp.chats) {
                        if (chatItem._id.equals(event.oldId)) {
                            chatsIndex = i;
                            break;
                        }
                        i++;
                    }
                }
                if (temp.audioCGXs != null && temp.audioCGXs.size() > 0) {
                    int j = 0;
                    for (TypeAnswer chatItem : temp.audioCGXs) {
                        if (chatItem._id.equals(event.oldId)) {
                            audioCGXIndex = j;
                            break;
                        }
                        j++;
                    }
                }
                // Removal happens only when oldId is found in both lists; otherwise both keep
                // their entries and the new audio is still added.
                if (chatsIndex != -1 && audioCGXIndex != -1) {
                    temp.chats.remove(chatsIndex);
                    temp.audioCGXs.remove(audioCGXIndex);
                }
                AudioAnswerMsb audioAnswer = new AudioAnswerMsb(event._id, event.url, event.duration, event.create_timestamp);
                if (temp.chats == null) {
                    temp.chats = new ArrayList<>();
                }
                if (temp.audios == null) {
                    temp.audios = new ArrayList<>();
                }
                temp.chats.add(audioAnswer);
                temp.audios.add(audioAnswer);
                mAnswerAdapter.compareInit();
                mAnswerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Retry from NetNotView; unlike pull-to-refresh it shows the loading dialog.
     */
    @Override
    public void onGetData() {
        initData(false);
    }

    /**
     * Back closes the emoji pager first, then the attach panel, and only then leaves the screen,
     * with the same push handling as cancelListener.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            hideBiaoqing();
        } else if (addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
            addSelectLayout.setVisibility(View.GONE);
            aq.id(R.id.detail_listview).getView().postInvalidate();
        } else {
            supportCount();
            if (GaussRecorder.getInstance().getStatus() == 2 || GaussRecorder.getInstance().getStatus() == 3) {
                GaussRecorder.getInstance().stopPlay();
            }
            if (isPush) {
                if (MainActivity.getMainActivity() != null) {
                    finish();
                    overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
                } else {
                    Intent mainIntent = new Intent(this, StartupActivity.class);
                    mainIntent.putExtra("isPush", true);
                    startActivity(mainIntent);
                    finish();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
            }
        }
    }

    /**
     * Does nothing when the recorder already reports status 1. Each recording gets a new path
     * built from questid and the current time, then the countdown, the amplitude thread and the
     * dialog start.
     */
    private void startRecord() {
        if (GaussRecorder.getInstance().getStatus() != 1) {
            aq.id(R.id.teacher_review_button).text(getWaitString());
            recPath = Commons.getRecordPathCGX(questid, System.currentTimeMillis() + "");
            GaussRecorder.getInstance().startRecorder(recPath);
            WangLog.log(getClass(), "-----startRecord()----");
            startWait(WAITTIME);
            recordTimethread();
            Log.i(TAG, "startRecord showVoiceDialog 0");
            showVoiceDialog(0);
        }
    }

    /**
     * Clearing bWait and waitSecond ends the countdown runnable and the amplitude loop; the
     * button's text and background return to idle.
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
    }

    /**
     * Recording limit in seconds; ACTION_UP computes the length as this minus waitSecond, while
     * the timeout path in startWait sends 60.
     */
    public static int WAITTIME = 60;

    /**
     * Counts down once per second through AQUtility's delayed posting. From 60, the tick at about
     * 60 s takes waitSecond to 0 and posts once more; that next tick, about 61 s after the start,
     * finds 0, stops the recorder and, if bWait is still set, sends the file with a length of 60.
     */
    private void startWait(int sec) {
        waitSecond = sec;
        bWait = true;
        waitRun = new Runnable() {
            @Override
            public void run() {
                if (waitSecond > 0) {
                    // A replaced waitRun or a cleared bWait stops rescheduling, which ends the
                    // countdown.
                    if (bWait && waitRun == this) {
                        waitSecond--;
                        AQUtility.postDelayed(waitRun, 1000);
                        aq.id(R.id.teacher_review_button).text(getWaitString());
                        // While the finger is slid up, the cancel prompt stays shown instead of
                        // the countdown.
                        if (!moveState) {
                            Log.i(TAG, "startWait showVoiceDialog 0");
                            showVoiceDialog(0);
                        }
                    }
                } else {
                    // Time is up: the recorder is stopped and the button reset even when bWait was
                    // already cleared.
                    GaussRecorder.getInstance().stopRecorder();
                    aq.id(R.id.teacher_review_button).text(R.string.clickspeak);
                    aq.id(R.id.teacher_review_button).background(R.drawable.edittab);
                    clickTime = 0;
                    if (mRecordDialog != null && mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    if (bWait) {
                        stopRecord();
                        WangLog.log(AnswerNewActivity.class, "----startWait----send2Svr-----");
                        send2Svr(recPath, 60);
                    }
                }
            }
        };
        AQUtility.postDelayed(waitRun, 1000);
    }

    private String getWaitString() {
        return bWait ? "正在录制" : "按住说话";
    }

    /**
     * Tests left, right and top strictly and does not test the bottom, so any point below the top
     * edge within the horizontal span counts. Rect(0, 0, 0, 0) never matches, because no x is both
     * above 0 and below 0.
     */
    private boolean inRect(int x, int y, Rect rect) {
        if (x > rect.left && x < rect.right && y > rect.top) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Screen rectangles recomputed on each touch; a hidden view gets Rect(0, 0, 0, 0), which
     * inRect never matches.
     */
    Rect buttonRect;
    Rect editRect;

    Rect addSelectRect;

    Rect mBtnSendRect;

    /**
     * Y of the press on the hold-to-talk area; ACTION_MOVE compares against it to detect a slide
     * up to cancel.
     */
    private float downY;
    /**
     * True while the finger is slid up to cancel; it keeps the countdown tick and the amplitude
     * thread from replacing the cancel prompt.
     */
    private boolean moveState = false;

    /**
     * Each touch in the activity passes through here first, so hold-to-talk, keyboard hiding and
     * panel closing work wherever the finger lands. Events go on to the views unless a recording
     * is released on the button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (mReviewButton != null && mReviewButton.getVisibility() == View.VISIBLE) {
            View view = mReviewButton;
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            // The hold-to-talk rectangle reaches 30 dp above the button, so a release slightly
            // above it still sends.
            buttonRect = new Rect(loc[0], loc[1] - Commons.dip2px(this, 30), loc[0] + view.getWidth(), loc[1] + view.getHeight());
        } else buttonRect = new Rect(0, 0, 0, 0);
        if (mEditTextContent != null && mEditTextContent.getVisibility() == View.VISIBLE) {
            View view = mEditTextContent;
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            editRect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        } else editRect = new Rect(0, 0, 0, 0);

        if (addSelectLayout != null && chatBarLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
            View view = chatBarLayout;
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            addSelectRect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        } else {
            addSelectRect = new Rect(0, 0, 0, 0);
        }

        if (mBtnSend != null && mBtnSend.getVisibility() == View.VISIBLE) {
            View view = mBtnSend;
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            mBtnSendRect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            System.out.println("mBtnSendRect:" + loc[0] + ":" + loc[1] + ":" + loc[0] + view.getWidth() + ":" + loc[1] + view.getHeight());
        } else {
            mBtnSendRect = new Rect(0, 0, 0, 0);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() is used as the test for an open keyboard; it is true when any view is active
        // in the input method.
        boolean isOpen = imm.isActive();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A press on the hold-to-talk area by usertype 2 while the attach panel is closed
                // stops any playback or recording, remembers the press position and time, and
                // shows the pressed background.
                if (inRect(x, y, buttonRect) && mReviewButton != null && mReviewButton.getVisibility() == View.VISIBLE && addSelectLayout != null && addSelectLayout.getVisibility() == View.GONE
                        && GlobalConstants.usertype == 2) {
                    System.out.println("dispatchTouchEvent )---  ACTION_DOWN  inRect(x, y, this.buttonRect) ----");
                    if (GaussRecorder.getInstance().getStatus() == 2 || GaussRecorder.getInstance().getStatus() == 3) {
                        GaussRecorder.getInstance().stopPlay();
                    }

                    if (GaussRecorder.getInstance().getStatus() == 1) {
                        GaussRecorder.getInstance().stopRecorder();
                    }
                    downY = event.getY();
                    clickTime = System.currentTimeMillis();
                    mReviewButton.setBackgroundResource(R.drawable.edittab_);
                    // start recording only after the button has been held for 500 ms
                    AQUtility.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Recording starts only if the finger is still down, since ACTION_UP
                            // sets clickTime to 0, and at least 500 ms have passed since this
                            // press.
                            if (clickTime > 0) {
                                long mCurrentTime = System.currentTimeMillis();
                                if (mCurrentTime - clickTime >= 500) {
                                    startRecord();
                                }
                            }
                        }
                    }, 500);
                } else if (isOpen && !inRect(x, y, editRect) && mEditTextContent != null && mEditTextContent.getVisibility() == View.VISIBLE) {
                    // A tap outside the edit box while the keyboard is active hides the keyboard,
                    // except for a tap on the send button.
                    if (mEditTextContent != null && mEditTextContent.getVisibility() == View.VISIBLE) {

                        if (!inRect(x, y, mBtnSendRect)) {
                            hideInputMode();
                        }
                        // usertype 1 gets the comment hint back and its reply tag cleared when the
                        // box is empty; usertype 2 in text mode returns to the voice layout half a
                        // second later, unless the post's author is type 2.
                        if (GlobalConstants.usertype == 1) {
                            System.out.println("dispatchTouchEvent )---dispatchTouchEvent ACTION_DOWN  setHint()  ----");
                            String content = mEditTextContent.getText().toString();
                            if (content == null || content.equals("")) {
                                mEditTextContent.setTag(null);
                                mEditTextContent.setHint("评论");
                            }
                        } else if (voiceBtn != null && voiceBtn.getVisibility() != View.VISIBLE && GlobalConstants.usertype == 2) {
                            System.out.println("dispatchTouchEvent   teacher comment");
                            if (!isTeacherPaint) {
                                AQUtility.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        chattingBarShowAudio();
                                    }
                                }, 500);
                            }
                            System.out.println("dispatchTouchEvent-------chattingBarShowAudio ----");
                        }
                    }
                } else if (!inRect(x, y, addSelectRect) && addSelectLayout != null && addSelectLayout.getVisibility() == View.VISIBLE) {
                    System.out.println("dispatchTouchEvent----addSelectLayout.setVisibility(View.GONE)---  ----");
                    // A tap outside the chat bar while the attach panel is open closes the panel.
                    addSelectLayout.setVisibility(View.GONE);
                    aq.id(R.id.detail_listview).getView().postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a recording, sliding more than 50 pixels above the press shows the cancel
                // prompt, and coming back within 20 pixels restores the countdown; between 20 and
                // 50 the state stays. With downY 800, a y of 740 cancels and 785 restores.
                if (bWait && waitSecond > 0) {
                    float moveY = event.getY();
                    if (downY - moveY > 50) {
                        moveState = true;
                        Log.i(TAG, "ACTION_MOVE showVoiceDialog 1");
                        showVoiceDialog(1);
                    }
                    if (downY - moveY < 20) {
                        moveState = false;
                        Log.i(TAG, "ACTION_MOVE showVoiceDialog 0");
                        showVoiceDialog(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing clickTime stops a pending 500 ms start, so a short tap does not begin
                // recording.
                clickTime = 0;
                aq.id(R.id.teacher_review_button).background(R.drawable.edittab);
                if (mRecordDialog != null && mRecordDialog.isShowing()) {
                    mRecordDialog.dismiss();
                }
                // Releasing during a recording stops it. Inside buttonRect a length under 3
                // seconds is discarded, otherwise it is sent, and the event is consumed; released
                // above or beside the rectangle, the recording is dropped unsent. For example,
                // waitSecond 52 gives 60 - 52 = 8 seconds.
                if (bWait && waitSecond > 0) {
                    int duration = WAITTIME - waitSecond;
                    stopRecord();
                    if (inRect(x, y, buttonRect)) {
                        if (duration < 3) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, "录音时间太短,重新录制");
                        } else {
                            StatUtil.onEvent(this, "topic_voice_rec");
                            send2Svr(recPath, duration);
                        }
                        return true;
                    } else {
                        int top = buttonRect.top;

                    }
                }
                break;
            default:
                break;

        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Length in seconds of the last recording sent, kept so the failure dialog's retry can resend
     * it.
     */
    private int recodeLastTime = 0;

    /**
     * Shows the upload dialog, then one second later checks the file: under 1024 bytes it is
     * rejected as a bad recording. Otherwise the upload is handed to FileUploadService and a
     * placeholder answer is merged into the list at once.
     */
    private void send2Svr(final String recPath, final int duration) {
        recodeLastTime = duration;
        Log.i(TAG, "send2Svr " + recPath);
        weixinDialogInit("正在上传，请稍候...");
        AQUtility.postDelayed(new Runnable() {

            @Override
            public void run() {
                String filePath = recPath;
                File file = new File(filePath);
                long fileSize = file.length();
                weixinDialog.cancel();
                if (fileSize < 1024) {
                    CommonUtil.toast(Toast.LENGTH_LONG, "录制文件错误，请重新录制！");
                } else {
                    String currentTime = System.currentTimeMillis() + "";
                    // The id is the file name up to its first dot: ".../abc.amr" gives "abc.amr"
                    // and then "abc". The CgxMsb and the placeholder both carry it, and the CgxOk
                    // and CgxFail handlers look entries up by event.oldId.
                    String filename = recPath.substring((recPath.lastIndexOf('/') + 1));
                    // Puts this post into cgxMap; transformCallBack does nothing while cgxMap is
                    // empty.
                    MainApplication.getInstance().cgxMap.put(questid, 0);
                    Intent service = new Intent(MainApplication.getInstance(), FileUploadService.class);
                    int uploadType = 1;//CGX
                    service.putExtra("check_type", uploadType);
                    CgxMsb cgammsb = new CgxMsb(filename.substring(0, filename.indexOf(".")), currentTime, recPath, "", recodeLastTime, questid, 0);


                    service.putExtra("uploadFile", cgammsb);
                    MainApplication.getInstance().startService(service);
                    TeacherAnswer answerDetail = new TeacherAnswer();

                    audioCGXAnswer = new AudioCGXAnswerMsb(filename.substring(0, filename.indexOf(".")) + "", "", recodeLastTime, currentTime + "", 0);
                    UserMsb author = new UserMsb();
                    author._id = GlobalConstants.userid;
                    author.nickname = GlobalConstants.nickname;
                    author.ischeck = GlobalConstants.ischeck;
                    author.icon = GlobalConstants.icon;
                    author.type = GlobalConstants.usertype;
                    City city = new City();
                    city.city = GlobalConstants.city;
                    city.province = GlobalConstants.province;
                    author.local = city;
                    author.answer_last_timestamp = "" + currentTime;
                    answerDetail.author = author;
                    answerDetail.audioCGXs = new ArrayList<>();
                    answerDetail.audioCGXs.add(audioCGXAnswer);
                    boolean bSucc = addTeacherItem(answerDetail);
                    if (bSucc) {
                        handlingAnswerDate(resultAnswer);
                    }
                    // Scrolls to position 2, near the top where merged answers are moved.
                    selectListposition();

                }
            }
        }, 1000);
        StatUtil.onEvent(this, "topic_voice_upload");
    }

    @Override
    protected void onResume() {
        isActivityVisible = true;
        super.onResume();
        StatUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();
        StatUtil.onPause(this);
    }

    /**
     * Builds the dialog once and reuses it, and does nothing while the activity is not visible.
     * Flag 1 shows the cancel image and hides the seconds left; any other flag shows volume level
     * 0 and the seconds left, e.g. 42.
     */
    void showVoiceDialog(int flag) {
        if (!isActivityVisible) {
            return;
        }
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(this, R.style.DialogStyle);
            // 首先要在设置主题之前，调用方法
            mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 设置当前为全屏主题
            mRecordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = mRecordDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER_HORIZONTAL);
            // The dialog is centred horizontally and offset vertically by 190 dp.
            lp.y = Commons.dip2px(this, 190);
            window.setAttributes(lp);
            mRecordDialog.setContentView(R.layout.record_dialog);
            mIvRecVolume = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            mTvRecordDialogTxt = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
            mTvRecordDialogLeftTxt = (TextView) mRecordDialog.findViewById(R.id.record_dialog_left_txt);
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
        mTvRecordDialogLeftTxt.setTextColor(0xffff6bb8);
        mTvRecordDialogTxt.setTextSize(14);
        mRecordDialog.show();
    }

    /**
     * Starts a new polling thread for each recording; the thread ends by itself once bWait turns
     * false.
     */
    void recordTimethread() {
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    private double voiceValue = 0.0;
    /**
     * Reads the amplitude every 150 ms off the UI thread and leaves the drawing to mMsgHander;
     * while the cancel prompt is shown no message is sent.
     */
    private final Runnable recordThread = new Runnable() {
        public void run() {
            while (bWait) {
                try {
                    Thread.sleep(150);
                    if (!moveState) {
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
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch the dialog views.
     */
    public Handler mMsgHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLER_RECORD_AMPLITUDE:
                    setDialogImage();
                    break;

                default:
                    break;
            }
        }
    };
    public static final int MSG_HANDLER_RECORD_AMPLITUDE = 101;
    public static final int MSG_HANDLER_UPLOADED_AUDIO = 100;

    /**
     * Maps the amplitude to five volume images: below 300, 300 to 1000, 1000 to 2500, 2500 to
     * 5000, and above 5000. Exactly 300, 1000, 2500 or 5000 matches no branch and keeps the
     * previous image; 1800 shows level 2.
     */
    void setDialogImage() {
        if (mIvRecVolume == null) {
            return;
        }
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
     * Yes resends the same recPath and length through send2Svr; both buttons cancel the upload
     * dialog.
     */
    public void showUploadTaskFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "是否重新上传?";
        builder.setTitle("上传失败");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                weixinDialog.cancel();
                dialog.dismiss();
                send2Svr(recPath, recodeLastTime);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                weixinDialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds two emoji grids, each listing its images plus a final delete cell, and lets the pager
     * switch between them.
     */
    private void initEmojiViewPager() {
        grids = new ArrayList<GridView>();
        gView1 = (GridView) inflater.inflate(R.layout.emoji_grid1, null);
        gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // the last cell of each page is the delete key
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Expressions.expressionImgs.length + 1; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            if (i == Expressions.expressionImgs.length) {
                listItem.put("image", R.drawable.chatting_del_normal);
            } else {
                listItem.put("image", Expressions.expressionImgs[i]);
            }
            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.emoji_grid_item, new String[]{"image"}, new int[]{R.id.image});
        gView1.setAdapter(simpleAdapter);
        gView1.setTag("gView1");
        gView1.setOnItemClickListener(emojiOnItemClickListener);
        grids.add(gView1);

        gView2 = (GridView) inflater.inflate(R.layout.emoji_grid2, null);
        gView2.setTag("gView2");
        gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grids.add(gView2);

        listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Expressions.expressionImgs1.length + 1; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            if (i == Expressions.expressionImgs1.length) {
                listItem.put("image", R.drawable.chatting_del_normal);
            } else {
                listItem.put("image", Expressions.expressionImgs1[i]);
            }
            listItems.add(listItem);
        }
        SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems, R.layout.emoji_grid_item, new String[]{"image"}, new int[]{R.id.image});
        gView2.setAdapter(simpleAdapter2);
        gView2.setOnItemClickListener(emojiOnItemClickListener);

        System.out.println("GridView的长度 = " + grids.size());
        // The grids themselves are the pager's page objects, so isViewFromObject is an identity
        // check and pages are added and removed by position.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter);
        // 设置viewpager
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("页面滚动" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("换页了" + arg0);
        }

        /**
         * Page 0 or 1 highlights its own dot and dims the other.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
			    /* 重置初始化ImageView图片 */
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
     * The delete cell, at the position equal to the array length, sends a DEL key to the box.
     * Otherwise the name minus its first and last characters becomes an image span, so a
     * 6-character name yields 4 spanned characters. The text is counted with the new emoji
     * included, and at 9 or more the insert is refused, which keeps the box at 8 emoji.
     */
    public void handlerEmojiOnItemClick(int position, int[] expressionImages, String[] expressionImageNames) {
        String content = mEditTextContent.getText().toString();
        if (position == expressionImages.length) {
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            mEditTextContent.dispatchKeyEvent(event);
            System.out.println("handlerEmojiOnItemClick  content==" + content);
        } else {
            System.out.println("handlerEmojiOnItemClick   content=" + content);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), expressionImages[position % expressionImages.length]);
            ImageSpan imageSpan = new ImageSpan(bitmap);
            SpannableString spannableString = new SpannableString(expressionImageNames[position].substring(1, expressionImageNames[position].length() - 1));
            spannableString.setSpan(imageSpan, 0, expressionImageNames[position].length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content = content + spannableString;
            try {
                ExpressionUtil.emojiNum = 0;
                SpannableString spannableString1 = ExpressionUtil.getExpressionString(this, content + "", "f0[0-9]{2}|f10[0-7]", true);
                if (ExpressionUtil.emojiNum >= 9) {
                    Toast.makeText(this, "最多发送8个表情", Toast.LENGTH_LONG).show();
                    ExpressionUtil.emojiNum = 0;
                    return;
                }
                // The span goes in at the cursor, not at the end.
                mEditTextContent.getText().insert(mEditTextContent.getSelectionStart(), spannableString);
            } catch (Exception e) {
                ExpressionUtil.emojiNum = 0;
                e.printStackTrace();
            }
            System.out.println("edit的内容 = " + spannableString);
        }
    }

    /**
     * A tag "comment::u1::c9::pre" splits into four parts: reply user u1, replied comment c9 and
     * prefix "pre", which is put in front of the text. Any other tag, or a split into other than
     * four parts, sends an unaddressed comment.
     */
    public void commentCreateApi(String text) {
        weixinDialogInit("正在上传中");
        String reuserid = "";
        String requestid = "";
        String startContent = "";
        if (mEditTextContent.getTag() != null && (mEditTextContent.getTag() instanceof String)) {
            String tag = (String) mEditTextContent.getTag();
            if (tag != null && tag.startsWith("comment::")) {
                String[] strs = ((String) mEditTextContent.getTag()).split("::");
                if (strs != null && strs.length == 4) {
                    reuserid = strs[1];
                    requestid = strs[2];
                    startContent = strs[3];
                }
            }
        } else {
            reuserid = "";
            requestid = "";
        }
        final String commentContent = startContent + text;
        commentCreateRequest = IwaaApi.commentCreate(questid, commentContent, reuserid, requestid);
        commentCreateRequest.callback(new AjaxCallback<CreateCommentResult>() {

            @Override
            public void callback(String url, CreateCommentResult object, AjaxStatus status) {
                // Whatever the outcome, the bar returns to the voice layout for usertype 2 on
                // posts whose author is not type 2, and to the comment hint otherwise.
                if (GlobalConstants.usertype == 2 && !isTeacherPaint) {
                    chattingBarShowAudio();
                    mEditTextContent.setHint("");
                } else {
                    mEditTextContent.setHint("评论");
                }
                weixinDialog.cancel();
                if (AnswerNewActivity.this != null && object != null) {
                    StatUtil.onEvent(AnswerNewActivity.this, "topic_txt_pinglun");
                    if (object.status != 0) {
                        if (object.msg != null && !object.msg.equals("")) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
                        }
                    } else {
                        // Success starts the 5-second gate and builds the comment locally from the
                        // global profile, the server's new id and the current time.
                        pinglunTime = System.currentTimeMillis();
                        CommentsMsb comment = new CommentsMsb();
                        UserMsb author = new UserMsb();
                        author._id = GlobalConstants.userid;
                        author.nickname = GlobalConstants.nickname;
                        author.ischeck = GlobalConstants.ischeck;
                        author.icon = GlobalConstants.icon;
                        author.type = GlobalConstants.usertype;
                        City city = new City();
                        city.city = GlobalConstants.city;
                        city.province = GlobalConstants.province;
                        author.local = city;
                        comment.author = author;
                        comment.comment = new CommentContent();
                        comment.comment._id = object.result._id;
                        comment.comment.last_modified_time = System.currentTimeMillis() + "";
                        comment.comment.text = commentContent;
                        // The new comment goes to the head of the student list and totalcount
                        // rises by one, so it shows without a reload, unless the loaded result
                        // has no student section.
                        if (resultAnswer.student == null) {
                            initData(true);
                        } else if (resultAnswer.student.list == null) {
                            resultAnswer.student.list = new ArrayList<>();
                            resultAnswer.student.list.add(0, comment);
                            resultAnswer.student.totalcount = 1;
                        } else {
                            resultAnswer.student.list.add(0, comment);
                            resultAnswer.student.totalcount = resultAnswer.student.totalcount + 1;
                        }
                        handlingAnswerDate(resultAnswer);

                        mEditTextContent.setTag(null);
                        mEditTextContent.setText("");
                        if (resultAnswer != null) {
                            mPtrListView.post(new Runnable() {

                                @Override

                                public void run() {
                                    // Scrolls to the teacher count plus 2, e.g. position 5 for 3
                                    // teacher answers, where the new comment now leads the student
                                    // rows.
                                    int i = resultAnswer.teacher == null ? 0 : resultAnswer.teacher.size();
                                    ((ListView) mPtrListView.getRefreshableView()).setSelection(i + 2);
                                }
                            });
                        }


                    }


                } else {
                    weixinDialog.cancel();
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                }

            }

        });
        commentCreateRequest.execute(aq, -1);
    }

    /**
     * Sends a teacher's text answer, or the asker's follow-up question to the teacher whose id is
     * the text field's tag, then reloads the post to show it.
     */
    public void answerApi(int type, String text) {
        sendAnswer(type == API_TYPE_REASK ? DrabeRoVison2Api.reask(questid, text, (String) mEditTextContent.getTag()) : DrabeRoVison2Api.answer(questid, text), new Runnable() {
            @Override
            public void run() {
                // On success the reply or teacher tag and the text are cleared and the post
                // reloads without the loading dialog.
                mEditTextContent.setTag(null);
                mEditTextContent.setText("");
                initData(true);
            }
        });
    }

    /**
     * Sends the picked favourite as this user's answer, as TeacherReviewActivity.answerCollectApi
     * does, and merges it into the shown answers.
     */
    public void answerCollectApi(final Collect collect) {
        sendAnswer(MeiShuBabyApi.answecollect(questid, collect._id), new Runnable() {
            @Override
            public void run() {
                // The favourite becomes a TeacherAnswer from the global profile and is merged like
                // other answers once the server has accepted it.
                TeacherAnswer answerDetail = new TeacherAnswer();
                UserMsb author = new UserMsb();
                author._id = GlobalConstants.userid;
                author.ischeck = GlobalConstants.ischeck;
                author.nickname = GlobalConstants.nickname;
                author.icon = GlobalConstants.icon;
                author.type = GlobalConstants.usertype;
                author.answer_last_timestamp = System.currentTimeMillis() + "";
                answerDetail.author = author;
                // collect._item must not be null.
                answerDetail.collects.add(new CollectMsb(collect._id, System.currentTimeMillis() + "", collect.title, collect._item.small, collect._item.big,
                        collect.type, collect.shareType, collect._item.imgwidth, collect._item.imgheight, collect.userid, collect.url));
                if (addTeacherItem(answerDetail)) {
                    handlingAnswerDate(resultAnswer);
                }
            }
        });
    }

    /** Sends an answer under the upload dialog; onSent runs when the server takes it. */
    private void sendAnswer(BaseProtocol<BaseResult> request, final Runnable onSent) {
        weixinDialogInit("正在上传中");
        answerRequest = request;
        answerRequest.callback(new AjaxCallback<BaseResult>() {
            @Override
            public void callback(String url, BaseResult object, AjaxStatus status) {
                // A null result with the network up shows nothing; a non-zero status shows the
                // server's msg and skips onSent.
                weixinDialog.cancel();
                if (object == null) {
                    if (!SystemInfoUtil.isNetworkAvailable()) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
                    }
                } else if (object.status != 0) {
                    CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
                } else {
                    onSent.run();
                }
            }
        });
        answerRequest.execute(aq, -1);
    }

    /**
     * Sends a support for the post, or for one answer when teacherid is set. Without a teacher id
     * the header count rises by one, its icon turns pressed and supportMap gets the post id; with
     * one, the adapter row at position gains a support. Both paths then add the user to the
     * supporter avatars through newSupport.
     */
    public void supportApi(final String questid, final String teacherid, final int position) {
        if (!SystemInfoUtil.isNetworkAvailable()) {
            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
            return;
        } else {
            weixinDialogInit("正在处理中...");
            supportRequest = IwaaApi.support(questid, teacherid);
            supportRequest.callback(new AjaxCallback<SupportMsb>() {
                @Override
                public void callback(String url, SupportMsb object, AjaxStatus status) {
                    if (weixinDialog != null)
                        weixinDialog.cancel();
                    if (AnswerNewActivity.this != null && object != null) {
                        if (object.status != 0) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");

                        } else {

                            isSupported = true;
                            if (teacherid != null && !teacherid.equals("")) {
                                if (position != -1 && mAnswerAdapter != null && mAnswerAdapter.getCount() > position) {
                                    // optype 2 counts the support on the answer's row only; optype
                                    // 3 also counts it on the post and redraws the header. A
                                    // position of -1 or past the end skips the row update and the
                                    // supportMap entry.
                                    if (object.optype == 2) {
                                        TeacherAnswer result = (TeacherAnswer) mAnswerAdapter.dataList.get(position);
                                        if (result != null) {
                                            result.author.supportcount = result.author.supportcount + 1;
                                        }
                                    } else if (object.optype == 3) {
                                        TeacherAnswer result = (TeacherAnswer) mAnswerAdapter.dataList.get(position);
                                        if (result != null) {
                                            result.author.supportcount = result.author.supportcount + 1;
                                        }
                                        firstPageMsb.paint.supportcount = firstPageMsb.paint.supportcount + 1;

                                        drawHeaderView(firstPageMsb);
                                    }
                                    // Answer supports are stored under questid + teacherid +
                                    // "msb", apart from the post's own key.
                                    MainApplication.getInstance().supportMap.put(questid + teacherid + "msb", 1);
                                    mAnswerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                TextView tv = (TextView) headerView.findViewById(R.id.firstpager_item_zantv);
                                firstPageMsb.paint.supportcount = firstPageMsb.paint.supportcount + 1;
                                tv.setVisibility(View.VISIBLE);
                                tv.setTextColor(Color.parseColor("#f50090"));
                                tv.setText(firstPageMsb.paint.supportcount + "");
                                ImageView imagev = (ImageView) headerView.findViewById(R.id.firstpager_item_zaniv);
                                imagev.setImageResource(R.drawable.main_zan_pressed);
                                MainApplication.getInstance().supportMap.put(questid, 1);
                            }
                            newSupport();
                        }
                    }

                }

            });
            supportRequest.execute(aq, -1);
        }
    }

    /**
     * Closing the pager puts the emoji icon back on the right of the edit box.
     */
    public void hideBiaoqing() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
            page_select.setVisibility(View.GONE);
            Drawable imgAble = getResources().getDrawable(R.drawable.chatting_biaoqin);
            mEditTextContent.setCompoundDrawablesWithIntrinsicBounds(null, null, imgAble, null);
        }
    }

    public void supportCount() {
    }

    /**
     * Adds the user at the head of the supporter list if no entry has the same _id, then redraws
     * the header through a posted runnable. With no support section nothing changes.
     */
    public void newSupport() {
        UserMsb user = new UserMsb();
        user._id = GlobalConstants.userid;
        user.userid = GlobalConstants.userid;
        user.nickname = GlobalConstants.nickname;
        user.cateid = GlobalConstants.usercateid;
        user.type = GlobalConstants.usertype;
        user.icon = GlobalConstants.icon;
        if (resultAnswer != null && resultAnswer.support != null && resultAnswer.support.list != null) {
            boolean have = false;
            for (UserMsb u : resultAnswer.support.list) {
                if (u._id.equals(user._id)) {
                    have = true;
                }
            }
            if (!have) {
                resultAnswer.support.list.add(0, user);

                headerView.post(new Runnable() {
                    @Override
                    public void run() {
                        drawHeaderView(firstPageMsb);
                    }
                });
            }
        }
    }

    public String paintText;

    /**
     * Opens the rating popup for teacherid; a rating answered with status 0 reloads the post,
     * otherwise the server's msg is shown.
     */
    public void showEvaluate(String teacherid) {
        evaluateTeacherid = teacherid;
        new EvaluatePopupWindow(AnswerNewActivity.this, aq.id(R.id.answer_all_layout).getView(), new EvaluatePopupWindow.OnEvaluateListener() {
            @Override
            public void onEvaluate(int patient, int professional, int experience) {
                MeiShuBabyApi.evaluation(questid, evaluateTeacherid, patient, professional, experience).callback(new AjaxCallback<EvaluateResult>() {
                    @Override
                    public void callback(String url, EvaluateResult object, AjaxStatus status) {
                        if (object != null && object.status == 0) {
                            initData(true);
                        } else if (object != null) {
                            CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
                        }
                    }
                }).execute(aq, -1);
            }
        });
    }

    /**
     * Type 2 opens TeacherActivity for every cateid. Type 1 opens StudentActivity, and other types
     * return the intent unchanged.
     */
    @Override
    public Intent setIntent4UserBrowser(Intent i, final String userid, final int type, int cateid) {
        // Both ids are added for every type; type 2 also adds cateid.
        i.putExtra("other_user_id", userid);
        i.putExtra("other_user_type", type);
        if (type == 2) {
            i.putExtra("cateid", cateid);
            if (cateid == 12) {
                i.setClass(this, TeacherActivity.class);
            } else {
                i.setClass(this, TeacherActivity.class);
            }
        } else if (type == 1) {
            i.setClass(this, StudentActivity.class);
        }
        return i;
    }

    /**
     * Clears the flag first so reloads do not reopen the keyboard, then focuses the box and asks
     * for the keyboard.
     */
    private void showInput() {
        showInput = false;
        mEditTextContent.setFocusableInTouchMode(true);
        mEditTextContent.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditTextContent, 0);
    }

    /**
     * Forward is offered only on others' posts that are not retweets, close or reopen only on the
     * user's own post, collect and report always. The menu reads the field firstPageMsb, not the
     * data argument.
     */
    protected void showPopopWindowMore(View v, FirstPageMsb data, int position) {
        List<String> popItems = new ArrayList<>();
        if (firstPageMsb != null && firstPageMsb.paint != null && !firstPageMsb.paint.isretweet && !isSelfPaint) {
            popItems.add("转发");
        }
        popItems.add("收藏");
        if (isSelfPaint && firstPageMsb != null && firstPageMsb.paint != null) {
            if (firstPageMsb.paint.isclosereply) {
                popItems.add("恢复讨论");
            } else popItems.add("关闭讨论");
        }
        popItems.add("举报");
        morePopupWindow = new MultipleItemPopupWindow(AnswerNewActivity.this, v, popItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && (v.getTag() instanceof String)) {
                    String item = (String) v.getTag();
                    morePopupWindow.dismiss();
                    if (!item.equals("转发") && !item.equals("收藏")) {
                        if (item.equals("关闭讨论")) {
                            closeReply();
                        } else if (item.equals("恢复讨论")) {
                            openReply();
                        } else if (item.equals("举报")) {
                            popupReport();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reports the post by its paint id; the local questid hides the field of the same name.
     */
    private void popupReport() {
        if (!SystemInfoUtil.isNetworkAvailable()) {
            CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
            return;
        }
        String questid = "";
        if (firstPageMsb != null) {
            questid = firstPageMsb.paint._id;
        }
        IwaaApi.block(questid, GlobalConstants.userid).execute(aq, -1);
        CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
    }

    /**
     * Code "2" closes the discussion; on status 0 isclosereply is set, so the send button refuses
     * comments and the menu offers reopening. openReply does the same with code "5".
     */
    private void closeReply() {
        weixinDialogInit("关闭讨论区...");
        closeReplyRequest = IwaaApi.operatetopic(firstPageMsb.paint._id, "2");
        closeReplyRequest.callback(new AjaxCallback<DeletePostResult>() {
            @Override
            public void callback(String url, DeletePostResult object, AjaxStatus status) {
                weixinDialog.cancel();
                if (AnswerNewActivity.this != null && object != null) {
                    if (object.status == 0) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "讨论区已关闭");
                        firstPageMsb.paint.isclosereply = true;
                    }
                }
            }
        });
        closeReplyRequest.execute(aq, -1);
    }

    private void openReply() {
        weixinDialogInit("开启讨论区...");
        openReplyRequest = IwaaApi.operatetopic(firstPageMsb.paint._id, "5");
        openReplyRequest.callback(new AjaxCallback<DeletePostResult>() {
            @Override
            public void callback(String url, DeletePostResult object, AjaxStatus status) {
                weixinDialog.cancel();
                if (AnswerNewActivity.this != null && object != null) {
                    if (object.status == 0) {
                        CommonUtil.toast(Toast.LENGTH_SHORT, "讨论区已开启");
                        firstPageMsb.paint.isclosereply = false;
                    }
                }
            }
        });
        openReplyRequest.execute(aq, -1);
    }

    /**
     * Adds this user's pending recordings for the post, read from CGXDB, to the parsed result. It
     * runs only for usertype 2 with a user id and a non-empty cgxMap. With no teacher answers, or
     * no entry by this user, a new entry holding every recording is appended; otherwise the
     * recordings are appended to the user's audioCGXs.
     */
    @Override
    public void transformCallBack(Object o) {
        PaintDetailResult result = (PaintDetailResult) o;
        if (result == null || this == null || questid == null || GlobalConstants.userid == null
                || GlobalConstants.usertype != 2 || MainApplication.getInstance().cgxMap == null || MainApplication.getInstance().cgxMap.keySet() == null || MainApplication.getInstance().cgxMap.keySet().size() == 0
                )
            return;
        TeacherAnswer temp = null;
        // recordings of this topic that are still waiting to be uploaded
        CGXDB cgxDB = new CGXDB(this);
        List<CgxMsb> list = cgxDB.getListByQuestid(questid);
        if (list == null || list.size() <= 0) return;
        if (result == null || result.teacher == null || result.teacher.size() == 0) {
            TeacherAnswer answer = transformCreateAnswer(list);
            if (result.teacher == null) result.teacher = new ArrayList<>();
            result.teacher.add(answer);
            return;
        }
        for (TeacherAnswer item : result.teacher) {
            if (item.author != null && item.author._id != null && item.author._id.equals(GlobalConstants.userid)) {
                temp = item;
                break;
            }
        }
        // An existing entry by this user gets an audioCGXs list if it has none, before the loop
        // below adds to it.
        if (temp != null) {
            if (temp.audioCGXs == null) temp.audioCGXs = new ArrayList<>();
        } else {
            TeacherAnswer answer = transformCreateAnswer(list);
            result.teacher.add(answer);
            return;
        }
        if (list != null && list.size() > 0) {
            for (CgxMsb cgx : list) {
                AudioCGXAnswerMsb audioCGX = new AudioCGXAnswerMsb(cgx._id, "", cgx.audioDuration, cgx.create_timestamp, cgx.status);
                temp.audioCGXs.add(audioCGX);
            }
        }
    }

    /**
     * Builds an entry authored by the logged-in user from the global profile, with one placeholder
     * per pending recording carrying its id, duration, creation time and status.
     */
    private TeacherAnswer transformCreateAnswer(List<CgxMsb> list) {
        TeacherAnswer answer = new TeacherAnswer();
        UserMsb author = new UserMsb();
        author._id = GlobalConstants.userid;
        author.ischeck = GlobalConstants.ischeck;
        author.nickname = GlobalConstants.nickname;
        author.icon = GlobalConstants.icon;
        author.type = GlobalConstants.usertype;
        author.answer_last_timestamp = System.currentTimeMillis() + "";
        City city = new City();
        city.city = GlobalConstants.city;
        city.province = GlobalConstants.province;
        author.local = city;
        answer.author = author;
        if (answer.audioCGXs == null) answer.audioCGXs = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CgxMsb cgx : list) {
                AudioCGXAnswerMsb audioCGX = new AudioCGXAnswerMsb(cgx._id, "", cgx.audioDuration, cgx.create_timestamp, cgx.status);
                answer.audioCGXs.add(audioCGX);
            }
        }
        return answer;
    }

    /**
     * Looks the list up again before selecting position 2.
     */
    private void selectListposition() {
        mPtrListView = (PullToRefreshListView) aq.id(R.id.detail_listview).getView();

        mPtrListView.getRefreshableView().setSelection(2);
    }

    /**
     * Merges an answer into the entry with the same author id, or adds it at the head when none
     * exists; false means nothing changed and the callers skip the redraw.
     */
    public boolean addTeacherItem(TeacherAnswer answer){
        if(answer == null || answer.author == null)return false;
        int idx = findTeacherById(answer.author._id);
        System.out.println("idx="+idx);
        return mergeTeacherAnswer(idx, answer);
    }
    /**
     * Linear search by author id; -1 when there are no teacher answers or no match.
     */
    public int findTeacherById(String teacherId){
        int idx = 0;
        if(resultAnswer !=null && resultAnswer.teacher != null && resultAnswer.teacher.size() > 0){
            for (TeacherAnswer answer:resultAnswer.teacher){
                if(answer.author != null && answer.author._id.equals(teacherId)){
                    return idx;
                }
                idx ++;
            }
        }
        return -1;
    }

    /**
     * idx -1 is a new author: the answer goes to the head, creating the list if needed. Otherwise
     * each non-empty section of the new answer is added to the old entry, classes is replaced, the
     * timestamp is copied and the entry moves to the head.
     */
    private boolean mergeTeacherAnswer(int idx, TeacherAnswer newAnswer){
        if(idx < 0 || resultAnswer.teacher == null || idx >= resultAnswer.teacher.size()){
            if(resultAnswer.teacher == null)resultAnswer.teacher = new ArrayList<>();
            if(resultAnswer.teacher.size() == 0 || idx < 0){
                resultAnswer.teacher.add(0, newAnswer);
                return true;
            }
            return false;
        }
        TeacherAnswer oldAnswer = resultAnswer.teacher.get(idx);
        if(oldAnswer.author == null || newAnswer.author == null || !oldAnswer.author._id.equals(newAnswer.author._id))return false;
        oldAnswer.author.answer_last_timestamp = newAnswer.author.answer_last_timestamp;
        // Each audio is inserted at index 0, so order reverses: new audios [a, b] end up as b, a
        // ahead of the old ones.
        if(newAnswer.audios != null && newAnswer.audios.size() != 0)
            for(AudioAnswerMsb audio:newAnswer.audios){
                oldAnswer.audios.add(0, audio);
            }
        if(newAnswer.audioCGXs != null && newAnswer.audioCGXs.size() != 0)
        {
            if(oldAnswer.audioCGXs == null)oldAnswer.audioCGXs = new ArrayList<>();
            for(AudioCGXAnswerMsb audioCGX:newAnswer.audioCGXs){
                oldAnswer.audioCGXs.add(audioCGX);
            }
        }
        if(newAnswer.replies != null && newAnswer.replies.size() != 0){
            if(oldAnswer.replies == null)oldAnswer.replies = new ArrayList<>();
            for(TextAnswerMsb textAnswer:newAnswer.replies){
                oldAnswer.replies.add(textAnswer);
            }
        }
        if(newAnswer.reasks != null && newAnswer.reasks.size() != 0){
            if(oldAnswer.reasks == null)oldAnswer.reasks = new ArrayList<>();
            for(ReaskMsb reaskAnswer:newAnswer.reasks){
                oldAnswer.reasks.add(reaskAnswer);
            }
        }
        if(newAnswer.works != null && newAnswer.works.size() != 0){
            for(WorkAnswerMsb item:newAnswer.works){
                oldAnswer.works.add(item);
            }
        }
        if(newAnswer.collects != null && newAnswer.collects.size() != 0){
            for(CollectMsb item:newAnswer.collects){
                oldAnswer.collects.add(item);
            }
        }
        if(newAnswer.classes != null){
            oldAnswer.classes = newAnswer.classes;
        }
        move2ListHead(idx);
        return true;
    }
    /**
     * Moves one entry to the front and keeps the others in order: [A, B, C] with idx 2 gives [C,
     * A, B]. Index 0 or out of range changes nothing.
     */
    private void move2ListHead(int idx){
        if(idx <= 0 || idx >= resultAnswer.teacher.size())return;
        TeacherAnswer answer = resultAnswer.teacher.remove(idx);
        resultAnswer.teacher.add(0, answer);
    }
}
