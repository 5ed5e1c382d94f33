/*
 * Shows a single progress dialog in the loadingdialog style and hides it. A static field tracks
 * the open one, so repeated calls never stack dialogs.
 */
package norrira.com.norrira.worksafety.seadrainter.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import norrira.com.norrira.worksafety.R;

/**
 * 描述:加载对话框，同一时间只有一个
 */
public class LoadingHelper {
    private static Dialog loadingDialog;

    public static void show(Context context) {
        // Closes any dialog still open before making the new one, so only the latest stays.
        hide();
        loadingDialog = new Dialog(context, R.style.loadingdialog);
        loadingDialog.setContentView(new ProgressBar(context));
        loadingDialog.show();
    }

    public static void hide() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Same as hide, as is dismissLoading; showLoading is the same as show.
     */
    public static void dismiss() {
        hide();
    }

    public static void showLoading(Context context) {
        show(context);
    }

    public static void dismissLoading() {
        hide();
    }
}
