/*
 * Shows a full-width filter panel made of sections, where each section is a titled grid of option
 * tags drawn from static lists. The constructor inflates the layout, wires up the confirm,
 * outside-touch and dismiss handlers, and then calls initData to choose which sections appear for
 * a screen type. Each section's adapter starts from the filter last saved for that type in
 * GlobalConstants.saixunMap. On confirm, xuan walks the grids and copies each chosen position into
 * a new SaixuanEvent, then stores it under the type, posts it on EventBus and dismisses. Dismissal
 * calls the registered SaiInter with false and then drops it.
 */
package com.drabero.client.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.adapter.SaiAdapter;
import com.drabero.client.bean.serverRetObj.FirstItemSaiTag;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.event.SaixuanEvent;
import com.drabero.client.utils.Commons;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.widget.Toast;

public class SaiPopupWindow extends PopupWindow{
	private final View mMenuView;
	RelativeLayout pop_layout2;
	LinearLayout pop_layout1;
	/**
	 * Screen type given to initData; it is the key for reading and storing the saved filter in
	 * saixunMap.
	 */
	int type = -1;
	GridView gridview;
	List<FirstItemSaiTag> tags;
	TextView text;
	SaiAdapter adapter;
	Context context;
	LayoutInflater inflater;
	/**
	 * Section titles keyed by section code 0 to 6. Codes 4 and 6 share a title but map to
	 * different lists in getList.
	 */
	public static HashMap<Integer, String> top = null;
	public static ArrayList<ProblemTag> province = null;//省
	public static ArrayList<ProblemTag> comment = null;//评论
	/**
	 * Shared by all instances. addData clears and refills it with server tags, and xuan later
	 * indexes it by grid position, so both must see the same contents.
	 */
	public static ArrayList<ProblemTag> tag = null;//标签
	public static ArrayList<ProblemTag> sens = null;//身份
	public static ArrayList<ProblemTag> orders = null;//排序
	public static ArrayList<ProblemTag> nj = null;//年级
	public static ArrayList<ProblemTag> relevance = null;//排序 1点评数 2评论数 3阅读数
	
