/*
 * Wraps the platform time picker in a LinearLayout in 24-hour form and forwards each time the user
 * picks to OnTimeChangeListener.
 */
package norrira.com.norrira.worksafety.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 描述:时间选择控件(滚轮, 24小时), 初始为现在, 每次改变回调 时、分
 */
public class TimePicker extends LinearLayout {
    private OnTimeChangeListener listener;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 不带样式创建, 使用滚轮(spinner)模式; 滚轮模式创建时即为当前时间
        android.widget.TimePicker picker = new android.widget.TimePicker(context, null, 0, 0);
        // The wheel shows hours 0–23 whatever the device's clock setting, and the listener
        // receives 0–23 either way.
        picker.setIs24HourView(true);
        picker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(android.widget.TimePicker view, int hour, int minute) {
                // Changes made before a listener is set are not reported, and the starting time is
                // never reported.
                if (listener != null) {
                    listener.onTimeChanged(hour, minute);
                }
            }
        });
        addView(picker);
    }

    public void setOnChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(int hour, int minute);
    }
}
