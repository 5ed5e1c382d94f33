/*
 * Converts dp to pixels with the screen density, rounded to the nearest pixel.
 */
package norrira.com.norrira.worksafety.seadrainter.util;

import android.content.Context;

/**
 * 描述:尺寸换算
 */
public class DensityUtil {

    /**
     * 描述:dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 3dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}
