/*
 * Shows one image on its own screen. The layout and title bar are set up, the ImageView and an
 * ImageLoader are fetched, and the image named by the intent's "url" extra is handed to the
 * loader. loadData needs initData and bindEvents to have run first, because showImage uses both
 * fields.
 */
package norrira.com.norrira.worksafety.activity;

import android.widget.ImageView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.image.ImageLoader;
import norrira.com.norrira.worksafety.base.BaseActivity;

public class ImageActivity extends BaseActivity {
    private ImageView imageView;
    private String imageUrl;
    private ImageLoader imageLoader;

    @Override
    protected void initView() {
        setContentLayout(R.layout.homesecurity_img);
        getTitleBar().setTitleText("图片详情");
        bindLogoClick();
    }

    @Override
    protected void initData() {
        imageView = (ImageView) findViewById(R.id.img);
    }


    @Override
    protected void bindEvents() {
        imageLoader = ImageLoader.getInstance(this);
    }

    @Override
    protected void loadData() {
        showImage();
    }

    private void showImage() {
        // With no url extra nothing is loaded, and the view keeps whatever the layout gives it.
        if (getIntent().getStringExtra("url") != null) {
            imageUrl = getIntent().getStringExtra("url");
            imageLoader.displayImage(imageView, imageUrl);
        }
    }
}
