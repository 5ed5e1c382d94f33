/*
 * Horizontal bar built in code: a logo ImageView at its natural width on the left, then a TextView
 * that takes the rest of the width. BActivity places one at the top of each screen, and the
 * setters restyle the title, the logo and the bar background.
 */
package norrira.com.norrira.worksafety.seadrainter.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 描述:标题栏，左边 Logo，右边标题
 */
public class AbTitleBar extends LinearLayout {
    private ImageView logoView;
    private TextView titleTextBtn;

    public AbTitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        logoView = new ImageView(context);
        addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleTextBtn = new TextView(context);
        // Zero width with weight 1 makes the title fill whatever width the logo leaves.
        addView(titleTextBtn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public ImageView getLogoView() {
        return logoView;
    }

    /**
     * 描述:设置 Logo 的背景，Logo 的图片不变
     */
    public void setLogo(int resId) {
        logoView.setBackgroundResource(resId);
    }

    public TextView getTitleTextButton() {
        return titleTextBtn;
    }

    public void setTitleText(String text) {
        titleTextBtn.setText(text);
    }

    public void setTitleTextSize(float size) {
        titleTextBtn.setTextSize(size);
    }

    /**
     * 描述:设置标题在标题栏中的位置和标题文字的对齐方式
     */
    public void setTitleGravity(int layoutGravity, int textGravity) {
        ((LayoutParams) titleTextBtn.getLayoutParams()).gravity = layoutGravity;
        // layoutGravity goes on the title's LinearLayout params, which the cast can rely on
        // because the title was added with them. textGravity places the text inside the title's
        // own area.
        titleTextBtn.setGravity(textGravity);
    }

    public void setTitleBarBackground(int resId) {
        setBackgroundResource(resId);
    }
}
