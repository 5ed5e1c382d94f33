/*
 * SurfaceView with no added behaviour. It has only the constructor taking attributes, the one used
 * when inflating from layout XML.
 */
package norrira.com.norrira.worksafety.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 描述:视频预览/回放用的SurfaceView
 */
public class CustomSurfaceView extends SurfaceView {

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
