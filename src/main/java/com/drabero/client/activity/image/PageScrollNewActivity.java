/*
 * Shows a full-screen swipeable pager of pictures in one of four modes, picked by which intent
 * extra holds a value: a post's pictures (PaintMsb), a list of PicResult with author, tags and a
 * follow button, a generic object list, or plain images. Each page change in the first three modes
 * is turned into a message for mhandler. The handler rewrites the shared fields typeid, imgurl,
 * collect_title and share_pic_url for the page on screen. The save button, the collect buttons and
 * the follow button read those fields when clicked. So every action works on whatever page the
 * handler last recorded.
 */
package com.drabero.client.activity.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.Image_Paint;
import com.drabero.client.bean.serverRetObj.PaintMsb;
import com.drabero.client.bean.serverRetObj.PicResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bigimage.PageAdapterNew;
import com.drabero.client.interfaces.BigImgInter;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.photoview.HackyViewPager;
import com.drabero.client.widget.ShareFavUpdatePopupWindow;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvelin.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PageScrollNewActivity extends BaseActivity {
	AQuery aq;
	private HackyViewPager gallery;

	/**
	 * Keys of the intent extras read in onCreate; PAINTMSB, RESULT, IMGS and ONLYIMGS each carry
	 * one of the possible picture sources.
	 */
	public static final String FIRSTCATENAME = "firstCateName";

	public static final String NICK_NAME = "nick_name";

	private String authorNick = "";

	private ShareFavUpdatePopupWindow mPopupWindow;

	public static final String RESULT = "result";

	public static final String IMGS = "imgs";

	public static final String PAINTMSB = "paintMsb";

	public static final String ISCOMMON = "iscommon";

	public static final String POSITION = "position";

	public static final String ONLYIMGS = "onlyimages";

	public static final String TYPE = "type";

	/**
	 * Only one source drives the pager: onCreate tries paintMsb, then urls, then urlsCommon, then
	 * images, and takes the first non-null one. When a bundle exists, the initial empty lists are
	 * replaced by Bundle.getSerializable results, which are null for absent keys, so the null
	 * checks pick the mode that was actually passed.
	 */
	PaintMsb paintMsb = null;
	ArrayList<PicResult> urls = new ArrayList<PicResult>();
	ArrayList<Object> urlsCommon = new ArrayList<Object>();
	ArrayList<Object> images = new ArrayList<Object>();

	/**
	 * Whether the head and bottom bars are shown in list mode; each tap on a picture flips it.
	 */
	boolean isshow = true;
	private int position;
	private String url;

	/**
	 * One message code per pager mode, so each mode's listener and initial post reach only its own
	 * branch of mhandler.
	 */
	private final int WHAT = 10;

	private final int WHATCOMMON = 11;

	private final int WHATPAINT = 12;

	/**
	 * Details of the page on screen, rewritten on each page change and read later by the collect
	 * and save actions.
	 */
	private String typeid;

	private String imgurl;

	private String collect_title;

	private String share_pic_url;

	private boolean iscommon = true;

	/**
	 * Selects which follow set is consulted and updated: 1 uses ImageActivity.getFlows(), any
	 * other value uses SearchImageActivity.getFlows().
	 */
	private int type = 1;

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and page-change
	 * handling runs on that thread's queue. msg.arg1 always carries the zero-based pager position.
	 */
	private final Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case WHAT: {
				// Index into urls; the same PicResult supplies the id, the big image to save and
				// the small image for sharing.
				int index = msg.arg1;
				url = urls.get(index).id;

				typeid = urls.get(index).id;
				imgurl = urls.get(index).big;
				collect_title = urls.get(index).title;
				share_pic_url = urls.get(index).small;

				final PicResult pic = urls.get(index);
				if (pic != null) {
					// Fills the author row: nickname, then the avatar, with the default icon when
					// the author has no icon URL.
					aq.id(R.id.au).text(pic.author.nickname);
					if (TextUtils.isEmpty(pic.author.icon)) {
						aq.id(R.id.m1).image(R.drawable.default_student_icon);
					} else {
						BitmapUtil.loadImage(aq.id(R.id.m1),
								XxmdClientImageApi
										.getHxImageUrlForHW(pic.author.icon),
								teacherIconOptions);
					}

					// The tag row is emptied first, so tags from the previously shown page do not
					// pile up.
					LinearLayout l = (LinearLayout) aq.id(R.id.tagl).getView();
					l.removeAllViews();
					// 设置标签
					if (pic.tag != null && pic.tag.length > 0) {
						handlertag(pic.tag, l);
					}
					aq.id(R.id.b1).clicked(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != pic && null != pic.author
									&& null != pic.author._id
									&& !"".equals(pic.author._id)
									&& !Commons.isSelf(pic.author._id, true)) {
								// 进入作者个人空间页面
								startUserBrowserActivity(pic.author._id,
										pic.author.type, pic.author.cateid);
							}
						}
					});
					// Kept in a field because the follow button's listener reads it when clicked,
					// long after this message was handled.
					useridOther = pic.author._id;
					// An author already in the follow set shows the followed label and the button
					// stops taking clicks; otherwise it offers following again.
					if (type == 1) {
						if (useridOther != null
								&& ImageActivity.getFlows().contains(
										useridOther)) {
							follow_textview.setText("已关注");
							follow_textview.setClickable(false);
						} else {
							follow_textview.setText("+ 加关注");
							follow_textview.setClickable(true);
						}
					} else {
						if (useridOther != null
								&& SearchImageActivity.getFlows().contains(
										useridOther)) {
							follow_textview.setText("已关注");
							follow_textview.setClickable(false);
						} else {
							follow_textview.setText("+ 加关注");
							follow_textview.setClickable(true);
						}
					}
				}
				break;
			}
			case WHATCOMMON:
				int index = msg.arg1;
				// Page indicator is one-based: index 2 of 5 items shows "3/5". A single item
				// replaces it with the view-large label instead.
				aq.id(R.id.page).text(
						(index + 1) + "/" + urlsCommon.size() + "");
				if (null != urlsCommon && urlsCommon.size() == 1) {
					aq.id(R.id.page).text("查看大图");
				}

				// Only the first element's class is checked, so the list is taken to hold
				// WorkPicResult throughout. A post's pictures (Image_Paint) set only imgurl, for
				// saving.
				if (null != urlsCommon && urlsCommon.size() > 0
						&& urlsCommon.get(0) instanceof WorkPicResult) {
					WorkPicResult workpic = (WorkPicResult) urlsCommon
							.get(index);
					typeid = workpic._id;
					imgurl = workpic.big;
					share_pic_url = workpic.small;
				} else if (urlsCommon.get(index) instanceof Image_Paint) {
					imgurl = ((Image_Paint) urlsCommon.get(index)).imgurl;
				}

				break;
			case WHATPAINT:
				// Post mode: both the saved and the shared URL are the picture's own imgurl.
				int pos = msg.arg1;
				imgurl = paintMsb.imgs.get(pos).imgurl;
				share_pic_url = paintMsb.imgs.get(pos).imgurl;

				// Same indicator rule as the common mode, e.g. position 0 of 3 pictures shows
				// "1/3".
				aq.id(R.id.page).text((pos + 1) + "/" + paintMsb.imgs.size());
				if (null != paintMsb && null != paintMsb.imgs
						&& paintMsb.imgs.size() == 1) {
					aq.id(R.id.page).text("查看大图");
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Adds one clickable grey 16dp TextView per non-blank tag to the given row; blank or
	 * whitespace-only tags are skipped.
	 */
	private void handlertag(String[] tag, LinearLayout l) {
		for (String t : tag) {
			if (!StringUtils.isBlank(t)) {
				TextView text = new TextView(this);

				text.setTextColor(Color.GRAY);
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

				text.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// The tag text is kept on the view, so the shared click listener reads it back
				// from whichever view was tapped.
				text.setTag(t);

				text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatUtil.onEvent(PageScrollNewActivity.this,
								"pic_xiangqing_tag");

						// Opens ImageActivity in tag mode, passing the tag text both as its name
						// and as its tag name.
						Intent intent = new Intent(PageScrollNewActivity.this,
								ImageActivity.class);
						intent.putExtra("name",
								v.getTag() != null ? v.getTag().toString() : "");
						intent.putExtra("istag", true);
						intent.putExtra("tagname", v.getTag() != null ? v.getTag().toString()
								: "");
						startActivity(intent);
					}
				});
				text.setText(t);
				// Right padding of 10 pixels separates consecutive tags.
				text.setPadding(0, 0, 10, 0);
				l.addView(text);
			}
		}
	}

	String useridOther;
	TextView follow_textview;
	private String firstCateName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg_main_new);
		aq = new AQuery(this);

		gallery = (HackyViewPager) findViewById(R.id.gallery1);

		if (getIntent().hasExtra(FIRSTCATENAME)) {
			firstCateName = getIntent().getStringExtra(FIRSTCATENAME);
		}

		// getExtras() returns null when the intent has no extras at all, which is the only case
		// handled as missing parameters.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			paintMsb = (PaintMsb) bundle.getSerializable(PAINTMSB);
			urls = (ArrayList<PicResult>) bundle.getSerializable(RESULT);
			urlsCommon = (ArrayList<Object>) bundle.getSerializable(IMGS);
			images = (ArrayList<Object>) bundle.getSerializable(ONLYIMGS);
			iscommon = getIntent().getBooleanExtra(ISCOMMON, true);
			position = getIntent().getIntExtra(POSITION, 0);

			authorNick = bundle.getString(NICK_NAME, "");
			type = getIntent().getIntExtra(TYPE, 1);

		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "未获取到参数");
			finish();
		}

		// Avatar options must exist before any WHAT message is handled, since that branch passes
		// them to BitmapUtil.loadImage.
		teacherIconOptions = BitmapUtil.getLoadImageOptions(
				R.drawable.default_student_icon, true);
		teacherIconOptions.animation = R.anim.activity_in_default;

		// Post mode: black background, head and bottom hidden, and only the compact bottom bar
		// with back, page indicator, collect and share.
		if (paintMsb != null) {
			// For a post with isretweet set, collecting uses its fromid; otherwise its own _id.
			if (paintMsb.isretweet) {
				typeid = paintMsb.fromid;
			} else {
				typeid = paintMsb._id;
			}
			aq.id(R.id.bottomcommon).visible();

			aq.id(R.id.head).gone().enabled(false);

			aq.id(R.id.bottom).gone().enabled(false);
			aq.id(R.id.ll).backgroundColor(0xFF000000);

			aq.id(R.id.back).clickable(true).clicked(cancelListener);
			
			if (null != paintMsb && null != paintMsb.imgs
					&& paintMsb.imgs.size() == 1) {
				aq.id(R.id.page).text("查看大图");
			}

			// PageAdapterNew receives the source in a different argument slot per mode; here only
			// the fourth one, the post's picture list.
			PageAdapterNew pageAdapter = new PageAdapterNew(
					PageScrollNewActivity.this, null, null, paintMsb.imgs);

			gallery.setAdapter(pageAdapter);
			gallery.setCurrentItem(position);

			gallery.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Dropping any pending message of this kind first means quick swipes leave
					// only the latest position queued.
					mhandler.removeMessages(WHATPAINT);
					Message msg = mhandler.obtainMessage();
					msg.what = WHATPAINT;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// setCurrentItem does not report the starting page through the listener registered
			// afterwards, so the first message is posted here to fill the indicator and fields for
			// the initial position.
			gallery.post(new Runnable() {
				@Override
				public void run() {
					mhandler.removeMessages(WHATPAINT);
					Message msg = mhandler.obtainMessage();
					msg.what = WHATPAINT;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}
			});

			aq.id(R.id.collect).enabled(true).clickable(true)
					.clicked(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A non-empty user id means logged in; otherwise the login screen is
							// opened and nothing is sent.
							if (!TextUtils.isEmpty(GlobalConstants.userid)) {
								collectRequest = DrabeRoVison2Api.collect("1",
										"6", typeid,
										imgurl);
								collectRequest
										.callback(new AjaxCallback<BaseResult>() {
											public void callback(String url,
													BaseResult object,
													AjaxStatus status) {
												if (this != null) {

													// Status 0 means the collect succeeded; any other
													// status shows the failure toast with the server's
													// msg. A null result shows no toast.
													if (object != null) {
														if (object.status != 0) {
															CommonUtil
																	.toast(Toast.LENGTH_SHORT,
																			"收藏失败 "
																					.concat(object == null ? ""
																							: object.msg));
														} else {
															CommonUtil.toast(Toast.LENGTH_SHORT,
																	"收藏成功 ");
														}
													}
												}
											};
										});
								collectRequest.execute(aq, -1);
							} else {
								Commons.gotoLoginActivity(PageScrollNewActivity.this);
							}

						}
					});

			aq.id(R.id.share).enabled(true).clickable(true)
					.clicked(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});

			// Shows the post's comment count and like count below the picture.
			aq.id(R.id.other_info).text(
					"评论:" + paintMsb.allcount + " 赞:" + paintMsb.supportcount);
		} else if (null != urls) {

			// List mode: the starting position's values are set directly so they are filled before
			// the initial message is handled.
			url = urls.get(position).id;

			typeid = urls.get(position).id;
			imgurl = urls.get(position).big;
			collect_title = urls.get(position).title;
			share_pic_url = urls.get(position).small;

			final PageAdapterNew pageAdapter = new PageAdapterNew(
					PageScrollNewActivity.this, urls, null, null);

			gallery.setAdapter(pageAdapter);
			gallery.setCurrentItem(position);

			gallery.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mhandler.removeMessages(WHAT);
					Message msg = mhandler.obtainMessage();
					msg.what = WHAT;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			gallery.post(new Runnable() {
				@Override
				public void run() {
					mhandler.removeMessages(WHAT);
					Message msg = mhandler.obtainMessage();
					msg.what = WHAT;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}
			});
			// List mode uses the full head and bottom bars instead of the compact bottom bar.
			aq.id(R.id.bottomcommon).gone().enabled(false);

			isshow = true;
			// A tap on a picture toggles the bars. On hide, the head becomes gone and the bottom
			// invisible, each with a slide-out animation; on show, both slide back in and are
			// re-enabled.
			pageAdapter.setBiginter(new BigImgInter() {
				@Override
				public void handlerBigImg(View v) {
					isshow = !isshow;
					if (isshow == false) {

						aq.id(R.id.head).gone().enabled(false)
								.animate(R.anim.activity_out_slide_up);

						aq.id(R.id.bottom).invisible().enabled(false)
								.animate(R.anim.activity_out_slide_down);
					} else {
						aq.id(R.id.head).visible().enabled(true)
								.animate(R.anim.activity_in_slide_down);

						aq.id(R.id.bottom).visible().enabled(true)
								.animate(R.anim.activity_in_slide_up);
					}
				}
			});

			// Stored in a field because the WHAT branch of mhandler updates its label and
			// clickability on each page change.
			follow_textview = aq.id(R.id.follow_textview).getTextView();
			aq.id(R.id.follow_textview).clickable(true)
					.clicked(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Following needs a logged-in user and a different author; both
							// failures return with a toast before any request is sent.
							if (GlobalConstants.userid == null
									|| GlobalConstants.userid.equals("")) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "请先登录");
								return;
							} else if (GlobalConstants.userid
									.equals(useridOther)) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无法关注自己");
								return;
							}
							StatUtil.onEvent(PageScrollNewActivity.this,
									"pic_xiangqing_follow");
							weixinDialogInit("正在处理中...");
							followRequest = DrabeRoApi
									.getFollowTest(useridOther);
							followRequest
									.callback(new AjaxCallback<BaseResult>() {
										public void callback(String url,
												BaseResult object,
												AjaxStatus status) {

											WangLog.log(TestProtocol.class,
													String.valueOf(object));
											// The progress dialog is closed before the result is
											// inspected, so it closes on success, on failure and
											// when the result is null.
											weixinDialog.cancel();
											if (this != null
													&& object != null) {
												if (object.status != 0) {
													CommonUtil
															.toast(Toast.LENGTH_SHORT,
																	"关注失败 "
																			+ object.msg);
												} else {
													// On success the author joins the follow set chosen
													// by type, so later pages by the same author show
													// the followed label through mhandler. The button is
													// also locked here at once.
													MainApplication
															.getInstance().isRefreshMe = true;
													if (type == 1) {
														ImageActivity
																.getFlows()
																.add(useridOther);
													} else {
														SearchImageActivity
																.getFlows()
																.add(useridOther);
													}
													follow_textview.setText("已关注");
													follow_textview
															.setClickable(false);
												}
											}
										}
									});
							followRequest.execute(aq, -1);

						}
					});

			// The header is built with cancelListener for back and shareListener for its menu
			// icon.
			initHander(true, true, "", 0, cancelListener, "图片浏览", 0, null,
					"", R.drawable.icon_pop_menu, shareListener);
		} else if (null != urlsCommon) {
			// Common mode: head and bottom are hidden and the compact bottom bar with back and
			// page indicator is shown on a black background.
			aq.id(R.id.bottomcommon).visible();

			PageAdapterNew pageAdapter = new PageAdapterNew(
					PageScrollNewActivity.this, null, urlsCommon, null);

			gallery.setAdapter(pageAdapter);
			gallery.setCurrentItem(position);

			gallery.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mhandler.removeMessages(WHATCOMMON);
					Message msg = mhandler.obtainMessage();
					msg.what = WHATCOMMON;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			gallery.post(new Runnable() {
				@Override
				public void run() {
					mhandler.removeMessages(WHATCOMMON);
					Message msg = mhandler.obtainMessage();
					msg.what = WHATCOMMON;
					msg.arg1 = position;
					mhandler.sendMessage(msg);
				}
			});

			aq.id(R.id.head).gone().enabled(false);

			aq.id(R.id.bottom).gone().enabled(false);

			if (null != urlsCommon && urlsCommon.size() == 1) {
				aq.id(R.id.page).text("查看大图");
			}

			// Only when the first item is a WorkPicResult are the starting page's id and image
			// URLs taken from it, and the menu is hidden.
			if (null != urlsCommon && urlsCommon.size() > 0
					&& urlsCommon.get(0) instanceof WorkPicResult) {
				if (urlsCommon.get(0) instanceof WorkPicResult) {
					WorkPicResult pic = (WorkPicResult) urlsCommon.get(position);
					typeid = pic._id;
					imgurl = pic.big;
					share_pic_url = pic.small;

					aq.id(R.id.menu).gone();
				}
			}

			aq.id(R.id.back).clickable(true).clicked(cancelListener);
			aq.id(R.id.ll).backgroundColor(0xFF000000);
		} else if (null != images) {
			PageAdapterNew pageAdapter = new PageAdapterNew(
					PageScrollNewActivity.this, null, images, null);
			gallery.setAdapter(pageAdapter);
			gallery.setCurrentItem(position);

			aq.id(R.id.bottom).gone().enabled(false);

			initHander(true, "", 0, cancelListener, "查看大图", 0, null, "", 0, null);
		}

		// Registered in every mode; saving uses whatever imgurl the current mode last recorded.
		aq.id(R.id.save).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save2sdcard(PageScrollNewActivity.this);
			}
		});
	}
	private BaseProtocol<BaseResult> collectRequest;
	private BaseProtocol<BaseResult> followRequest;

	private ImageOptions teacherIconOptions;

	/**
	 * Saves the current imgurl into an "iwaa" folder on external storage and registers it with the
	 * media library. A copy in ImageLoader's disk cache is copied byte for byte. Otherwise the
	 * image is downloaded and re-encoded as JPEG at quality 100.
	 */
	private void save2sdcard(Context context) {
		final File appDir = new File(Environment.getExternalStorageDirectory(),
				"iwaa");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		// The disk cache is keyed by the image URL; null means the picture has not been cached
		// yet.
		File file = ImageLoader.getInstance().getDiskCache().get(imgurl);
		if (file == null) {

			// The image is loaded without a view only to get the bitmap. NONE_SAFE
			// keeps the full size unless it exceeds what can be displayed.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).imageScaleType(ImageScaleType.NONE_SAFE)
					.build();
			ImageLoader.getInstance().loadImage(imgurl,
					options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// Files are named by the current time in milliseconds, e.g.
							// 1700000000000.jpg.
							String fileName = System.currentTimeMillis()
									+ ".jpg";
							File file = new File(appDir, fileName);
							try {
								FileOutputStream fos = new FileOutputStream(
										file);
								try {
									loadedImage.compress(Bitmap.CompressFormat.JPEG,
											100, fos);
									fos.flush();
								} finally {
									fos.close();
								}
								// insertImage failing with FileNotFoundException is caught on its
								// own, so the scanner broadcast below is still sent.
								try {
									MediaStore.Images.Media.insertImage(
											getApplicationContext()
													.getContentResolver(),
											file.getAbsolutePath(), fileName,
											null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// The scanner broadcast makes the new file visible to gallery
								// apps.
								getApplicationContext()
										.sendBroadcast(
												new Intent(
														Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.fromFile(file)));
							} catch (Exception e) {
								// Any other failure removes the partly written file and shows the
								// failure toast.
								file.delete();
								Toast.makeText(getApplicationContext(), "保存失败",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}
					});

		} else {
			try {

				String fileName = System.currentTimeMillis() + ".jpg";
				File out = new File(appDir, fileName);
				// Nested try/finally blocks close both streams even when reading or writing
				// throws.
				InputStream input = new FileInputStream(file);
				try {
					OutputStream myOutput = new FileOutputStream(out);
					try {
						byte[] buffer = new byte[1024];
						int length;
						// read returns -1 at end of file; the loop copies each chunk of up to 1024
						// bytes until then.
						while ((length = input.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
						myOutput.flush();
					} finally {
						myOutput.close();
					}
				} finally {
					input.close();
				}
				// Only the cached path reports success. The download path reports only
				// failure.
				Toast.makeText(this, "成功保存到相册", Toast.LENGTH_SHORT).show();

				try {
					MediaStore.Images.Media.insertImage(
							context.getContentResolver(),
							out.getAbsolutePath(), fileName, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				getApplicationContext().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.fromFile(out)));
			} catch (Exception e) {
				Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes the activity; used by every mode's back control.
	 */
	public OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Opens a popup with share and favorite entries anchored under the header's menu icon.
	 */
	public OnClickListener shareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupWindow = new ShareFavUpdatePopupWindow(
					PageScrollNewActivity.this, new String[] { "分享", "收藏" },
					new int[] { R.drawable.icon_pop_share,
							R.drawable.icon_pop_fav }, new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the favorite entry performs an action; any entry click then
							// closes the popup.
							switch (v.getId()) {
							case R.id.pop_fav:
								if (!TextUtils.isEmpty(GlobalConstants.userid)) {
									StatUtil.onEvent(PageScrollNewActivity.this,
											"1_3_add_favorite");
									// Unlike the post-mode collect, this request also sends the
									// picture's title and the first category name from the intent.
									collectRequest = DrabeRoVison2Api.collect(
											"1", "2", typeid,
											imgurl,
											collect_title, firstCateName);
									collectRequest
											.callback(new AjaxCallback<BaseResult>() {
												public void callback(
														String url,
														BaseResult object,
														AjaxStatus status) {
													if (this != null) {

														if (object != null) {
															if (object.status != 0) {
																CommonUtil
																		.toast(Toast.LENGTH_SHORT,
																				"收藏失败 "
																						.concat(object == null ? ""
																								: object.msg));
															} else {
																CommonUtil
																		.toast(Toast.LENGTH_SHORT,
																				"收藏成功 ");
															}
														}
													}
												};
											});
									collectRequest.execute(aq, -1);
								} else {
									Commons.gotoLoginActivity(PageScrollNewActivity.this);
								}
								break;
							}
							mPopupWindow.dismiss();
						}
					});
			mPopupWindow.showAsDropDown(v.findViewById(R.id.iv_menu));
		}
	};

}
