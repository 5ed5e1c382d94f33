/*
 * Wraps the platform date picker in a LinearLayout. It reports each date the user picks through
 * OnDateChangeListener, with the month shifted to 1–12 and the weekday added.
 */
package norrira.com.norrira.worksafety.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 描述:日期选择控件(滚轮), 初始为今天, 每次改变回调 年、月(1-12)、日、星期
 */
public class DatePicker extends LinearLayout {
    private OnDateChangeListener listener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 不带样式创建, 使用滚轮(spinner)模式
        android.widget.DatePicker picker = new android.widget.DatePicker(context, null, 0, 0);
        picker.setCalendarViewShown(false);
        Calendar now = Calendar.getInstance();
        // Starts on today's date. The listener is told only about later changes, never about this
        // initial date.
        picker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                new android.widget.DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(android.widget.DatePicker view, int year, int month, int day) {
                        // Without a registered listener, changes are ignored.
                        if (listener != null) {
                            Calendar date = Calendar.getInstance();
                            // Calendar.set takes the zero-based month, so the month is passed as
                            // received. Only the +1 for the listener makes it 1–12: January
                            // arrives as 0 and is reported as 1.
                            date.set(year, month, day);
                            // dayOfWeek follows Calendar: 1 for Sunday through 7 for Saturday.
                            listener.onDateChanged(year, month + 1, day, date.get(Calendar.DAY_OF_WEEK));
                        }
                    }
                });
        addView(picker);
    }

    public void setOnChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDateChangeListener {
        void onDateChanged(int year, int month, int day, int dayOfWeek);
    }
}