	/**
	 * Callback run from the dismiss listener; there it always receives false.
	 */
	public static interface SaiInter{
		public void  handerSai(boolean cc);
	}
	SaiInter saiInter;
	public SaiInter getSaiInter() {
		return saiInter;
	}
	public void setSaiInter(SaiInter saiInter) {
		this.saiInter = saiInter;
	}
	static{
		// Builds the option lists once, when the class loads. Each ProblemTag pairs the id that
		// goes into the filter with the label shown. List order is grid order, so a position read
		// back in xuan indexes straight into these lists.
		if(top==null){
			top=new HashMap<Integer, String>();
			top.put(0,"评论");
			top.put(1,"标签");
			top.put(2,"省份");
			top.put(3,"身份");
			top.put(4,"排序");
			top.put(5,"年级");
			top.put(6,"排序");
		}
		if(comment==null){
			comment= new  ArrayList<ProblemTag>();
			comment.add(new ProblemTag(0, "全部"));
			comment.add(new ProblemTag(1, "未评"));
			comment.add(new ProblemTag(2, "已评"));
		}
		// This default list gives 全部 id 1. addData replaces the whole list, with 全部 as id 0,
		// before any tag section is shown.
		if(tag==null){
			tag= new  ArrayList<ProblemTag>();
			tag.add(new ProblemTag(1, "全部"));
			tag.add(new ProblemTag(5, "色彩"));
			tag.add(new ProblemTag(6, "速写"));
			tag.add(new ProblemTag(7, "素描"));
			tag.add(new ProblemTag(8, "水彩"));
			tag.add(new ProblemTag(9, "油画"));
			tag.add(new ProblemTag(10, "考试"));
			tag.add(new ProblemTag(11, "考试1"));
			tag.add(new ProblemTag(12, "考试2"));
			
		}
		// Ids here are not in list order, so a position differs from the id it sends: position 1
		// sends id 0.
		if(orders==null){
			orders= new  ArrayList<ProblemTag>();
			orders.add(new ProblemTag(1, "最新"));
			orders.add(new ProblemTag(0, "随机"));
			orders.add(new ProblemTag(2, "最早"));
		}
		
		if(sens==null){
			sens= new  ArrayList<ProblemTag>();
			sens.add(new ProblemTag(0, "全部"));
			sens.add(new ProblemTag(2, "老师"));
			sens.add(new ProblemTag(1, "学生"));
		}
		
		if(nj==null){
			nj= new  ArrayList<ProblemTag>();
			nj.add(new ProblemTag(0, "全部"));
			nj.add(new ProblemTag(3, "高三"));
			nj.add(new ProblemTag(2, "高二"));
			nj.add(new ProblemTag(1, "高一"));
			nj.add(new ProblemTag(4, "初中"));
		}
		
		if(province==null){
			province= new  ArrayList<ProblemTag>();
			province.add(new ProblemTag(0, "全部"));
			province.add(new ProblemTag(37, "山东"));
			province.add(new ProblemTag(41, "河南"));
			province.add(new ProblemTag(14, "山西"));
			province.add(new ProblemTag(13, "河北"));
			province.add(new ProblemTag(21, "辽宁"));
			province.add(new ProblemTag(23, "黑龙江"));
			province.add(new ProblemTag(44, "广东"));
			province.add(new ProblemTag(51, "四川"));
			province.add(new ProblemTag(32, "江苏"));
			province.add(new ProblemTag(33, "浙江"));
			province.add(new ProblemTag(61, "陕西"));
			
			province.add(new ProblemTag(15, "内蒙古"));
			province.add(new ProblemTag(22, "吉林"));
			province.add(new ProblemTag(34, "安徽"));
			province.add(new ProblemTag(35, "福建"));
			province.add(new ProblemTag(36, "江西"));
			province.add(new ProblemTag(42, "湖北"));
			province.add(new ProblemTag(43, "湖南"));
			province.add(new ProblemTag(62, "甘肃"));
			province.add(new ProblemTag(45, "广西"));
			province.add(new ProblemTag(50, "重庆"));
			province.add(new ProblemTag(52, "贵州"));
			province.add(new ProblemTag(53, "云南"));
			
			province.add(new ProblemTag(11, "北京"));
			province.add(new ProblemTag(12, "天津"));
			province.add(new ProblemTag(31, "上海"));

			province.add(new ProblemTag(64, "宁夏"));
			province.add(new ProblemTag(65, "新疆"));
			
			province.add(new ProblemTag(46, "海南"));
			province.add(new ProblemTag(54, "西藏"));
			province.add(new ProblemTag(63, "青海"));
			
			
			province.add(new ProblemTag(71, "台湾"));
			province.add(new ProblemTag(81, "香港"));
			province.add(new ProblemTag(82, "澳门"));
			province.add(new ProblemTag(100, "其他"));
			province.add(new ProblemTag(400, "海外"));
			
			
		}
		
		if(relevance==null){
			relevance= new  ArrayList<ProblemTag>();
			relevance.add(new ProblemTag(1, "点评数"));
			relevance.add(new ProblemTag(2, "评论数"));
			relevance.add(new ProblemTag(3, "阅读数"));
		}
	}
	/**
	 * Type 6 gets a 150dp tall window and every other type 350dp; the width is the display width
	 * in pixels.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public SaiPopupWindow(Activity context, OnClickListener itemsOnClick,int type) {
		super(context);
		this.context=context;
		inflater=(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sai, null);
		setContentView(mMenuView);
		pop_layout2 = (RelativeLayout) mMenuView
				.findViewById(R.id.pop_layout2);
		pop_layout1 = (LinearLayout) mMenuView
				.findViewById(R.id.pop_layout1);
		TextView text=(TextView) mMenuView
				.findViewById(R.id.confirm);
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check only shows a toast; the filter is still applied below.
				if(!SystemInfoUtil.isNetworkAvailable()){
					CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
				}
				// A new event is filled on each confirm. Fields for sections not shown keep
				// SaixuanEvent's own defaults, not the saved values.
				SaixuanEvent event=new SaixuanEvent();
				xuan(event);
			}
		});
		context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// // 设置弹出窗体的宽
		this.setWidth(w);
		// // // 设置弹出窗体的高
		if(type==6){
		this.setHeight(Commons.dip2px(context, 150));
		}else{
			this.setHeight(Commons.dip2px(context, 350));
		}
		// // // 设置弹出窗体可点击
		this.setFocusable(true);
		// // 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystylesai);
		// // 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// // 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Touches above the top of pop_layout2 count as outside the panel. Only ACTION_UP
				// there dismisses, and every touch is consumed by returning true.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.i("jindan111", (y < height) + "==");
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		
		this.setOnDismissListener(new SaiPopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(saiInter!=null){
					saiInter.handerSai(false);
					// Clearing the reference makes the callback run at most once per setSaiInter,
					// even if the window is shown and dismissed again.
					saiInter=null;
				}
			}
		});
		// This must run last, after inflater and pop_layout1 are set, because addData inflates
		// section views into pop_layout1. A second call only appends sections.
		initData(type);
	}
	/**
	 * The section order in each array is the display order. type is also passed as pos (type 0 as
	 * 1), which picks the server tag group; saixunMap is keyed by type. Type 1 adds no sections.
	 */
	public void initData(int type){
		this.type=type;
		switch (type) {
		case 0: // 随记
			addData(new int[] { 0, 1, 4, 5,  2, 3 },1);
			break;
		case 1:
			
			break;
		case 3: //同学
			addData(new int[] { 3, 4, 2 },3);
			break;
		case 2:
			addData(new int[] { 0, 1, 4, 5, 2 },2);
			break;
		case 4: //朋友
			addData(new int[] { 4,2 },4);
			break;
		case 5: //附近
			addData(new int[] { 0, 1, 4,2 },5);
			break;
		case 6: //讨论区
				addData(new int[] {  3,4 },6);
				break;
		case 7: //课程
			addData(new int[] {  5,0,1,4,2 },7);
			break;
		case 8: //排行榜
			addData(new int[] {  6,1,5,2 },8);
			break;
		case 9:
			addData(new int[] {  0,4,5,2 },9);
			break;
		default:
			break;
		}

	}

