/*
 * Shows a full-width dialog for picking a start and an end month and day within a single year. The
 * year is stepped with left and right arrows over ten years, starting at the current year.
 * onCreate builds the month and day lists and seeds the two month wheels and two day wheels from
 * the startDate and enddate timestamps. initlistener then keeps the index and selection fields in
 * step as the wheels move. setYear records whether the year is a leap year, and setDay reads that
 * flag to size February, so setYear must run before setDay for a given year. On confirm the end
 * must fall strictly after the start; both dates are then turned into millisecond timestamps and
 * passed to the registered OnDialogClickListener.
 */
package com.selnero.lwjpro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateDialog extends Dialog implements View.OnClickListener {
	LoopView lvStartMonth;
	LoopView lvStartDay;
	LoopView lvEndMonth;
	LoopView lvEndDay;
	TextView tv_cancel,tv_confirm;
	RelativeLayout imgleft,imgright;
	TextView tvyear;
	/**
	 * Number of years offered: if the current year is Y, mListYear holds Y through Y+9.
	 */
	private int YEAR_CONT=10;
	private int mSelectYear;
	private int mSelectMonthStart;
	private int mSelectDayStart;
	private int mSelectMonthEnd;
	private int mSelectDayEnd;
	private List<String> mListYear = new ArrayList<>();
	private List<String> mListMonth = new ArrayList<>();
	private List<String> mListDay = new ArrayList<>();
	private String mStartTime = "";
	private OnDialogClickListener mOnDialogClickListener;
	/**
	 * Changed only by setYear, which runs when the dialog is created and from the year arrows.
	 */
	private boolean isLeapYear = false; // 是否是闰年
	/**
	 * Position in mListYear of the year shown in tvyear; it starts at 0 (the current year) and
	 * only the arrow clicks move it, within 0 to size-1.
	 */
	private int mYearIndex = 0;
	private int mMonthIndexStart = 0;
	private int mDayIndexStart = 0;
	private int mMonthIndexEnd = 0;
	private int mDayIndexEnd = 0;
	private int day;
	Context context;

	/**
	 * Millisecond timestamps that onCreate reads to seed the wheels; only the four-argument
	 * constructor sets them.
	 */
	private Long startDate,enddate;
	public DateDialog(Context context) {
		super(context);
		this.context=context;
	}

	public DateDialog(Context context, int themeResId,Long startDate,Long enddate) {
		super(context, themeResId);
		this.startDate=startDate;
		this.enddate=enddate;
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(getContext(),R.layout.dialog_date,null));
		tv_cancel=(TextView)findViewById(R.id.tvcancel);
		tv_confirm=(TextView)findViewById(R.id.tvconfirm);
		imgleft=(RelativeLayout) findViewById(R.id.imgleft);
		imgright=(RelativeLayout) findViewById(R.id.imgright);
		tvyear=(TextView)findViewById(R.id.tv_year);
		lvStartMonth = (LoopView) findViewById(R.id.loopviewstartmonth);
		lvStartDay = (LoopView) findViewById(R.id.loopviewstartday);
		lvEndMonth = (LoopView) findViewById(R.id.loopviewendmonth);
		lvEndDay= (LoopView) findViewById(R.id.loopviewendday);

		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		imgleft.setOnClickListener(this);
		imgright.setOnClickListener(this);

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// Runs before the setDay calls below so that February gets 28 or 29 days for the current
		// year.
		setYear(curYear);

		for (int i = 0; i < YEAR_CONT ; i++) {
			mListYear.add((curYear + i) + "");
		}

		for (int i = 1; i < 13; i++) {
			mListMonth.add(i + "");
		}

		for (int i = 1; i < 32; i++) {
			mListDay.add(i + "");
		}

		lvStartMonth.setItems(mListMonth);
		// getMonth returns two digits such as "03"; parsing to int and back gives "3", which
		// matches the unpadded entries of mListMonth, so the wheel moves to position 2.
		lvStartMonth.setCurrentPosition(mListMonth.indexOf(String.valueOf(Integer.parseInt(getMonth(startDate)))));

		// The month index is zero-based, so "03" becomes 2; the timestamp's day, for example 15,
		// is looked up in the rebuilt day list and selected.
		setDay(Integer.parseInt(getMonth(startDate))-1,Integer.parseInt(getDay(startDate)),lvStartDay);
		mMonthIndexStart = Integer.parseInt(getMonth(startDate))-1;
		mSelectDayStart = Integer.parseInt(getDay(startDate));

		lvEndMonth.setItems(mListMonth);
		lvEndMonth.setCurrentPosition(mListMonth.indexOf(String.valueOf(Integer.parseInt(getMonth(enddate)))));

		setDay(Integer.parseInt(getMonth(enddate))-1,Integer.parseInt(getDay(enddate)),lvEndDay);
		mMonthIndexEnd = Integer.parseInt(getMonth(enddate))-1;
		mSelectDayEnd = Integer.parseInt(getDay(enddate));

		tvyear.setText(""+curYear);
		initlistener();
	}

	private void initlistener(){
		// Picking a month moves its day wheel to the first position and rebuilds the day list to
		// that month's length.
		lvStartMonth.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mMonthIndexStart = index;
				mSelectMonthStart = Integer.parseInt(mListMonth.get(index));
				// 重置天
				lvStartDay.setCurrentPosition(0);
				setDay(index, 0, lvStartDay);
			}
		});
		lvEndMonth.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mMonthIndexEnd = index;
				mSelectMonthEnd = Integer.parseInt(mListMonth.get(index));
				// 重置天
				lvEndDay.setCurrentPosition(0);
				setDay(index, 0, lvEndDay);
			}
		});
		// Position i stands for day i+1 because every day list starts at "1".
		lvStartDay.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mDayIndexStart = index;
				mSelectDayStart = index + 1;
			}
		});
		lvEndDay.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mDayIndexEnd = index;
				mSelectDayEnd = index + 1;
			}
		});
	}

	@Override
	public void onDetachedFromWindow() {
		if (isShowing()) {
			dismiss();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void show() {
		super.show();
		// The width is applied after super.show(), matching the dialog to the display's width in
		// pixels.
		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();// 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
	}

	public void setOnDialogClickListener(
			OnDialogClickListener onDialogClickListener) {
		mOnDialogClickListener = onDialogClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgleft:
				// At index 0 a toast is shown and the index stays put; in both branches the leap
				// flag and both day wheels are recomputed for the shown year.
				if ((mYearIndex - 1) < 0) {
					Toast.makeText(getContext(),"已选择最小年份",Toast.LENGTH_SHORT).show();
				}else {
					mYearIndex--;
					tvyear.setText(mListYear.get(mYearIndex));
				}
				setYear(Integer.parseInt(mListYear.get(mYearIndex)));
				// Rebuilding both day wheels with the kept day numbers lets February gain or lose
				// day 29 as the year changes.
				setDay(mMonthIndexStart, mSelectDayStart,lvStartDay);
				setDay(mMonthIndexEnd,mSelectDayEnd,lvEndDay);
				break;
			case R.id.imgright:
				if ((mYearIndex + 1) > (mListYear.size()-1) ) {
					Toast.makeText(getContext(),"已选择最大年份",Toast.LENGTH_SHORT).show();
				}else{
					mYearIndex++;
					tvyear.setText(mListYear.get(mYearIndex));
				}
				setYear(Integer.parseInt(mListYear.get(mYearIndex)));
				setDay(mMonthIndexStart, mSelectDayStart,lvStartDay);
				setDay(mMonthIndexEnd,mSelectDayEnd,lvEndDay);
				break;
			case R.id.tvcancel:
				dismiss();
				break;
			case R.id.tvconfirm:
				 // Confirm reads months and days from the wheels' current positions, not from the
				 // tracked fields; each day is its position plus one.
				 int monstart=Integer.parseInt(mListMonth.get(lvStartMonth.getSelectedItem()));
				 int monend=Integer.parseInt(mListMonth.get(lvEndMonth.getSelectedItem()));
				int daystart=lvStartDay.getSelectedItem() + 1;
				int dayend=lvEndDay.getSelectedItem() + 1;
				// 结束时间须晚于开始时间
				if(monend < monstart) {
					Toast.makeText(context,"结束月份不能小于开始月份",Toast.LENGTH_SHORT).show();
					return;
				}
				else if(monend == monstart && dayend <= daystart){
					Toast.makeText(context,"结束日期不能小于开始日期",Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					// With no listener set, a valid confirm does nothing and the dialog stays
					// open.
					if (mOnDialogClickListener != null) {
						dismiss();
						// 年-月-日
						try {
							String selectYear = tvyear.getText().toString().trim();
							String selectMonthStart = mListMonth.get(lvStartMonth.getSelectedItem());
							String selectMonthEnd = mListMonth.get(lvEndMonth.getSelectedItem());
							String selectDayStart = String.valueOf(lvStartDay.getSelectedItem() + 1);
							String selectDayEnd = String.valueOf(lvEndDay.getSelectedItem() + 1);
							// Builds strings such as "Y-3-5"; when parsing, SimpleDateFormat
							// accepts single-digit months and days for "MM" and "dd", so the
							// unpadded values parse.
							mOnDialogClickListener.dialogClick(this,v,dateToStamp(selectYear + "-" + selectMonthStart + "-" + selectDayStart), dateToStamp(selectYear + "-" + selectMonthEnd + "-" + selectDayEnd));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			// The confirm case has no break and falls through to here, where it only breaks.
			default:
				break;
		}
	}
	/**
	 * 设置是否是闰年 润年2月=29天，平年2月=28天
	 * @param year 选中的年份
	 */
	private void setYear(int year) {
		// Gregorian rule: divisible by 400, or by 4 but not by 100; for example 1900 is not a leap
		// year and 2000 is.
		if (year % 100 == 0 && year % 400 == 0 || year % 100 != 0 && year % 4 == 0) {
			isLeapYear = true;
		} else {
			isLeapYear = false;
		}
	}

	/**
	 * 设置天data
	 * @param monthIndex 月份下标
	 * @param mSelectDay 选中的天
	 * @param loopView 显示天的控件
	 */
	private void setDay(int monthIndex, int mSelectDay,LoopView loopView) {
		// monthIndex is 0-based. 0, 2, 4, 6, 7, 9 and 11 are the 31-day months, 3, 5, 8
		// and 10 the 30-day months, and 1 is February. Any other value leaves the list and the
		// wheel unchanged.
		switch (monthIndex) {
			case 0:
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 11:
				// Each branch builds a new list, replaces mListDay, and stores the month length in
				// day; the chosen day is looked up as text, so day 31 in a 30-day month gives -1
				// from indexOf.
				mListDay = new ArrayList<>();
				for (int i = 1; i < 32; i++) {
					mListDay.add(i + "");
				}
				day = 31;
				loopView.setItems(mListDay);
				loopView.setCurrentPosition(mListDay.indexOf(String.valueOf(mSelectDay)));
				break;
			case 3:
			case 5:
			case 8:
			case 10:
				mListDay = new ArrayList<>();
				for (int i = 1; i < 31; i++) {
					mListDay.add(i + "");
				}
				day = 30;
				loopView.setItems(mListDay);
				loopView.setCurrentPosition(mListDay.indexOf(String.valueOf(mSelectDay)));
				break;
			case 1:
				// 润年29天，平年28天
				mListDay = new ArrayList<>();
				if (isLeapYear) {
					// 如果是2月 界面显示天数29天
					for (int i = 1; i < 30; i++) {
						mListDay.add(i + "");
					}
					day = 29;
				} else {
					for (int i = 1; i < 29; i++) {
						mListDay.add(i + "");
					}
					day = 28;
				}
				loopView.setItems(mListDay);
				loopView.setCurrentPosition(mListDay.indexOf(String.valueOf(mSelectDay)));
				break;
			default:
				break;
		}
	}
	/**
	 * 10转2位数
	 */
	private String getTwoPositiveInteger(int num) {
		// Pads to at least two digits: 7 becomes "07" and 12 stays "12".
		DecimalFormat df = new DecimalFormat("00");
		return df.format(num);
	}


	public String stampToDate(long timeStamp) {
		Date date = new Date(timeStamp);
		// Formats in the default time zone with the same pattern that dateToStamp parses, so the
		// two match at day precision.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(date);
	}
	/**
	 * 选中日期对应的数值
	 * @return 年-月-日，月份补足两位
	 */
	public String getDateChina() {
		// Expects mStartTime to hold three parts separated by "-". The month text is looked up in
		// mListMonth, so "3" found at index 2 becomes "03"; if it isn't found, curMont stays 0 and
		// the result shows "01".
		String year = mStartTime.split("-")[0];
		String month = mStartTime.split("-")[1];
		String day = mStartTime.split("-")[2];
		int curMont = 0;
		for (int i = 0; i < mListMonth.size(); i++) {
			if (month.equals(mListMonth.get(i))) {
				curMont = i;
			}
		}
		String selectMont = "";
		if (curMont < 9) {
			selectMont = "0" + (curMont + 1);
		}else{
			selectMont = (curMont + 1) + "";
		}
		return year + "-" + selectMont + "-" + day;
	}

	public long dateToStamp(String s) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The result is midnight, in the default time zone, at the start of the parsed day.
		return simpleDateFormat.parse(s).getTime();
	}
	private String getYear(long nowdate){
		// Returns the four-digit year in the default time zone.
		return new SimpleDateFormat("yyyy").format(nowdate);
	}

	public static String getDay(long nowdate){
		// Returns a two-digit day such as "05"; onCreate parses it to an int before using it.
		return new SimpleDateFormat("dd").format(nowdate);
	}
	private String getMonth(long nowdate){
		return new SimpleDateFormat("MM").format(nowdate);
	}

	/**
	 * Called from confirm only after the dialog has been dismissed, with the clicked view and the
	 * start and end timestamps.
	 */
	public interface OnDialogClickListener {
		/**
		 * @param dialog 对话框
		 * @param view 控件
		 * @param startstamp 开始日期时间戳
		 * @param endstamp 结束日期时间戳
		 */
		void dialogClick(Dialog dialog, View view, long startstamp,long endstamp);
	}

}
