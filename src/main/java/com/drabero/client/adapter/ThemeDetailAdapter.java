/*
 * A list adapter that renders a feed of FirstPageMsb entries, drawing each one as a full post, an
 * ad, a sign-in card or a bare placeholder depending on which fields it carries. getView fills one
 * shared AQuery against each recycled row and wires click handlers that open the detail screen,
 * like a post, open the poster's profile or show a more-actions popup. Likes are shared state:
 * supportApi writes the new count into MainApplication's supportMap and calls
 * notifyDataSetChanged, and getView then reads that map to show the count and highlight. Network
 * actions (like, sign in, collect, retweet, report) each build a request protocol object, attach
 * an AjaxCallback that toasts the result, and execute it through the same AQuery.
 */
package com.drabero.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.found.ThemeDetailListActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FirstPageMsb;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.Recommend;
import com.drabero.client.bean.serverRetObj.SignInResult;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.bean.serverRetObj.v3.AdsMsb;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoApiHTML;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.view.MyClickSpan;
import com.drabero.client.view.NoScrollGridView;
import com.drabero.client.view.ZhuanFa_SimpleCommonDialog;
import com.drabero.client.view.ZhuanFa_SimpleCommonDialog.OnConfirmListener;
import com.drabero.client.widget.MultipleItemPopupWindow;
import com.drabero.client.widget.SelectAddPopupWindow;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norvelin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeDetailAdapter extends BaseAdapter {

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_student_icon)
			.showImageOnLoading(R.drawable.default_student_icon)
			.showImageOnFail(R.drawable.default_student_icon).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * One AQuery is shared by getView, the callbacks and every request; getView rebinds it to each
	 * row with recycle, so id lookups only hit the row drawn most recently.
	 */
	private final AQuery aq;
	private Activity mActivity;
	/**
	 * Rebuilt by every weixinDialogInit call; request callbacks cancel whichever dialog is
	 * current.
	 */
	public WeiXinLoadingDialog weixinDialog;
	/**
	 * Read only when a dialog is built, so setting it changes dialogs created afterwards, not one
	 * already showing.
	 */
	boolean isCancelable = false;

	private BaseProtocol<SupportMsb> supportRequest;
	private int total;
	private BaseProtocol<BaseResult> collectRequest;
	private MultipleItemPopupWindow morePopupWindow;
	SelectAddPopupWindow menuWindow;
	/**
	 * The activity is used for intents, dialogs and popups; userDetailListener further requires it
	 * to be a ThemeDetailListActivity.
	 */
	public  ThemeDetailAdapter(Activity act) {
		aq = new AQuery(act);
		dataList = new ArrayList<FirstPageMsb>();
		mActivity = act;
	}

    @Override
    public int getCount() {
        // dataList is final and created in the constructor, so the null checks here only guard the
        // contract.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public FirstPageMsb getItem(int i) {
        return dataList != null ? dataList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Backing list in display order; the position passed to getView, the click handlers and
     * popupReport indexes straight into it.
     */
    public final List<FirstPageMsb> dataList;

    public void addItems(List<FirstPageMsb> list) {
        // Appends without notifying; callers must call notifyDataSetChanged afterwards for the
        // list to redraw.
        dataList.addAll(list);
    }

    public void clearItems() {
        dataList.clear();
    }

	public void setWeixinCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
	}

	/**
	 * Shows a new modal loading dialog that a tap outside cannot dismiss; back-button cancelling
	 * follows isCancelable as it stands at this moment.
	 */
	public void weixinDialogInit(String msg) {
		weixinDialog = new WeiXinLoadingDialog(mActivity);
		weixinDialog.setShowMsg(msg);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(isCancelable);
		weixinDialog.show();
	}
	/**
	 * Sends a like for questid; count is the like count currently on the tapped view, and on
	 * success the map stores count + 1. Example: supportcount 4, tap, server status 0, map gets 5,
	 * the redraw shows 5 in the highlight colour.
	 */
	public void supportApi(final String questid, final int count) {
		// 判断网络是否有连接
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			weixinDialogInit("正在处理中...");
			setWeixinCancelable(true);
			supportRequest = DrabeRoVison2Api.support(questid, "");
			supportRequest.callback(new AjaxCallback<SupportMsb>() {
				@Override
				public void callback(String url, SupportMsb object,
						AjaxStatus status) {
					// The dialog is closed before the status check so it disappears on both
					// success and server error.
					if (weixinDialog != null)
						weixinDialog.cancel();

					if (this != null && object != null) {
						// A non-zero status is a server-side refusal; its message is shown and the
						// map stays unchanged, so the row keeps its old count.
						if (object.status != 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
						} else {

							MainApplication.getInstance().supportMap.put(
									questid, count + 1);

							// Triggers getView for visible rows, which is where the stored count
							// turns into the new label and colour.
							notifyDataSetChanged();
						}
					}
				}

			});
			supportRequest.execute(aq, -1);
		}
	}
	/**
	 * Picks a layout from the entry's fields: author present gives the post row, no author with
	 * ads and null showview gives the ad row, ads with showview gives the sign-in card, and any
	 * other author-less entry gets a plain row. The sign-in and plain branches return early; the
	 * post and ad branches fall through to the shared row-click listener at the end.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// Remembers the last position drawn; nothing in this adapter reads it back.
			positionGetView = position;
			final  FirstPageMsb data = dataList.get(position);
			if (data != null && data.author != null) {
				// aq.inflate reuses convertView when it was made from the same layout and inflates
				// a new one otherwise, and recycle points aq at that row so the following id
				// lookups stay inside it.
				convertView = aq.inflate(convertView,
						R.layout.firstpage_list_item_new_now, null);
			
				aq.recycle(convertView);
				aq.id(R.id.student_name).text(data.author.nickname);
				// Grade is hidden for authors of type 2, the same value that marks a row as a
				// teacher below.
				if (!TextUtils.isEmpty(data.author.grade)&&data.author.type!=2) {
					aq.id(R.id.tv_school).text(data.author.grade);
					aq.id(R.id.tv_school).visible();
				} else {
					aq.id(R.id.tv_school).visibility(View.GONE);
				}
				if (data.paint.questype > 0 && data.author.type != 2) {
					// Tag list indexes are questype - 1, so this keeps questype within the list
					// size. Example: five tags, questype 5 gives 6 > 5 and reads index 4; questype
					// 6 fails and the label is blanked.
					if ((GlobalConstants.getTaglist().size() + 1) > data.paint.questype) {
						ProblemTag startTag = GlobalConstants.getTaglist().get(data.paint.questype-1);
						aq.id(R.id.timeit).text(startTag.name);
						aq.id(R.id.timeit).visibility(View.VISIBLE);
					} else {
						aq.id(R.id.timeit).text("");
					}
				} else {
					aq.id(R.id.timeit).visibility(View.GONE);
				}

				if (data.replyAuthor != null && !TextUtils.isEmpty(data.replyAuthor.nickname)) {
					aq.id(R.id.answer_tv_author).text(data.replyAuthor.nickname);
				}

				if (data.author != null && data.author.local != null
						&& data.author.local.province != null) {
					aq.id(R.id.tv_city).text(
							data.author.local.province);
					aq.id(R.id.tv_city).visible();
				} else {
					aq.id(R.id.tv_city).gone();
				}

				if (TextUtils.isEmpty(data.paint.theme)) {
					aq.id(R.id.theme).gone();
				} else {
					aq.id(R.id.theme).visible();
					aq.id(R.id.theme).text(data.paint.theme);
				}

				// Retweets get a label (the entry's own retext, or a default) and a grey
				// background; others reset the background to 0 so a reused row does not keep the
				// grey.
				if (data.paint.isretweet) {
					aq.id(R.id.tv_zhuanfa).visible();

					aq.id(R.id.tv_zhuanfa).text(
							TextUtils.isEmpty(data.paint.retext) ? "转发"
									: data.paint.retext);
					aq.id(R.id.ll_all).backgroundColor(Color.parseColor("#F2F2F2"));
				} else {
					aq.id(R.id.tv_zhuanfa).visibility(View.GONE);
					aq.id(R.id.ll_all).backgroundColor(0);
				}
				
				// Both the header and the body text open the same detail screen as a tap on the
				// row.
				aq.id(R.id.rl1).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickPosition(position);
					}
				});
				aq.id(R.id.questtext).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickPosition(position);
					}
				});

				String datetime = null;
				if (!TextUtils.isEmpty(data.paint.last_modified_time)) {
					datetime = Commons
							.getShowdate(data.paint.last_modified_time);
				}

				aq.id(R.id.questtime).text(datetime == null ? "" : datetime);

				// 已点评
				if (data.paint.replytype > 1 && data.replyAuthor != null) {
					aq.id(R.id.answer_type_status_layout_out).visible();
					aq.id(R.id.answer_type).text("已评论");
				} else {
					aq.id(R.id.answer_type_status_layout_out).gone();
				}
				//判断是老师
		        if(data.author.type == 2){
		        	aq.id(R.id.tv_type).getTextView().setText("老师");
		        }else{
		        	aq.id(R.id.tv_type).getTextView().setText("");
		        }
				// The answer-first button only appears when the viewer is type 2, the post has no
				// answers yet and the author is type 1, and it hides the reviewed badge shown just
				// above.
				if (GlobalConstants.usertype == 2 && (data.paint.answercount)==0
						&& data.author.type == 1) {
					aq.id(R.id.firstpager_list_rushtoanswer).visible();
					aq.id(R.id.answer_type_status_layout_out).gone();

					aq.id(R.id.firstpager_list_rushtoanswer).getView()
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            clickPosition(position);
                        }
                    });
				} else {
					aq.id(R.id.firstpager_list_rushtoanswer).gone();
				}
			
				// 显示点赞number
				if (MainApplication.getInstance().supportMap
						.containsKey(data.paint._id)
						&& MainApplication.getInstance().supportMap.get(data.paint._id) > data.paint.supportcount) {
					aq.id(R.id.firstpager_item_zantv).text(
							"" + MainApplication.getInstance().supportMap.get(data.paint._id));
					// In this branch the tags become Strings, while the other branch stores
					// Integers; the like listeners below only act on Integer tags, so tapping a
					// row whose count comes from the map sends no request.
					aq.id(R.id.firstpager_item_zan_ll).tag(
							String.valueOf(MainApplication.getInstance().supportMap.get(data.paint._id)));
					aq.id(R.id.firstpager_item_zantv).tag(aq.id(R.id.firstpager_item_zan_ll).getTag());
					aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
				} else {
					aq.id(R.id.firstpager_item_zan_ll).tag(data.paint.supportcount);
					aq.id(R.id.firstpager_item_zantv).tag(data.paint.supportcount);
					if (data.paint.supportcount > 0) {
						aq.id(R.id.firstpager_item_zaniv).visibility(View.VISIBLE);
						aq.id(R.id.firstpager_item_zantv).text("" + data.paint.supportcount);
					} else {
						aq.id(R.id.firstpager_item_zantv).text("赞");
					}
				}

				// 判断是否点赞过
				if (!MainApplication.getInstance().supportMap
						.containsKey(data.paint._id)) {
					aq.id(R.id.firstpager_item_zaniv).background(
							R.drawable.main_zan);
					aq.id(R.id.firstpager_item_zantv).textColor(
							Color.parseColor("#8e8e8e"));
				} else {
					aq.id(R.id.firstpager_item_zantv).textColor(
							Color.parseColor("#f50090"));
					aq.id(R.id.firstpager_item_zaniv).background(
							R.drawable.main_zan_pressed);
				}

				int commentCount = data.paint.allcount;
				int readCount = data.paint.viewcount;
				int zanCount = data.paint.supportcount;
				
				// Adds one like locally when the map holds the id, so the sum reflects a like the
				// server data may not include yet. Example: 10 views, 4 likes, 3 comments, liked
				// here gives 10 + 5 + 3 = 18.
				if (MainApplication.getInstance().supportMap
						.containsKey(data.paint._id))
					zanCount = zanCount + 1;

				int allcount = readCount + zanCount + commentCount;
				aq.id(R.id.firstpager_item_allsum).getTextView().setText(allcount+"");
				aq.id(R.id.firstpager_item_comments).getTextView().setText(data.paint.allcount+"");

				aq.id(R.id.firstpager_item_redu_ll).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickPosition(position);
					}
				});

				// Opens the answer screen with the input shown; a retweet passes fromid so
				// comments go to the source post rather than the retweet entry.
				aq.id(R.id.firstpager_item_comment_ll).clicked(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Activity act = mActivity;
						Intent intent = new Intent(act,
								AnswerNewActivity.class);
						if (data.paint != null && data.paint.isretweet) {
							intent.putExtra("questid", data.paint.fromid);
						} else if (data.paint != null) {
							intent.putExtra("questid", data.paint._id);
						}
						intent.putExtra("themejump", false);
						intent.putExtra("showinput", true);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
					}
				});
				
				aq.id(R.id.firstpager_item_zan_ll).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Usertype 0 is treated as logged out and sends the user to login instead
						// of liking.
						if (GlobalConstants.usertype != 0) {
							// 获取不到不执行操作
							if (v.getTag() != null
									&& v.getTag() instanceof Integer) {
								int count = (Integer) (v.getTag());
								supportApi(data.paint._id, count);
							}
						} else {
							Commons.gotoLoginActivity(mActivity);
							Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
				
				// The popup gets the entry and position captured now, so its actions act on this
				// row even if the list scrolls.
				aq.id(R.id.firstpager_item_more).clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopopWindowMore(v,data,position);
					}
				});

				// The count text carries the same tag and click logic as its container, so a tap
				// on either sends the like.
				aq.id(R.id.firstpager_item_zantv).getView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GlobalConstants.usertype != 0) {
							// 获取不到不执行操作
							if (v.getTag() != null
									&& v.getTag() instanceof Integer) {
								int count = (Integer) (v.getTag());
								supportApi(data.paint._id, count);
							}
						} else {
							Commons.gotoLoginActivity(mActivity);
							Toast.makeText(mActivity, "请先登录哦", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
				
				// 判断显示文字
				if (!StringUtils.isBlank(data.paint.text)) {
					aq.id(R.id.questtext).visible();
					String str = data.paint.text;
					// Inline links arrive as a tag pair wrapping a text part and a schema part;
					// the lazy quantifier makes each match stop at the first closing tag, so
					// adjacent links stay separate tokens.
					Pattern pattern = Pattern.compile("<a>.+?</a>");
					Matcher matcher = pattern.matcher(str);
					ArrayList<String> tokens = new ArrayList<String>();
					while (matcher.find()) {
						tokens.add(matcher.group());
					}
					// 替换<a></a>结构数组对应的数据
					if (tokens.size() > 0) {
						for (int i = 0; i < tokens.size(); i++) {
							final String string = tokens.get(i);
							// The offsets 6 and 8 are the lengths of the opening text and schema
							// tags, so the substrings hold only the content between the tag pairs.
							final String toReplace = string.substring(
									string.indexOf("<text>") + 6,
									string.indexOf("</text>"));

							// 替换数据
							str = str.replace(string, toReplace);
							System.out.println("==groups===content========="
									+ str);
						}
					}
					// Spans are attached only after every replacement, because the offsets must
					// refer to the final string the TextView shows.
					SpannableString xml = new SpannableString(str);
					if (tokens.size() > 0) {
						for (int i = 0; i < tokens.size(); i++) {
							try {
								final String string = tokens.get(i);
								final String toID = string.substring(
										string.indexOf("<text>") + 6,
										string.indexOf("</text>"));
								final String schema = string.substring(
										string.indexOf("<schema>") + 8,
										string.indexOf("</schema>"));
								// The schema is split on &. Example: "x?id=7&type=3&cateid=11"
								// yields id "7", type "3" and cateid "11"; the "?id=" test runs
								// first so the plain "id=" branch only sees the cateid part.
								final String[] contents = schema.split("&");
								System.out.println("=contents=size==" + contents.length);
								String id = "";
								String type = "0";
								String cateid = "0";
								for (int j = 0; j < contents.length; j++) {
									if (contents[j].contains("?id=")) {
										id = contents[j].substring(contents[j].indexOf("?id=") + 4);
									} else if (contents[j].contains("type=")) {
										type = contents[j].substring(contents[j].indexOf("type=") + 5);
									} else if (contents[j].contains("id=")) {
										cateid = contents[j].substring(contents[j].indexOf("cateid=") + 7);
									}
								}

								System.out.println("id====" + id + "===type===="
										+ type + "===cateid===="
										+ cateid);
								// An empty type falls back to "2" and an empty cateid to "0"
								// before the span is built.
								MyClickSpan clickableSpan = new MyClickSpan(
										mActivity, id, TextUtils.isEmpty(type) ? "2"
												: type, TextUtils.isEmpty(cateid) ? "0"
												: cateid);
								// The span covers the first occurrence of the display text in the
								// rewritten string; in the example, "Math" at 4 to 8.
								xml.setSpan(clickableSpan, str.indexOf(toID), str.indexOf(toID)+ toID.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
					aq.id(R.id.questtext).getTextView().setText(xml);
					// Clickable spans receive taps only with LinkMovementMethod set on the
					// TextView.
					aq.id(R.id.questtext).getTextView()
							.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					aq.id(R.id.questtext).gone();
				}
				
				if (data.author != null) {
					// 加V图标显示
					Commons.showIcon(data.author, aq.id(R.id.iv_v).getImageView());
				}

				// 显示学生icon
				if (TextUtils.isEmpty(data.author.icon)) {
					aq.id(R.id.student_icon).image(R.drawable.default_student_icon);
				} else {
					ImageLoaderMsb.getInstance().loadImage(
							XxmdClientImageApi.getHxImageUrlForHW(data.author.icon),
							aq.id(R.id.student_icon).getImageView(),
							R.drawable.default_student_icon);
				}
				RelativeLayout lay_grid = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
				lay_grid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickPosition(position);
					}
				});

				NoScrollGridView gridView = (NoScrollGridView) aq.id(R.id.paint_gridview).getView();
				List<String> list = new ArrayList();
				// Collects image URLs in server order for the grid adapter; imgs is read without a
				// null check, so post entries must carry a list.
				for(int i=0;i<data.paint.imgs.size();i++){
					list.add(data.paint.imgs.get(i).imgurl);
				}

				RelativeLayout layout = (RelativeLayout) aq.id(R.id.relalayout_gridview).getView();
				// A single image uses two fifths of the screen width, anything else three
				// quarters; integer division runs first, e.g. 1080 gives 432 and 810.
				if(list.size()==1){
					LayoutParams layoutParams = new LayoutParams(GlobalConstants.screenWidth/5*2, LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
				}else {
					LayoutParams layoutParams = new LayoutParams(GlobalConstants.screenWidth/4*3, LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(layoutParams);
				}
				// A new grid adapter is built on every bind, so a reused row never shows the
				// previous entry's pictures.
				gridView.setAdapter(new NinePicAdapter_New(mActivity,list,gridView,data));

				// Icon and name carry the position as an Integer tag, which userDetailListener
				// reads to find the author.
				aq.id(R.id.student_icon).tag(position);
				aq.id(R.id.student_name).tag(position);
				aq.id(R.id.student_icon).clicked(userDetailListener);
				aq.id(R.id.student_name).clicked(userDetailListener);
			} else if (data != null && data.author == null && data.ads != null && data.ads.showview == null) {
				convertView = aq.inflate(convertView,
						R.layout.firstpage_list_ads, null);
				aq.recycle(convertView);

				aq.id(R.id.ads_title).text(data.ads != null ? data.ads.title : "");

				// The ad picture is sized from its stated width and height; a zero dimension hides
				// the picture whatever pic holds.
				if (data.ads.picwidth != 0 && data.ads.picheight != 0) {
					ImageUtils.handlerImgAds(aq.id(R.id.ads_icon).getImageView(),
							data.ads.picwidth, data.ads.picheight);

					if (TextUtils.isEmpty(data.ads.pic)) {
						aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
					} else {
						aq.id(R.id.ads_icon).getImageView().setVisibility(View.VISIBLE);

						ImageLoaderMsb.getInstance().loadImage(
								XxmdClientImageApi.getHxImageUrlForHW(data.ads.pic),
								aq.id(R.id.ads_icon).getImageView());
					}
				} else {
					aq.id(R.id.ads_icon).getImageView().setVisibility(View.GONE);
					
				}
			} else if (data != null && data.author == null && data.ads != null && data.ads.showview != null) {
				convertView = aq.inflate(convertView, R.layout.firstpager_list_item_ids_showview, null);
				aq.recycle(convertView);
				
				
				// Tapping the sign-in card sends the sign-in request; the handler captures
				// position to update the same entry afterwards.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");

						} else {
							weixinDialogInit("正在处理中");
							BaseProtocol<SignInResult> request = DrabeRoApi
									.signin();
							request.callback(new AjaxCallback<SignInResult>() {
								@Override
								public void callback(String url,
										SignInResult object, AjaxStatus status) {
									weixinDialog.cancel();
									if (this != null) {
										if (object != null
												&& object.status != 0) {
											Toast.makeText(mActivity,object.msg + "", Toast.LENGTH_SHORT).show();
										} else if (object != null&& object.status == 0) {
											// Clearing showview makes the next getView draw this
											// entry through the ad branch, replacing the card.
											dataList.get(position).ads.showview = null;
											ThemeDetailAdapter.this
											.notifyDataSetChanged();
											// The signed-in flag is global on MainApplication, so
											// other screens can read it.
											MainApplication.getInstance().isSign = true;
											Toast.makeText(mActivity,"签到成功！",Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
							request.execute(aq, -1);
						}
					}
				});
				return convertView;
			} else if (data != null && data.author == null) {
				convertView = aq.inflate(convertView, R.layout.firstpage_list_item_new,null);
				aq.recycle(convertView);
				return convertView;
			}
		// Shared tail for the post and ad branches: a tap anywhere else on the row goes through
		// clickPosition.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPosition(position);
			}
		});

	
		return convertView;
	}

	/**
	 * Resolves the tapped author from the Integer position tag and delegates to the hosting
	 * activity; a mActivity of any other class throws ClassCastException here.
	 */
	public OnClickListener userDetailListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag()!=null && v.getTag() instanceof Integer ){
				int position = (Integer) v.getTag();
				FirstPageMsb questMsb = dataList.get(position);
					((ThemeDetailListActivity) mActivity)
					.startUserBrowserActivity(questMsb.author._id,
							questMsb.author.type,
							questMsb.author.cateid);
			}
		}
	};

	/**
	 * Builds the action labels and dispatches on the tapped item's tag; the labels double as tags,
	 * so text and comparison must stay identical.
	 */
	protected void showPopopWindowMore(View v, FirstPageMsb data, int position) {

        List<String> popItems = new ArrayList<String>();

        boolean zhuanFa = false;
        // Retweet is offered only for original posts by someone other than the current user; a
        // null author id counts as another user.
        if (!data.paint.isretweet) {
			if(data.author._id==null || !data.author._id.equals(GlobalConstants.userid)){
				zhuanFa = true;
			}
		}
        
        
        if(zhuanFa)
        	popItems.add("转发");
        popItems.add("分享");
        popItems.add("收藏");
        popItems.add("举报");
       // The popup is kept in a field so the item listener can dismiss it before running the
       // chosen action.
       morePopupWindow = new MultipleItemPopupWindow(mActivity, v,popItems, new OnClickListener() {
                   @Override
                   public void onClick(View view) {
                   	if (null != view.getTag() && view.getTag() instanceof String) {
                       String tag = (String) view.getTag();
                       morePopupWindow.dismiss();
                       if (tag.equals("转发")) {
                       	zhuanfa(data);
                       }else if (tag.equals("分享")) {
                       	popupShare(data);
                       }else if (tag.equals("收藏")) {
                    	   collectItem(data,position);
                       }else if (tag.equals("举报")) {
                       	popupReport(position);
                       }
                   }
                   }
               });
           }


	/**
	 * 收藏问题
	 */
	protected void collectItem(FirstPageMsb data,int position) {
		// Collecting applies only to posts (no ads, non-null paint); a retweet collects its source
		// via fromid, and the first image, if any, becomes the preview.
		String fromid="";
		String detail;
		String imgurl="" ;
		if(data.ads==null && data.paint!=null){
			if(data.paint!=null && data.paint.isretweet){
				fromid = data.paint.fromid ;
			}else if(data.paint!=null){
				fromid = data.paint._id ;
			}
			// type "1" and questType "6" are fixed for every collect request from this adapter.
			String type = "1";
			if(data.paint.imgs!=null&&data.paint.imgs.size()>0){
				imgurl = data.paint.imgs.get(0).imgurl;
			}
			detail = data.paint.text;
			String questType = "6";
			collectRequest = DrabeRoVison2Api.collectPost(type,questType,fromid,detail,imgurl);
			collectRequest.callback(new AjaxCallback<BaseResult>() {
                @Override
                public void callback(String url, BaseResult object, AjaxStatus status) {
                	if (this != null && object!=null) {
                		if (object.status != 0) {
                			CommonUtil.toast(Toast.LENGTH_SHORT, "收藏失败 "+(object==null?"":object.msg));
                			return;
                		}else {
                			CommonUtil.toast(Toast.LENGTH_SHORT, "收藏成功 ");
							}
                		}
                    }
                });
			collectRequest.execute(aq,-1);
		}
	}

	/**
	 * Opens the detail screen for post entries only; a retweet opens its source by fromid, and
	 * themejump false marks the opening as not coming from an ad.
	 */
	private void clickPosition(int position){
		System.out.println("---------onItemClick--------position="+position);
		int index = position;

		FirstPageMsb firstPage = getItem(index);
		AdsMsb ads;
		if (firstPage.ads == null && firstPage.paint != null) {
			Activity act = mActivity;
			
			Intent intent = new Intent(act, AnswerNewActivity.class);
			//不是广告点击时时间默认是false
			intent.putExtra("themejump", false);
			if (firstPage.paint != null && firstPage.paint.isretweet) {
				intent.putExtra("questid", firstPage.paint.fromid);
			} else if (firstPage.paint != null) {
				intent.putExtra("questid", firstPage.paint._id);
			}
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
		} else {
			ads = firstPage.ads;
		}
	
	}

	public int positionGetView;

	private BaseProtocol<BaseResult> requst;
	public  List<Recommend> recommends;


	private View drawHeaderView(View headerView) {
		AQuery headerAquery = new AQuery(mActivity, headerView);

		LinearLayout recommensLayout;
		recommensLayout = (LinearLayout) headerAquery.id(R.id.recomment_layout).getView();
		if (recommensLayout.getChildCount() > 0) {
			recommensLayout.removeAllViews();
		}

		int index = 0;
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (Recommend recomment : recommends) {
			View itemView = inflater.inflate(R.layout.recomment_layout_item,
					null, false);
			headerAquery.recycle(itemView);

			if (TextUtils.isEmpty(recomment.icon)) {
				headerAquery.id(R.id.recomment_icon).getImageView();
			} else {
				ImageLoaderMsb.getInstance().loadImage(XxmdClientImageApi.getHxImageUrl(recomment.icon),aq.id(R.id.recomment_icon).getImageView());
			}

			headerAquery.id(R.id.recomment_title_tv).text(recomment.title);
			itemView.setTag(index);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					Commons.dip2px(mActivity, 35));
			recommensLayout.addView(itemView, layoutParams);
			index++;

		}
		return headerView;
	}
	public void extractMention2Link(TextView v) {
		v.setAutoLinkMask(0);
		Pattern p = Pattern.compile("@(.+)::");
		String sp = String.format("%s/?%s=", "msb://sina_profile", "uid");
		// Linkify builds each URL as the scheme string plus what the TransformFilter returns, so
		// only the captured name goes after the prefix.
		Linkify.addLinks(v, p, sp, null,
				new TransformFilter() {
					@Override
					public String transformUrl(Matcher match, String url) {
						return match.group(1);
					}
				});
	}
	/**
	 * Reposts the post id with the user's comment text and toasts success or the server's message;
	 * the request is kept in the requst field.
	 */
	public void retweet(final String id,String text) {
		requst = DrabeRoApi.retweet(id,text);
		requst.callback(new AjaxCallback<BaseResult>() {
            @Override
            public void callback(String url, BaseResult object, AjaxStatus status) {
            	if (this != null && object != null) {
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "转发失败 "
								+ object.msg);
					} else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "转发成功 ");
					}
				}
            }
        });
		requst.execute(aq, -1);
	}
	

	/**
	 * Type 2 users open TeacherActivity with cateid attached, type 1 open StudentActivity, and any
	 * other type starts nothing.
	 */
	public void startUserBrowserActivity(String id, int type,int cateid) {
		Intent intent = new Intent();
		intent.putExtra("other_user_id", id);
		intent.putExtra("other_user_type", type);
		if(type==2){
			intent.putExtra("cateid", cateid);
			if(cateid==11){
				intent.setClass(mActivity, TeacherActivity.class);
			}else if(cateid==12){
				intent.setClass(mActivity, TeacherActivity.class);
			}else{
				intent.setClass(mActivity, TeacherActivity.class);
			}
		}else if(type==1){
			intent.setClass(mActivity, StudentActivity.class);

		}else{
			return ;
		}
		
		mActivity.startActivity(intent);

	}
	/**
	 * Same routing as startUserBrowserActivity, but it fills and returns the caller's intent; for
	 * unknown types the intent comes back with ids set and no target class.
	 */
	public Intent setIntent4UserBrowser(Intent intent, String id, int type,int cateid) {
		intent.putExtra("other_user_id", id);
		intent.putExtra("other_user_type", type);
		if (type == 2) {
			intent.putExtra("cateid", cateid);
			if (cateid == 11) {
				intent.setClass(mActivity, TeacherActivity.class);
			} else if (cateid == 12) {
				intent.setClass(mActivity, TeacherActivity.class);
			} else {
				intent.setClass(mActivity, TeacherActivity.class);
			}
		} else if (type == 1) {
			intent.setClass(mActivity, StudentActivity.class);
		}

		return intent;
	}



	/**
	 * Records the analytics event first, then sends logged-out users (usertype 0) to login with a
	 * slide-up transition instead of opening the dialog.
	 */
	private void zhuanfa(final FirstPageMsb data) {

		StatUtil.onEvent(mActivity, "2_0_zhuanfa_topic");
		
		if (TextUtils.isEmpty(GlobalConstants.usertype + "")
				|| GlobalConstants.usertype == 0) {
			
			Intent intent = new Intent(mActivity,SUserLoginActivity.class);
			mActivity.startActivity(intent);
			mActivity.overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);
			
		} else {
			ZhuanFa_SimpleCommonDialog mDialog = new ZhuanFa_SimpleCommonDialog(mActivity,"转发到朋友圈",new OnConfirmListener() {
				
				@Override
				public void onConfirmCallBack(String content) {
				
					// A null comment becomes "" so the request always carries a text value.
					retweet(data.paint._id,content==null?"":content);
				}
			});
			mDialog.show();
		}


	}

	private void report(View v) {
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			final int position = (Integer) v.getTag();
			menuWindow = new SelectAddPopupWindow(mActivity, new OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.pop_report_layout:
						popupReport(position);
						break;
					default:
						break;
					}
					menuWindow.dismiss();
				}
			}, false);
			menuWindow.showAsDropDown(v.findViewById(R.id.popmore), Commons.dip2px(mActivity, -90), 0);
		}
	}

	// 分享方法
	private void popupShare(final FirstPageMsb data) {
		StatUtil.onEvent(mActivity, "topic_share" );
		String content = data.paint.text;
		String img = null;
		if(data.paint!=null){
			img = data.paint.imgurl;
		}
		//咱不用headurl
		String headurl = null;
		if(data.author!=null){
			headurl = data.author.nickname;
		}
		// 分享后跳转地址
		String skiptype = null;
		if(data.paint!=null&& data.paint.isretweet){
			skiptype = data.paint.fromid;
		}else if(data.paint!=null){
			skiptype = data.paint._id;
		}
	}

	// 举报方法
	private void popupReport(final int position) {
		
		// The analytics event is recorded even when there is no network.
		StatUtil.onEvent(mActivity, "2_0_topic_jubao");
		
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		} else {
			// An out-of-range position leaves the id empty rather than indexing past the list end.
			String id = "";
			if(dataList!=null){
				if(dataList.size()>0 && dataList.size()>position)
					id = dataList.get(position).paint._id;
			}
			// The request is started without a callback, and the success toast shows at once
			// instead of waiting for the server's answer.
			DrabeRoApiHTML.block(id, GlobalConstants.userid).execute(aq, -1);
			CommonUtil.toast(Toast.LENGTH_SHORT, "举报成功");
		}
	}
}
