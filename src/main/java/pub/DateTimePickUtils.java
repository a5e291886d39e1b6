/*
 * Shows a dialog with a spinner-style date picker above a 24-hour time picker, filled from
 * initDateTime or the current time, and on confirm writes the picked value to textView as "MM-dd
 * HH:mm". The pickers are kept in fields so the confirm listener can read them through
 * getPickedTime. Each call to dateTimePicKDialog builds new pickers and replaces the old ones.
 */
package pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tools.UsualTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期+时间选择对话框，确定后把 "MM-dd HH:mm" 写入 TextView
 */
public class DateTimePickUtils {
    private static final String PATTERN = "MM-dd HH:mm";

    private Activity activity;
    private String initDateTime;
    private TextView textView;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * @param initDateTime 初始时间（"MM-dd HH:mm"），为空时用当前时间
     */
    public DateTimePickUtils(Activity activity, String initDateTime, TextView textView) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.textView = textView;
    }

    public AlertDialog dateTimePicKDialog() {
        Calendar calendar = Calendar.getInstance();
        // Parsing uses UsualTools.dataToTime with the same pattern, and only a positive result
        // replaces the current time, so a string that gives zero or less leaves the current time
        // in place.
        if (!TextUtils.isEmpty(initDateTime)) {
            long time = UsualTools.dataToTime(initDateTime, PATTERN);
            if (time > 0) {
                calendar.setTimeInMillis(time);
            }
        }
        // 用滚轮样式的控件
        ContextThemeWrapper themed = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(themed);
        // Hiding the calendar view leaves only the spinner columns.
        datePicker.setCalendarViewShown(false);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(themed);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择用车时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only for the positive button; the negative button has a null
                        // listener and just closes the dialog.
                        textView.setText(getPickedTime());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return dialog;
    }

    private String getPickedTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0, and the year is read but the pattern drops it: month index 2, day
        // 5, hour 14, minute 7 formats as "03-05 14:07", because Calendar months start at 0.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(calendar.getTime());
    }
}
