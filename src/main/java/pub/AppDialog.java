/*
 * Static helpers that build and show the app's dialogs: two confirm dialogs, an input dialog for a
 * driver tip, an input dialog for a ride-share head count, a month/day/hour/minute picker and a
 * province/city address picker. Every builder inflates a layout, wires its buttons and either
 * shows the dialog or returns it for the caller to show. The date and address pickers keep their
 * wheels, value arrays and current year/month in static fields. Those fields are overwritten each
 * time a picker is built, so the helpers and listeners always act on the most recently built
 * picker.
 */
package pub;

import adapter.ArrayWheelAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.user.MainActivity;
import com.cyneza.user.R;
import com.cyneza.user.person.ImfActivity;

import connect.OrderConnect;
import connect.PersonConnect;

import java.util.Calendar;

import listener.OnWheelChangedListener;
import listener.PersonCountChangeListener;

/** * Dialog 工具 */ 

public class AppDialog {
	
    /** * 创建通用dialog * @param activity 上下文 * @param cts 不为空时清空标题 * @param content 内容 * @param listener 确定按钮监听 * @return dialog */ 
	public static Dialog createDialog(Activity activity,String cts, String content, View.OnClickListener listener){ 
		View contentView = LayoutInflater.from(activity).inflate(R.layout.call_dialog2, null); 
		// The cancel listener below captures this dialog and only dismisses it. The OK button gets
		// no handler of its own.
		Dialog dialog = new Dialog(activity, R.style.dialog); 
		dialog.setContentView(contentView); 
	  //设置内容 
		if(!TextUtils.isEmpty(cts)){
			// A non-empty cts blanks the call_who text. An empty or null cts leaves the layout's
			// own text in place.
			TextView text = (TextView) contentView.findViewById(R.id.call_who); 
			text.setText("");
		}
	  TextView message = (TextView) contentView.findViewById(R.id.message_content); 
	  message.setVisibility(View.VISIBLE);
	  message.setText(content); 

	  Button okButton = (Button) contentView.findViewById(R.id.ok); 
	  Button cancelButton = (Button) contentView.findViewById(R.id.cancel); 
	  cancelButton.setOnClickListener(new View.OnClickListener() { 
	   @Override 
	   public void onClick(View arg0) { 
	    // 关闭dialog 
	    dialog.dismiss(); 
	   } 
	  }); 
	  // With a null listener the OK button is given no click handler here. A supplied listener has
	  // to dismiss the dialog itself, because nothing else closes it on OK.
	  if(listener != null){
		  okButton.setOnClickListener(listener);
	  }
	  return dialog; 
	 }
	
	/**
	 * Same pattern as createDialog, using the delete layout and with no title handling. The
	 * returned dialog is not shown yet.
	 */
	public static Dialog createDeleteDialog(Activity activity,
			 String content, View.OnClickListener listener){ 
			View contentView = LayoutInflater.from(activity).inflate(R.layout.delete_dialog, null); 
			Dialog dialog = new Dialog(activity, R.style.dialog); 
			dialog.setContentView(contentView); 
		  TextView message = (TextView) contentView.findViewById(R.id.message_content); 
		  message.setVisibility(View.VISIBLE);
		  message.setText(content);
		  Button okButton = (Button) contentView.findViewById(R.id.ok); 
		  Button cancelButton = (Button) contentView.findViewById(R.id.cancel); 
		  cancelButton.setOnClickListener(new View.OnClickListener() { 
		   @Override 
		   public void onClick(View arg0) { 
		    // 关闭删除dialog 
		    dialog.dismiss(); 
		   } 
		  }); 
		  if(listener != null){
			  okButton.setOnClickListener(listener);
		  }
		  return dialog; 
		 }
	
