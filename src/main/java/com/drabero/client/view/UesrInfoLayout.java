/*
 * Shows a month calendar: a seven-column TableLayout with one weekday header row and six rows of
 * day cells, under a title and previous/next controls from the inflated datecontrol layout. Two
 * DateData objects drive it: currentdate holds the construction day and marks today, and elsedate
 * is the month on screen. The constructor builds the cells once through initDateInfo and collects
 * them in views. Each previous/next click moves elsedate by one month and recomputes its layout.
 * It then restyles the existing 42 day cells through initDateInfo1 and HanlderView, and passes the
 * new year-month to the DateSelInter listener if one is set.
 */
package com.drabero.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.interfaces.DateSelInter;
import com.drabero.client.utils.Commons;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

 public class UesrInfoLayout extends LinearLayout implements View.OnClickListener{
	 /**
	  * Shared static formatter for "yyyy-MM-dd" strings; HanlderView compares two formatted values
	  * to tell whether two instants fall on the same calendar day, whatever their time of day.
	  */
	 private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	 /**
	  * Filled in creation order by initDateInfo: indices 0 to 6 are the weekday headers and 7 to
	  * 48 the day cells, row by row, which is why initDateInfo1 reads views.get(j + 7).
	  */
	 private final List<DateView> views = new ArrayList<DateView>();
	 private final Context context;
	 /**
	  * When false, onClick ignores every click, so the shown month cannot change.
	  */
	 private boolean loaddata = true;
	 int text = 20, padding = 8;
	 String[] xinqi = new String[]{"周日","周一","周二","周三","周四","周五","周六"};
	 /**
	  * dp and dn bound the selectable days before and after today; with both at 0 no range check
	  * runs, and dp == -1 instead disables days before today.
	  */
	 int dp = 0, dn = 0;
	 /**
	  * Millisecond forms of dp and dn (days × 86 400 000), computed once at field initialisation,
	  * so later changes to dp or dn do not reach them; dn = 3 would give 259 200 000.
	  */
	 int dps = dp*3600*24*1000,dns = dn*3600*24*1000;
	 /**
	  * Scratch Date and Calendar reused by HanlderView for each cell's date, so they hold whatever
	  * the last cell computed.
	  */
	 Date elsdate = new Date();
	 Calendar c = Calendar.getInstance();
	 private final DateData currentdate;//不能改变
	 private final DateData elsedate;//可以变化
	 TextView month,pre,next,xuan;
	 TableLayout tablelayout;
	 DisplayMetrics metric;
	 int width,height;
	/**
	 * The inflated child is added before any findViewById because those lookups search this
	 * layout's children. Both DateData objects must be set before initDateInfo, which reads them.
	 * curdate keeps the construction instant, time of day included, for HanlderView's range
	 * checks.
	 */
	public UesrInfoLayout(Context context, AttributeSet set) {
		super(context,set);
		this.context = context;
		this.setOrientation(VERTICAL);
		metric = Commons.getMetrics(context);
		width = metric.widthPixels;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		child = inflater.inflate(R.layout.datecontrol, null);
		this.addView(child);
		currentdate = new DateData();
		elsedate = new DateData();
		String current = format.format(curdate = new Date());
		currentdate.setDate( current);
		elsedate.setDate(current);
		month = (TextView)findViewById(R.id.month);
		month.setText(currentdate.showString());
		pre = (TextView)findViewById(R.id.pre);
		next = (TextView)findViewById(R.id.next);
		pre.setText("<");
		xuan = (TextView)findViewById(R.id.xuan);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		initDateInfo();
	}
	public boolean isLoaddata() {
		return loaddata;
	}

	public void setLoaddata(boolean loaddata) {
		this.loaddata = loaddata;
	}
	 /**
	  * Cell index j*7+i-1 runs 0 to 41, and the cell whose index equals startdayweek (0 = Sunday)
	  * holds day 1. Cells before it show the previous month's tail. count tracks how many days of
	  * this month have been placed, and once it reaches dayofmonth the rest count up from 1 for
	  * the next month.
	  */
	 private void initDateInfo() {
			tablelayout = (TableLayout)findViewById(R.id.tablelayout);
			tablelayout.setBackgroundColor(Color.WHITE);
			int count = 0, nextday = 0, i = 0, j = 0;
			{
				TableRow row1 = new TableRow(context);
				for (i = 0; i < 7; i++) {
					row1.addView(getDateViewXinqi(xinqi[i], R.drawable.bg_item_state,
							Commons.dip2px(context, text), -1/* day */,
							Color.parseColor("#4c4c4d"), false/* flag */));
				}
				tablelayout.addView(row1);
			}
			for (j = 0; j < 6; j++) {
				TableRow row = new TableRow(context);
				for (i = 1; i <= 7; i++) {
					if (currentdate.getStartdayweek() == (j * 7 + i - 1)) {
						if (currentdate.getY() == elsedate.getY()
								&& currentdate.getM() == elsedate.getM()
								&& currentdate.getD() == count + 1) {
							count++;
							// Today is day 1 here; passing Color.WHITE as the text colour makes
							// getDateView give the cell a black background.
							row.addView(getDateView(String.valueOf(count), Color.WHITE,
									Commons.dip2px(context, text), count, Color.WHITE,
									true, i==7));
							
						} else {//当前月第一天
							count++;
							row.addView(getDateView(String.valueOf(count),
									R.drawable.txlbg4_state, Commons.dip2px(
											context, text), count,
									Color.BLACK, true, i==7));
						
						}
					} else {
						if (count == 0) {
							// Previous month's tail, disabled via flag false: with startdayweek 3
							// and a 30-day previous month, i = 1, 2, 3 show 28, 29, 30.
							row.addView(getDateView(String
									.valueOf(currentdate.getPreofmonth()
											- currentdate.getStartdayweek() + i),
									R.drawable.bg_item_state_p, Commons.dip2px(
											context, text),
									currentdate.getPreofmonth()
											- currentdate.getStartdayweek() + i,
									Color.WHITE, false,i==7));
							continue;
						}
						// Past the last day, nextday labels the following month's days 1, 2, and
						// so on, also disabled.
						if (count >= currentdate.getDayofmonth()) {
							nextday++;
							row.addView(getDateView(String.valueOf(nextday),
									R.drawable.bg_item_state_p, Commons.dip2px(
											context, text), nextday,
									Color.WHITE, false, i==7));
							continue;
						}

						// Today after day 1 gets the current-day drawable and white text, which
						// getDateView turns into a black background.
						if (currentdate.getY() == elsedate.getY()
								&& currentdate.getM() == elsedate.getM()
								&& currentdate.getD() == count + 1) {
							count++;
							row.addView(getDateView(String.valueOf(count),
									R.drawable.txlbg4_state_current, Commons.dip2px(
											context, text), count,
									Color.WHITE, true, i==7));
							
						} else {
							count++;
							row.addView(getDateView(String.valueOf(count),
									R.drawable.txlbg4_state, Commons.dip2px(
											context, text), count,
									Color.BLACK, true, i==7));
							
						}
					}
				}
				tablelayout.addView(row);
			}

		}
	/**
	 * Restyles the 42 existing day cells for elsedate's month by the same rules as initDateInfo,
	 * but with one index j over 0 to 41. It creates no views, so it must run only after
	 * initDateInfo has filled views. Today is highlighted only when elsedate has the same year and
	 * month as currentdate.
	 */
	private void initDateInfo1() {
		int count = 0, nextday = 0, j = 0;
		// 跳过前 7 个星期标题，复用已创建的日期格子
		for (j = 0; j < 42; j++) {
			if (elsedate.getStartdayweek() == j) {
				if (currentdate.getY() == elsedate.getY()
						&& currentdate.getM() == elsedate.getM()
						&& currentdate.getD() == count + 1) {
					DateView view = views.get(j + 7);
					count++;
					HanlderView(view, String.valueOf(count), Color.WHITE,
							Commons.dip2px(context, text), count, Color.WHITE, true, j + 1==0);
				} else {
					DateView view = views.get(j + 7);
					count++;
					HanlderView(view, String.valueOf(count),
							R.drawable.txlbg4_state, Commons.dip2px(
									context, text), count, Color.BLACK, true,j + 1==0);
				}
			} else {
				if (count == 0) {
					// j + 1 plays the part of i in the first row, so the previous-month tail is
					// preofmonth - startdayweek + j + 1.
					HanlderView(views.get(j + 7), String.valueOf(elsedate
							.getPreofmonth()
							- elsedate.getStartdayweek() + j + 1),
							R.drawable.bg_item_state_p, Commons.dip2px(
									context, text), elsedate.getPreofmonth()
									- elsedate.getStartdayweek() + j + 1,
							Color.WHITE, false,j + 1==0);
					continue;
				}
				if (count >= elsedate.getDayofmonth()) {
					DateView view = views.get(j + 7);
					nextday++;
					HanlderView(view, String.valueOf(nextday),
							R.drawable.bg_item_state_p, Commons.dip2px(
									context, text), nextday, Color.WHITE,
									false,j + 1==0);
					continue;
				}
				if (currentdate.getY() == elsedate.getY()
						&& currentdate.getM() == elsedate.getM()
						&& currentdate.getD() == count + 1) {
					DateView view = views.get(j + 7);
					count++;
					HanlderView(view, String.valueOf(count),
							R.drawable.txlbg4_state_current, Commons.dip2px(
									context, text), count, Color.WHITE, true,j + 1==0);
				} else {
					DateView view = views.get(j + 7);
					count++;
					HanlderView(view, String.valueOf(count),
							R.drawable.txlbg4_state, Commons.dip2px(
									context, text), count, Color.BLACK, true,j + 1==0);
				}
			}
		}
	}
	/**
	 * Optional listener; after each month change onClick calls selDate with elsedate.getStr() and
	 * skips the call when this is null.
	 */
	DateSelInter dateinter;
	
	public DateSelInter getDateinter() {
		return dateinter;
	}
	public void setDateinter(DateSelInter dateinter) {
		this.dateinter = dateinter;
	}
	View child;
	Date curdate;
	@Override
	public void onClick(View v) {
		// Clicks on pre and next step elsedate back or forward one month, wrapping the year at
		// January and December.
		if (loaddata) {
			if (v.getId() == R.id.pre) {
				if (elsedate.getM() == 1) {
					elsedate.setY(elsedate.getY() - 1);
					elsedate.setM(12);
				} else {
					elsedate.setY(elsedate.getY());
					elsedate.setM(elsedate.getM()-1);
				}
				month.setText(elsedate.showString());
				// 设置最后的天数比较1
				elsedate.setDate(elsedate.toString());
				// setY and setM change only those fields, so the preceding setDate reparses
				// toString() to recompute startdayweek, dayofmonth and preofmonth; without it this
				// redraw would use the old month's layout.
				initDateInfo1();
				if (dateinter != null) {
					// getStr gives the year and a zero-padded month, so month 3 becomes "03".
					String time =elsedate.getStr();
					dateinter.selDate(time);
				}

			} else if (v.getId() == R.id.next) {
				if (elsedate.getM() == 12) {
					elsedate.setY(elsedate.getY() + 1);
					elsedate.setM(1);
				} else {
					elsedate.setY(elsedate.getY());
					elsedate.setM(elsedate.getM()+1);
				}
				month.setText(elsedate.showString());
				// 设置最后的天数比较1
				elsedate.setDate(elsedate.toString());
				// Same order as the pre branch: reparse first so the redraw sees the new month's
				// layout.
				initDateInfo1();
				if (dateinter != null) {
					String time =elsedate.getStr();
					dateinter.selDate(time);
				}
			} else if (v instanceof DateView) {
				boolean isActivity = context instanceof Activity;
			}
	
		}
	
	}
	/**
	 * Builds a weekday header cell one seventh of GlobalConstants.screenWidth wide, with white
	 * background and 4 dp vertical padding. initDateInfo passes day -1 and flag false, so the text
	 * gets no leading space, is drawn black and not bold, and the cell is disabled. The cell is
	 * appended to views, filling one of its first seven slots.
	 */
	public DateView getDateViewXinqi(String content, int id, int textsize,
			int day, int textcolor, boolean flag) {
		if (flag == true) {
			if (dp > 0 || dn > 0) {
				if (dp > 0 && dn > 0) {// 可以当前时间+最远天数二者之间选择日期
					// Compares day-of-month numbers only, not the month; dp = 2 with today on day
					// 10 disables days below 8.
					if (day > currentdate.getD() + dn|| day < currentdate.getD() - dp) { // 超出范围无法选择日期
						flag = false;
					}
				} else if (dp > 0) {// dp 天前可被选中
					if (day < currentdate.getD() - dp) {
						flag = false;
					}
				} else if (dn > 0) {// dn天后可被选中
					if (day > currentdate.getD() + dn) {
						flag = false;
					}
				}
			}
		}
		if (dp == -1) {// 今天之前
			if (day < currentdate.getD()) {
				flag = false;
			}
		}
		DateView d = new DateView(context);
		int w = GlobalConstants.screenWidth/7;
		TableRow.LayoutParams param = new TableRow.LayoutParams(w,LayoutParams.WRAP_CONTENT);
		d.setLayoutParams(param);
		d.setPadding(0, Commons.dip2px(context, 4.0F), 0, Commons.dip2px(context, 4.0F));
		d.setId(4321);

		if (day != -1) {
			d.setText(" " + content);
		} else {
			d.setText(content);
		}
		d.setTextSize(textsize);
		d.setGravity(Gravity.CENTER);
		d.setBackgroundColor(Color.WHITE);
		if (flag == false) {
			d.setTextColor(Color.parseColor("#000000"));
		} else {
			d.setTextColor(textcolor);
		}

		if (day > 0) {
			d.getPaint().setFakeBoldText(true);
		}
		d.setD(day);
		this.views.add(d);
		d.setOnClickListener(this);
		d.setEnabled(flag);
		return d;
	}
	/**
	 * Builds a day cell for initDateInfo; flag marks cells of the shown month and, after the dp/dn
	 * checks, becomes the cell's enabled state.
	 */
	public DateView getDateView(String content, int id, int textsize, int day,
			int textcolor, boolean flag,boolean end) {
		if (flag == true) {
			if (dp > 0 || dn > 0) {
				if (dp > 0 && dn > 0) {// 可以当前时间+最远天数二者之间选择日期
					if (day > currentdate.getD() + dn
							|| day < currentdate.getD() - dp) { // 超出范围无法选择日期
						flag = false;
					}
				} else if (dp > 0) {// dp 天前可被选中
					if (day < currentdate.getD() - dp) {
						flag = false;
					}
				} else if (dn > 0) {// dn天后可被选中
					if (day > currentdate.getD() + dn) {
						flag = false;
					}
				}
			}
		}
		if (dp == -1) {// 今天之前
			if (day < currentdate.getD()) {
				flag = false;
			}
		}
		DateView d = new DateView(context);
		int w = GlobalConstants.screenWidth/7;
		TableRow.LayoutParams param = null;
		// The last column takes the rounding remainder: with screenWidth 1080, w is 154 and the
		// seventh cell is 1080 - 924 = 156 wide, so the row fills the screen.
		if(end){
			param = new TableRow.LayoutParams(GlobalConstants.screenWidth-w*6,LayoutParams.WRAP_CONTENT);
		}else{
			param = new TableRow.LayoutParams(w,LayoutParams.WRAP_CONTENT);
		}
		d.setLayoutParams(param);
		d.setPadding(0, Commons.dip2px(context, 8.0F), 0, Commons.dip2px(context, 8.0F));
		d.setId(4321);

		if (day != -1) {
			d.setText(" " + content);
		} else {
			d.setText(content);
		}
		d.setTextSize(textsize);
		d.setGravity(Gravity.CENTER);
		d.setBackgroundResource(R.drawable.txlbg4_state);
		// Disabled cells get pale grey text; enabled cells with white text get a black background,
		// replacing the drawable set above.
		if (flag == false) {
			d.setTextColor(Color.parseColor("#e5e5e5"));
		} else {
			if(textcolor == Color.WHITE){
				d.setBackgroundColor(Color.BLACK);
			}
			d.setTextColor(textcolor);
		}

		if (day > 0) {
			d.getPaint().setFakeBoldText(true);
		}
		d.setD(day);
		this.views.add(d);
		d.setOnClickListener(this);
		d.setEnabled(flag);
		return d;
	}
			
			/**
			 * Restyles an existing cell in place and returns it, or null when d is null. Unlike
			 * getDateView, its range checks build the cell's real date from elsedate's year and
			 * month plus day and compare milliseconds with curdate, so they hold across months.
			 */
			public DateView HanlderView(DateView d, String content, int id, int textsize, int day,
						int textcolor, boolean flag,boolean end) {
					if(d == null){
						return null;
					}else{
			if (flag == true) {
				if (dp > 0 || dn > 0) {
					c.set(elsedate.getY(),elsedate.getM()-1,day);
					elsdate.setTime(c.getTimeInMillis());
					if (dp > 0 && dn > 0) {// 可以当前时间+最远天数二者之间选择日期
						// A day is disabled when it lies more than dns after or dps before
						// curdate.
						if (curdate.getTime()+dns<elsdate.getTime()||curdate.getTime()-dps>elsdate.getTime()) { // 超出范围无法选择日期
							flag = false;
						}
					} else if (dp > 0) {// dp 天前可被选中
						if (curdate.getTime()-dps>elsdate.getTime()) {
							flag = false;
						}
					} else if (dn > 0) {// dn天后可被选中
						if (curdate.getTime()+dns<elsdate.getTime()) {
							flag = false;
						}
					}
				}
			}
			if (dp == -1) {// 今天之前
				c.set(elsedate.getY(),elsedate.getM()-1,day);
				elsdate.setTime(c.getTimeInMillis());
				// Disables only earlier days: the formatted comparison keeps today enabled even
				// though its computed instant can differ from curdate by time of day.
				if(elsdate.before(curdate)&&!format.format(elsdate).equals(format.format(curdate))){
					flag = false;
				}
			}
			if (day != -1) {
				d.setText(" " + content);
			} else {
				d.setText(content);
			}
			d.setGravity(Gravity.CENTER);
			
			// Screens at most 320 px wide get a fixed 7 px padding and text size 12 instead of the
			// dip-scaled values.
			if(width>0&&width<=320){
				d.setPadding(7, 7, 7, 7);
				d.setTextSize(12);
			}else{
				d.setPadding(0, Commons.dip2px(context, 8.0F), 0, Commons.dip2px(context, 8.0F));
				d.setTextSize(textsize);
			}
			// The background is reset before the colour branch, so a cell that was black for the
			// previous month returns to the drawable unless it still has white text.
			d.setBackgroundResource(R.drawable.txlbg4_state);
			d.setD(day);
			if (flag == false) {
				d.setTextColor(Color.parseColor("#e5e5e5"));
			} else {
				if(textcolor == Color.WHITE){
					d.setBackgroundColor(Color.BLACK);
				}
				d.setTextColor(textcolor);
			}

			if (day > 0) {
				d.getPaint().setFakeBoldText(true);
			}
			d.setEnabled(flag);
		}
		return d;
	}
	/**
	 * 日期工具
	 * 
	 */
	class DateData {
		private int y, m, d, x, dayofmonth, preofmonth;
		private int startdayweek = 0;
		private String dateit;// 2001-4-2时间格式
		public String getDateit() {
			return dateit;
		}
		public String getStr(){
			return y+"-"+ (m<10?"0"+m:m);
		}
		public void setDateit(String dateit) {
			this.dateit = dateit;
		}

		/**
		 * The string must be year, month and day separated by '-'; handler parses it, so both the
		 * padded form from format and toString()'s unpadded form work, and a malformed string
		 * throws from the array index or Integer.parseInt.
		 */
		public void setDate(String date) {// 设置日期2001-3-5
			this.dateit = date;
			handler(date);
		}

		/**
		 * True for years divisible by 400, or divisible by 4 but not by 100.
		 */
		public boolean leapYear(int year) {// 闰年是true
			if (year % 100 == 0 && year % 400 == 0) {
				return true;
			}
			if (year % 100 != 0 && year % 4 == 0) {
				return true;
			}
			return false;
		}

		private final String[] m1 ={"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
		/**
		 * Month name, then year; m must be 1 to 12 or the array index fails.
		 */
		public String showString(){
			return m1[m-1]+" "+y;
		}
		
		/**
		 * x is the date's weekday and startdayweek the weekday of day 1, both with 0 = Sunday
		 * because Calendar.DAY_OF_WEEK starts at SUNDAY = 1. dayofmonth and preofmonth are the
		 * lengths of this and the previous month, with January looking back to December of y - 1.
		 */
		private void handler(String s) {
			String[] ss = s.split("-");

			y = Integer.parseInt(ss[0]);
			m = Integer.parseInt(ss[1]);
			d = Integer.parseInt(ss[2]);
			Calendar c = Calendar.getInstance();
			c.set(y, m - 1, d);
			x = c.get(Calendar.DAY_OF_WEEK) - 1;

			c.set(y, m - 1, 1);
			startdayweek = c.get(Calendar.DAY_OF_WEEK) - 1;

			dayofmonth = getDayOfMonth(y, m);
			if (m == 1) {
				preofmonth = getDayOfMonth(y - 1, 12);
			} else {
				preofmonth = getDayOfMonth(y, m - 1);
			}
		}

		/**
		 * February gets 29 or 28 through leapYear; any month outside 1 to 12 also falls into that
		 * branch.
		 */
		private int getDayOfMonth(int year, int month) {
			int days = 0;

			if (month == 1 || month == 3 || month == 5 || month == 7
					|| month == 8 || month == 10 || month == 12) {
				days = 31;
			} else if (month == 4 || month == 6 || month == 9
					|| month == 11) {
				days = 30;
			} else {
				if (leapYear(year))
					days = 29;
				else
					days = 28;
			}

			return days;
		}

		public DateData() {
			super();
		}


		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getM() {
			return m;
		}

		public void setM(int m) {
			this.m = m;
		}

		public int getD() {
			return d;
		}

		public void setD(int d) {
			this.d = d;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getDayofmonth() {
			return dayofmonth;
		}

		public void setDayofmonth(int dayofmonth) {
			this.dayofmonth = dayofmonth;
		}

		public int getPreofmonth() {
			return preofmonth;
		}

		public void setPreofmonth(int preofmonth) {
			this.preofmonth = preofmonth;
		}

		public int getStartdayweek() {
			return startdayweek;
		}

		public void setStartdayweek(int startdayweek) {
			this.startdayweek = startdayweek;
		}

		@Override
		public String toString() {
			return y + "-" + m + "-" + d;
		}

	}
}
