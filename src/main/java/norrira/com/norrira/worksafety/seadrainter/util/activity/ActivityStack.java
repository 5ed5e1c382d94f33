/*
 * Keeps a process-wide stack of activities pushed by addActivity; finishActivity ends the newest
 * one that is still alive.
 */
package norrira.com.norrira.worksafety.seadrainter.util.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 描述:Activity 栈管理
 */
public class ActivityStack {
    private static ActivityStack instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * 描述:结束栈顶的 Activity；已自行 finish 或已销毁的先出栈跳过
     */
    public void finishActivity() {
        // Pops until it finds a live activity. Entries already finishing or destroyed are dropped
        // along the way, and the one it finishes is removed too. An empty stack does nothing.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
                return;
            }
        }
    }
}