	/**
	 * Shows the dialog immediately and returns nothing. On a valid amount it hands the trimmed
	 * text to OrderConnect.driverTips together with order_id and car_type_id, then shows the
	 * activity's progress dialog.
	 */
	public static void createJiaQianDialog(final MainActivity activity,final String order_id,final int car_type_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Transparent);
		View view = View.inflate(activity, R.layout.dialog_jia_qian, null);
		final AlertDialog dialog_xiaofei = builder.create();
		dialog_xiaofei.setView(view, 0, 0, 0, 0);
		// Tapping outside does not close it, so only the two text buttons end it.
		dialog_xiaofei.setCanceledOnTouchOutside(false);
		dialog_xiaofei.show();
		final EditText et_price = (EditText) view.findViewById(R.id.et_price);
		view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_xiaofei.dismiss();
			}
		});
		view.findViewById(R.id.dialog_tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty text first, then a value below 1. For example, "0"
				// shows the minimum-amount toast, and the dialog stays open for correction.
				if (TextUtils.isEmpty(et_price.getText().toString())) {
					Toast.makeText(activity, "请输入小费金额", Toast.LENGTH_SHORT).show();
				}else {
					if (Integer.parseInt(et_price.getText().toString().trim()) < 1) {
						Toast.makeText(activity, "小费金额不能小于1元", Toast.LENGTH_SHORT).show();
					}
					else {
						// The input dialog is dismissed before the request starts, so only the
						// activity's progress dialog remains visible while the tip is sent.
						dialog_xiaofei.dismiss();
						OrderConnect.driverTips(activity, order_id, et_price.getText().toString().trim(), car_type_id, activity);
						activity.dialog.setText("给司机加小费中...");
						activity.dialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Reuses the tip-input layout and relabels its unit and title for a head count. The accepted
	 * count goes to the listener, if one is given, and is written into tv.
	 */
	public static void createPersonCountDialog(Activity activity,final TextView tv,final PersonCountChangeListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Transparent);
		View view = View.inflate(activity, R.layout.dialog_jia_qian, null);
		((TextView)view.findViewById(R.id.dialog_unit)).setText("人");
		((TextView)view.findViewById(R.id.dialog_title)).setText("请输入搭顺风车人数");
		final AlertDialog dialog_xiaofei = builder.create();
		dialog_xiaofei.setView(view, 0, 0, 0, 0);
		dialog_xiaofei.setCanceledOnTouchOutside(false);
		dialog_xiaofei.show();
		final EditText et_price = (EditText) view.findViewById(R.id.et_price);
		view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_xiaofei.dismiss();
			}
		});
		view.findViewById(R.id.dialog_tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_price.getText().toString())) {
					Toast.makeText(activity, "请输入搭车人数", Toast.LENGTH_SHORT).show();
				}else {
					// Accepts whole numbers from 1 to 10 inclusive. For example, "0" and "11" each
					// show a toast and keep the dialog open, while "3" passes.
					if (Integer.parseInt(et_price.getText().toString().trim()) < 1) {
						Toast.makeText(activity, "搭车人数有误，请检查", Toast.LENGTH_SHORT).show();
					}
					else if (Integer.parseInt(et_price.getText().toString().trim()) > 10) {
						Toast.makeText(activity, "搭车人数不能超过10人", Toast.LENGTH_SHORT).show();
					}
					else {
						if(listener != null){
							listener.onPersonCountChange(Integer.valueOf(et_price.getText().toString().trim()));
						}
						// The text is set after the listener has been notified. For example, input
						// " 3 " becomes "3 人".
						tv.setText(et_price.getText().toString().trim()+" 人");
						dialog_xiaofei.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Picker state shared by initView, setData, setOriTime and the show/create helpers. It is
	 * static, so it refers to whichever picker was built last.
	 */
	private static WheelView monthWV = null; // 月份 
	private static WheelView dayWV = null; // 日 
	private static WheelView hourWV = null; // 小时 
	private static WheelView minuteWV = null; // 分钟
	static String[] monthArrayString; // 月
	static String[] dayArrayString; // 日 
	static String[] hourArrayString; // 小时 
	static String[] minuteArrayString; //分钟
	/**
	 * Set to the current time in initView. setOriTime reads it for the default selection.
	 */
	static Calendar c = null; // 当前日期 
	static int month = 0; // 月 
	/**
	 * Set only in setOriTime. The month listener uses it for February's length, and createDate2
	 * puts it in the tag string.
	 */
	static int year; //年 
	
    /** * 创建日期时间选择dialog * @param activity 上下文 * @param date 显示所选时间的控件 * @return dialog */ 
	public static Dialog createPicker(Activity activity,final TextView date){ 
		// initView has to run before setOriTime, because setOriTime needs the wheels, the arrays
		// and c that initView assigns.
		View contentView = LayoutInflater.from(activity).inflate(R.layout.picker_dialog, null); 
		final Dialog dialog = new Dialog(activity, R.style.dialog); 
		dialog.setContentView(contentView); 

		//初始化view
		initView(contentView);
		//设置默认时间
		setOriTime();
		
		Button cancelButton = (Button) contentView.findViewById(R.id.cancel); 
		cancelButton.setOnClickListener(new View.OnClickListener() { 
		@Override 
		public void onClick(View arg0) { 
			dialog.dismiss(); 
		} 
		}); 
		Button okButton = (Button) contentView.findViewById(R.id.ok); 
		okButton.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) { 
				// The visible text takes the "3月5日 08:07" form, and the tag takes the
				// year-prefixed form, both read from the wheels at the moment OK is tapped.
				date.setText(showDate());
				date.setTag(showDate2());
				dialog.dismiss(); 
			} 
		}); 

		return dialog; 
	}
	
	public static void initView(View view){
		// Months are "1" to "12" with no zero padding, which matches the unpadded lookup in
		// setOriTime.
		monthArrayString = getDayArray(12);
		// Hours and minutes are zero-padded ("00" to "23", "00" to "59") to match the %02d lookups
		// in setOriTime.
		hourArrayString = getHMArray(24);
		minuteArrayString = getHMArray(60);
		c = Calendar.getInstance();// 取当前日期。

		monthWV = (WheelView) view.findViewById(R.id.time_month); 
		dayWV = (WheelView) view.findViewById(R.id.time_day);
		hourWV = (WheelView) view.findViewById(R.id.time_hour);
		minuteWV = (WheelView) view.findViewById(R.id.time_minute); 
		// 设置可见条目数量 
		monthWV.setVisibleItems(5); 
		dayWV.setVisibleItems(5); 
		hourWV.setVisibleItems(5);
		minuteWV.setVisibleItems(5); 
		// 设置单位标签 
		monthWV.setLabel("月"); 
		dayWV.setLabel("日");
		hourWV.setLabel("时"); 
		minuteWV.setLabel("分"); 
		// Cyclic wheels wrap around, so scrolling past the last item returns to the first.
		monthWV.setCyclic(true); 
		dayWV.setCyclic(true); 
		hourWV.setCyclic(true); 
		minuteWV.setCyclic(true); 
		setData();
	}
	
	private static void setData(){
		// The day wheel gets no adapter here. setOriTime assigns it after the month is positioned,
		// and the month listener replaces it later.
		monthWV.setAdapter(new ArrayWheelAdapter<String>(monthArrayString)); 
		hourWV.setAdapter(new ArrayWheelAdapter<String>(hourArrayString)); 
		minuteWV.setAdapter(new ArrayWheelAdapter<String>(minuteArrayString)); 
		// 添加事件 
		monthWV.addChangingListener(new OnWheelChangedListener() { 
			@Override 
			public void onChanged(WheelView wheel, int oldValue, int newValue){ 
				// The month comes from the selected label, not the index. Index 1 gives "2", so
				// month is 2.
				month = Integer.parseInt(monthArrayString[monthWV.getCurrentItem()]); 
				// The day list is rebuilt for the new month's length. For example, in a non-leap
				// year February gives 28 entries, "1" to "28".
				dayArrayString = getDayArray(getDay(year, month)); //重新设置天数 
				dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
				// Keeps the selected day inside the new list. If the 31st (index 30) was selected
				// and the new month has 30 days, the selection moves to index 29, the 30th.
				if(dayWV.getCurrentItem() >= dayArrayString.length){
					dayWV.setCurrentItem(dayArrayString.length-1);
				}
				// The formatted string is built but not stored. The dialog text changes only when
				// OK is tapped.
				showDate(); 
			} 
		});
		
	}
	
	static void setOriTime(){
		// Finds the wheel index whose label equals today's value. For example, April gives "4",
		// which is index 3, and 7 minutes gives "07", which is index 7.
		monthWV.setCurrentItem(getNumData(""+(c.get(Calendar.MONTH)+1), monthArrayString)); 
		hourWV.setCurrentItem(getNumData(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)), hourArrayString)); 
		minuteWV.setCurrentItem(getNumData(String.format("%02d", c.get(Calendar.MINUTE)), minuteArrayString)); 
		// The day list is built here, after the month wheel is positioned, and the day is selected
		// from it. Year and month are taken from today, as no change event fires when the month
		// wheel stays at index 0 (January).
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		dayArrayString = getDayArray(getDay(year, month));
		dayWV.setAdapter(new ArrayWheelAdapter<String>(dayArrayString));
		// The current day is selected only after the day adapter exists, so the lookup searches
		// the list for this month.
		dayWV.setCurrentItem(getNumData(""+c.get(Calendar.DAY_OF_MONTH),dayArrayString));
		showDate(); 
	}
	
	/**
	 * Reads each wheel's current index back into its label array. It assumes the day index is
	 * valid for dayArrayString, which the month listener keeps true.
	 */
	static String showDate(){
		return createDate(monthArrayString[monthWV.getCurrentItem()], 
				dayArrayString[dayWV.getCurrentItem()], 
				hourArrayString[hourWV.getCurrentItem()], 
				minuteArrayString[minuteWV.getCurrentItem()]);
	}
	
	/**
	 * This is the form stored in the view's tag, e.g. "2017-3-5 08:07". The year is the year
	 * field, the year the picker was opened in.
	 */
	static String showDate2(){
		return createDate2(monthArrayString[monthWV.getCurrentItem()], 
				dayArrayString[dayWV.getCurrentItem()], 
				hourArrayString[hourWV.getCurrentItem()], 
				minuteArrayString[minuteWV.getCurrentItem()]);
	}
	
	static String createDate(String month,String day,String hour,String minute){
		// For example, ("3","5","08","07") gives "3月5日 08:07".
		return month+"月"+day+"日 "+hour+":"+minute;
	}
	
	static String createDate2(String month,String day,String hour,String minute){
		// Uses the static year, not a parameter, so the result depends on setOriTime having run.
		return year+"-"+month+"-"+day+" "+hour+":"+minute;
	}
	
	/**
	 * Linear search that returns the first matching index. When nothing matches it returns 0, so
	 * the wheel falls back to its first item.
	 */
	static int getNumData(String s,String[] Array){
		int num = 0;
		for(int i=0;i<Array.length;i++){
			if(s.equals(Array[i])){
				num = i;
				break;
			}
		}
		return num;
	}
	
	/** * 取得某年某月的最大天数 * @param year 年份 * @param month 月份 * @return 最大天数 */ 
	public static int getDay(int year, int month){ 
		// Defaults to 30 days. Only the listed months change it, so 4, 6, 9, 11 and any value
		// outside 1 to 12 give 30.
		int day = 30; 
		boolean flag = false; 
		// 是闰年 
		if (year % 4 == 0 && year % 100 != 0) flag = true; 
		switch (month){ 
			case 1: case 3: case 5: case 7: case 8: case 10: case 12: day = 31; break; // 31天数的月份 
			case 2: day = flag ? 29 : 28; break; // 2月份的天数是28天或29天 
		} 
		return day; 
	} 

	/** * 通过天数生成数组 * @param day 天数的最大值 * @return day[] */ 
	public static String[] getDayArray(int day){ 
		// Labels run from 1, not 0. For example, getDayArray(3) gives {"1","2","3"}. A count of 0
		// gives an empty array.
		String[] dayArr = new String[day]; 
		for (int j=0; j<day; j++){ 
			dayArr[j] = (j+1)+""; 
		}
		return dayArr; 
	}
	
	/** * 生成从0开始、两位补零的时分数组 * @param count 数组长度 * @return hmArr[] */ 
	public static String[] getHMArray(int count){ 
		// Values below 10 get a leading zero. For example, getHMArray(12) gives "00" to "09" and
		// then "10" and "11".
		String[] hmArr = new String[count]; 
		for (int j=0; j<count; j++){
			if(j<10){
				hmArr[j] = "0"+j;
			}else{
				hmArr[j] = j+"";
			}
		}
		return hmArr; 
	}
	
	/**
	 * Returns the dialog without showing it. On OK the activity's progress dialog is shown and the
	 * composed place text is sent as the "address" field.
	 */
	public static Dialog createAddressPicker(final ImfActivity activity){ 
		View contentView = LayoutInflater.from(activity).inflate(R.layout.address_dialog, null); 
		final Dialog dialog = new Dialog(activity, R.style.dialog); 
		dialog.setContentView(contentView); 
		//初始化view
		initAddress(contentView);
		Button cancelButton = (Button) contentView.findViewById(R.id.cancel); 
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) { 
				dialog.dismiss(); 
			} 
		}); 
		Button okButton = (Button) contentView.findViewById(R.id.ok); 
		okButton.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View arg0) { 
				activity.dialog.setText("提交信息中");
				activity.dialog.show();
				// The text sent is whatever chosePlce or the wheel listeners last wrote to
				// placeTV.
				PersonConnect.personImfEdit(activity,"address",placeTV.getText().toString(),activity);
				dialog.dismiss(); 
			} 
		}); 

		return dialog; 
	}
	
	/**
	 * Address-picker state. initAddress sets it, and the OK handler and the wheel listeners read
	 * it.
	 */
	private static WheelView shengWV = null; // 省
	private static WheelView shiWV = null; // 市
	private static TextView placeTV = null;
	
	private static void initAddress(View view){
		shengWV = (WheelView) view.findViewById(R.id.place_sheng); 
		shiWV = (WheelView) view.findViewById(R.id.place_shi); 
		placeTV = (TextView) view.findViewById(R.id.place_chose);
		// 设置可见条目数量 
		shengWV.setVisibleItems(7); 
		shiWV.setVisibleItems(7); 
		shengWV.setCyclic(true); 
		shiWV.setCyclic(true); 
		chosePlce();
	}
	
	static void chosePlce(){
		// The city list is picked by the province's current index, so ActivityCode.citys must have
		// one row for each entry in ActivityCode.province.
		shengWV.setAdapter(new ArrayWheelAdapter<String>(ActivityCode.province));
		shiWV.setAdapter(new ArrayWheelAdapter<String>(ActivityCode.citys[shengWV.getCurrentItem()])); 
		// 前4项为直辖市，显示为“市…区”，其余显示为“省…市”
		if(shengWV.getCurrentItem() < 4){
			// The first four province entries are written as "<name>市<city>区". All others are
			// written as "<name>省<city>市".
			placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"市"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"区");
		}else{
			placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"省"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"市");
		}
		// 添加事件 
		shengWV.addChangingListener(new OnWheelChangedListener() { 
			@Override 
			public void onChanged(WheelView wheel, int oldValue, int newValue){
				// Changing the province swaps in that province's city list. The city selection is
				// reset to 0 so the old index cannot exceed the new row's length before the label
				// is rebuilt.
				shiWV.setAdapter(new ArrayWheelAdapter<String>(ActivityCode.citys[shengWV.getCurrentItem()])); 
				shiWV.setCurrentItem(0);
				if(shengWV.getCurrentItem() < 4){
					placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"市"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"区");
				}else{
					placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"省"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"市");
				}
			} 
		});
		// A city change only rebuilds the label, using the current province index for both arrays.
		shiWV.addChangingListener(new OnWheelChangedListener() { 
			@Override 
			public void onChanged(WheelView wheel, int oldValue, int newValue){
				if(shengWV.getCurrentItem() < 4){
					placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"市"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"区");
				}else{
					placeTV.setText(ActivityCode.province[shengWV.getCurrentItem()]+"省"+ActivityCode.citys[shengWV.getCurrentItem()][shiWV.getCurrentItem()]+"市");
				}
			} 
		});
	}
	
}