	/**
	 * Adds one section per code in data, in the given order. event is the filter saved under type,
	 * not pos, and it seeds each adapter's preselected id. Without a saved filter the default is
	 * "0", or "1" for sections 4 and 6.
	 */
	public void addData(int[] data,int pos) {
		SaixuanEvent event=GlobalConstants.saixunMap.get(type);
		Log.i("jidnant","type=pos="+pos);
		if(event!=null){
			Log.i("jindant","event="+event.areatype+"=="+event.grade+"==="+event.order+"=="+event.questype+"=="+event.replytype);
		}
		for (int i : data) {
			if (i == 1) {
				//标签 
				List<FirstItemSaiTag> taglist=GlobalConstants.getFirstItemSaiTaglist();
				if(taglist!=null ){
					FirstItemSaiTag currenttag=null;
					for (FirstItemSaiTag firstItemSaiTag : taglist) {
						// The server tag group used is the one whose name equals pos as text; for
						// example, pos 2 matches a group named "2". If none matches, or its tags
						// array is empty, no tag section is added.
						if(firstItemSaiTag.name!=null&&firstItemSaiTag.name.equals(String.valueOf(pos))){
							currenttag=firstItemSaiTag;
							break;
						}
					}
					if(currenttag!=null&&currenttag instanceof FirstItemSaiTag){
							int[] tagsss=((FirstItemSaiTag)currenttag).tags;
							if(tagsss!=null&&tagsss.length>0){
								List<ProblemTag> ptgs=GlobalConstants.getTaglist();
								ArrayList<ProblemTag> ns=new ArrayList<ProblemTag>();
								if(ptgs!=null){
									for (int j : tagsss) {
										// Each entry of tagsss is a 1-based index into the global
										// tag list: j=3 takes ptgs.get(2). Entries larger than the
										// list size are skipped.
										if(j<=ptgs.size()){
										  ns.add(ptgs.get(j-1));
										}
									}
								}
								// The shared static list is replaced so that xuan, which reads tag
								// by grid position, maps each position back to the entries shown
								// here, with 全部 at position 0 and id 0.
								tag.clear();
								tag.add(new ProblemTag(0, "全部"));
								tag.addAll(ns);
								//如果tagsss不为空就显示标签
								View view = inflater
										.inflate(R.layout.saiitem, null);
								TextView text = (TextView) view.findViewById(R.id.t);
								GridView gridview = (GridView) view.findViewById(R.id.gridview);
								text.setText(top.get(i));
								SaiAdapter adapter = new SaiAdapter(context, 0,tag,i);
								adapter.setId(event==null?"0":event.questype);
								// The grid has 5 columns when screenWidth is under 1280, and 6
								// otherwise.
								if(GlobalConstants.screenWidth<1280){
									gridview.setNumColumns(5);
								}else{
									gridview.setNumColumns(6);
									}
								
								gridview.setAdapter(adapter);
								view.setPadding(0,0,0, Commons.dip2px(context, 10));
								pop_layout1.addView(view);
							}
					}
				}else{
					// Without any global tag groups, the tag section is left out entirely.
					continue;
				}
				
			}else{
				View view = inflater.inflate(R.layout.saiitem, null);
				TextView text = (TextView) view.findViewById(R.id.t);
				GridView gridview = (GridView) view.findViewById(R.id.gridview);
				text.setText(top.get(i));
				SaiAdapter adapter;
				 // For pos 7 the grade grid shows nj entries 1 to 4, dropping 全部. xuan uses the
				 // same sublist when GlobalConstants.titleBar is 7, so positions line up only when
				 // both conditions agree.
				 if(pos==7&&i==5){
					 List<ProblemTag>  ptgs=getList(i).subList(1, 5);
					 adapter = new SaiAdapter(context, 0,ptgs,i);
				 }else{
					 adapter = new SaiAdapter(context, 0,getList(i),i);
				 }
				
				// Each section code chooses which saved event field marks its preselected cell.
				switch (i) {
				case 0://评论
					adapter.setId(event==null?"0":event.replytype);
				break;	
				case 1://标签
					
				break;
				case 2://省份
					adapter.setId(event==null?"0":event.areatype);
					break;
				case 3://身份
					adapter.setId(event==null?"0":event.role);
					break;
				case 4://排序
					adapter.setId(event==null?"1":event.order);
					break;
				case 5://年级
					adapter.setId(event==null?"0":event.grade);
					// For pos 7 with no saved filter, the grade is preselected by matching
					// GlobalConstants.grade against the labels in nj; for example, "高二" gives id
					// "2".
					if(pos==7&&event==null){
						for (ProblemTag problemTag : nj) {
							if(problemTag.name.equals(GlobalConstants.grade)){
								adapter.setId(problemTag._id+"");
							}
						}
						
					}
					break;
					case 6://排序
						adapter.setId(event==null?"1":event.sortbasis);
					break;
				default:
					break;
				}
				gridview.setAdapter(adapter);
				view.setPadding(0,0,0, Commons.dip2px(context, 10));
				pop_layout1.addView(view);
			}
		}

	}

	/**
	 * Calls clearOpt on the SaiAdapter of every section. Children without a gridview, or with
	 * another adapter type, are skipped.
	 */
	public void clearOpt(){
		 int ni=pop_layout1.getChildCount();
		 for(int i=0;i<ni;i++){
			    View v = pop_layout1.getChildAt(i);
		       GridView gridview = (GridView) v.findViewById(R.id.gridview);
		        if(gridview!=null){
		            ListAdapter adapter = gridview.getAdapter();
		            if(adapter!=null&&adapter instanceof SaiAdapter){
		                ((SaiAdapter) adapter).clearOpt();
		            }
		        }
		 }
	}
	
	/**
	 * For each section in pop_layout1, getCopt's value chooses the list and the event field, using
	 * the same codes as getList, and getCurrentpos gives the chosen index. A negative or
	 * out-of-range index leaves that field unchanged.
	 */
	public  void xuan(SaixuanEvent event){
		 int ni=pop_layout1.getChildCount();
		 for(int i=0;i<ni;i++){
			    View v = pop_layout1.getChildAt(i);
		       GridView gridview = (GridView) v.findViewById(R.id.gridview);
		        if(gridview!=null){
		            ListAdapter adapter = gridview.getAdapter();
		            if(adapter!=null&&adapter instanceof SaiAdapter){
		               int opt= ((SaiAdapter) adapter).getCopt();
		               int currentopt=((SaiAdapter) adapter).getCurrentpos();
		               Log.i("jindant",currentopt+"========currentopt"+"=="+opt);
		               switch (opt) {
					case 0:
						if(currentopt>=0&&comment.size()>currentopt){
							event.replytype=comment.get(currentopt)._id+"";
							// pro ranks which chosen label ends up in msg. A section overwrites
							// msg only when the current pro is larger than its own rank, so the
							// lowest rank wins whatever the section order. For example, province
							// (2) read after a tag (1) leaves the tag label. A 全部 choice never
							// sets msg.
							if(event.pro>3&&!comment.get(currentopt).name.equals("全部")){
								event.msg=comment.get(currentopt).name;
								event.pro=4;
							}
						}
						
					break;
					case 1:
						if(currentopt>=0&&tag.size()>currentopt){
							event.questype=tag.get(currentopt)._id+"";
							// The tag section takes rank 1 without checking the current pro, so
							// any non-全部 tag label always wins.
							if(!tag.get(currentopt).name.equals("全部")){
								event.msg=tag.get(currentopt).name;
								event.pro=1;
							}
						}
						
					break;
					case 2:
						if(currentopt>=0&&province.size()>currentopt){
							event.areatype=province.get(currentopt)._id+"";
							if(event.pro>1&&!province.get(currentopt).name.equals("全部")){
								event.msg=province.get(currentopt).name;
								event.pro=2;
							}
						}
						
					break;
					case 3:
						if(currentopt>=0&&sens.size()>currentopt){
							event.role=sens.get(currentopt)._id+"";
							// Role has the highest rank, 5, so its label shows only when no other
							// section set one, assuming pro starts above 4.
							if(event.pro>4&&!sens.get(currentopt).name.equals("全部")){
								event.msg=sens.get(currentopt).name;
								event.pro=5;
							}
						}
						
					break;
					case 4:
						// The sort section sets only order; it never changes msg or pro.
						if(currentopt>=0&&orders.size()>currentopt){
							event.order=orders.get(currentopt)._id+"";
						}
						
					break;
					case 5:
						// This branch checks GlobalConstants.titleBar, not this popup's type, to
						// decide whether the index refers to the four-entry grade sublist;
						// position 0 there means 高三 with id 3.
						if(GlobalConstants.titleBar==7){
							//我的课程
							if(currentopt>=0&&getList(5).subList(1, 5).size()>currentopt){
								event.grade=getList(5).subList(1, 5).get(currentopt)._id+"";
								if(event.pro>2&&!getList(5).subList(1, 5).get(currentopt).name.equals("全部")){
									event.msg=getList(5).subList(1, 5).get(currentopt).name;
									event.pro=3;
								}
							}
						}else{
							if(currentopt>=0&&nj.size()>currentopt){
								event.grade=nj.get(currentopt)._id+"";
								if(event.pro>2&&!nj.get(currentopt).name.equals("全部")){
									event.msg=nj.get(currentopt).name;
									event.pro=3;
								}
							}
						}
						
						
					break;

					case 6:
						// Relevance always overwrites msg with its label and sets pro to 1, even
						// when the label came from an earlier section.
						if(currentopt>=0&&relevance.size()>currentopt){
							event.sortbasis=relevance.get(currentopt)._id+"";
							event.msg=relevance.get(currentopt).name;
							event.pro=1;
						}
					break;
					default:
						break;
					}
		            }
		        }
		 }
		 Log.i("jidnant","type="+type+"=="+event.msg+"==="+event.pro);
		 // Storing the event under type lets the next popup of the same type preselect these
		 // choices in addData. dismiss then fires the SaiInter callback.
		 GlobalConstants.saixunMap.put(type, event);
		 EventBus.getDefault().post(event);
		 dismiss();
		 
		 
	}
	
	/**
	 * Maps a section code to its static list; codes outside 0 to 6 fall back to comment.
	 */
	public static ArrayList<ProblemTag> getList(int opt){
		ArrayList<ProblemTag> list=comment;
		switch (opt) {
		case 0:
			list=comment;
		break;
		case 1:
			list=tag;
			
		break;
		case 2:
			list=province;
		break;
		case 3:
			list=sens;
		break;
		case 4:
			list=orders;
		break;
		case 5:
			list=nj;
		break;
		case 6:
			list=relevance;
		break;
		default:
			break;
		}
		return list;
	}
}
