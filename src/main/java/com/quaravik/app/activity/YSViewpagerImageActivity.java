/*
 * Runs a full-screen pager over a list of image URLs, with a row of dots marking the current page.
 * onCreate switches the window to full screen, stores the activity in mInstance and then builds
 * the widgets. Those read the URL list from the "data" extra and the starting page from
 * "position". initPoint draws one dot per image with the starting one highlighted, and
 * changeCircle moves the highlight as pages are selected. Each page loads its image through
 * ImageLoader at a size tied to the screen, and only once the image has loaded does it get the
 * touch listener that handles zoom, single tap and long press.
 */
package com.quaravik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.view.BVMoveCloseLinearLayout;
import com.quaravik.app.view.CustormViewPager;
import com.quaravik.app.view.MulitPointTouchListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * @Description类描述：查看大图
 */
public class YSViewpagerImageActivity extends Activity implements View.OnClickListener {

    private CustormViewPager myViewpager = null;
    private TextView tvTip = null;
    private boolean isShowContent = true;
    private MyImageViewAadapter myImageViewAadapter;
    private YSViewpagerImageActivity mInstance;
    private BVMoveCloseLinearLayout mCloseview;
    private Button btn_save;
    private LinearLayout circleGroup;
    Bitmap picBitmap;

    @Override
    public void onClick(View v) {
    }

    private void initPoint(int count, int currentPosition) {

        // Sets a 3dp left gap between dots; every dot, highlighted or not, is 8dp square.
        int dp = ScreenSizeUtil.Dp2Px(mInstance, 3);
        for (int i = 0; i < count; i++) {
            ImageView img = (ImageView) View.inflate(this, R.layout.point, null);
            if (i == currentPosition) {
                int dp2 = ScreenSizeUtil.Dp2Px(mInstance, 8);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2, dp2);
                // Only the first dot can have no left gap, and only when it is the highlighted
                // one. With three dots and position 1, all three get the 3dp gap.
                if (currentPosition == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(dp, 0, 0, 0);
                }
                img.setLayoutParams(layoutParams);
                img.setImageResource(R.mipmap.point_select);
            } else {
                int dp2 = ScreenSizeUtil.Dp2Px(mInstance, 8);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2, dp2);
                layoutParams.setMargins(dp, 0, 0, 0);
                img.setLayoutParams(layoutParams);
                img.setImageResource(R.mipmap.point);
            }
            circleGroup.addView(img);
        }

    }

    /**
     * Only swaps dot images; the margins set in initPoint stay as built.
     */
    private void changeCircle(int position) {
        int count = circleGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView img = (ImageView) circleGroup.getChildAt(i);
            if (i == position) {
                img.setImageResource(R.mipmap.point_select);
            } else {
                img.setImageResource(R.mipmap.point);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.ys_activity_look_image);
        // Set before initWidget because initPoint and the adapter's pages use mInstance for sizing
        // and inflation.
        mInstance = this;
        initWidget();
    }

    private void initWidget() {
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setVisibility(View.GONE);
        mCloseview = (BVMoveCloseLinearLayout) findViewById(R.id.closeview);
        circleGroup = (LinearLayout) findViewById(R.id.detail_screenshort_layout_circle);

        myViewpager = (CustormViewPager) findViewById(R.id.bv_layout_activity_view_pic_image);
        Intent intent = this.getIntent();
        int pos = intent.getIntExtra("position", 0);
        ArrayList<String> mSectionstoPic = (ArrayList<String>) intent.getSerializableExtra("data");

        // Dots are drawn with pos already highlighted. This matters because the page listener is
        // attached after setCurrentItem and so does not mark the start page.
        initPoint(mSectionstoPic.size(), pos);
        myImageViewAadapter = new MyImageViewAadapter(mSectionstoPic);

        myViewpager.setAdapter(myImageViewAadapter);

        myViewpager.setCurrentItem(pos);

        mCloseview.setAdsView(myViewpager);

        myViewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeCircle(position);

            }

        });

    }

    // 设置ViewPager的Adapter
    class MyImageViewAadapter extends PagerAdapter {
        DisplayImageOptions options;
        ImageLoader imageLoader;

        /**
         * Images are cached in memory and on disk, and every page shares the ImageLoader
         * singleton.
         */
        MyImageViewAadapter(ArrayList<String> mSectionstoPic) {
            this.mSectionstoPic = mSectionstoPic;
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).build();
            imageLoader = ImageLoader.getInstance();
        }

        ArrayList<String> mSectionstoPic;

        @Override
        public int getCount() {
            return mSectionstoPic.size();
        }

        // 页面销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem. Since that view is also the key
            // object, isViewFromObject is a plain identity check.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        // 返回视图
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View inflate = View.inflate(mInstance, R.layout.view_item_image, null);
            final ImageView imageView = (ImageView) inflate.findViewById(R.id.view_item_image);
            final ProgressBar mProgressBar = (ProgressBar) inflate.findViewById(R.id.view_item_pro);

            String attachJson = mSectionstoPic.get(position);
            final MulitPointTouchListener mulitPointTouchListener = new MulitPointTouchListener();
            // A single tap hides the save button if it is shown; otherwise it closes the viewer.
            mulitPointTouchListener.setOnImageSingleClickListener(new MulitPointTouchListener.OnImageSingleClickListener() {

                @Override
                public void onImageSingleClick() {
                    if (btn_save.getVisibility() == View.VISIBLE) {
                        btn_save.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            });
            mulitPointTouchListener.setOnImageDoubleTouchListener(new MulitPointTouchListener.OnImageDoubleTouchListener() {

                @Override
                public void onImageDoubleTouch() {
                    // ImageView draws with its image matrix only in MATRIX scale type, so this is
                    // what lets the zoom matrix set on load take effect.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
            });
            mulitPointTouchListener.setOnImageLongClickListener(new MulitPointTouchListener.OnImageLongClickListener() {

                @Override
                public void onImageLongClick() {
                    btn_save.setVisibility(View.GONE);
                }

            });

            int screenWidth = ScreenSizeUtil.getScreenWidth(YSViewpagerImageActivity.this);
            // The target height leaves 100dp off the screen height.
            int screenHeight = ScreenSizeUtil.getScreenHeight(YSViewpagerImageActivity.this) - ScreenSizeUtil.Dp2Px(YSViewpagerImageActivity.this, 100);

            // Inserts the target size into URLs under the fixed prefix. On a 1080x1920 screen
            // where 100dp is 300px, the path gains "1080x1620/"; URLs without the prefix load
            // unchanged.
            attachJson = attachJson.replace("http://img.example/data/",
                    "http://img.example/data/" + screenWidth + "x" + screenHeight + "/");
            imageLoader.displayImage(attachJson, imageView, options, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mProgressBar.setVisibility(View.GONE);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The gesture listener is attached only after the image is present, so taps on
                    // a page that is still loading do nothing.
                    imageView.setOnTouchListener(mulitPointTouchListener);

                    PointF mid = new PointF();

                    Matrix mMatrix = new Matrix();
                    // Copied into a new matrix so the view's own matrix is not scaled in place
                    // before being set back.
                    mMatrix.set(imageView.getImageMatrix());
                    setMid(mid, imageView);
                    // Doubles the scale around the drawable's center.
                    mMatrix.postScale(2, 2, mid.x, mid.y);
                    imageView.setImageMatrix(mMatrix);
                    imageView.invalidate();

                }

            });
            ((ViewPager) container).addView(inflate);
            // The page view itself is the key object PagerAdapter keeps for this position.
            return inflate;
        }

        /**
         * Uses the center of the drawable's bounds, which are in drawable coordinates rather than
         * view coordinates: bounds of 0,0,800,600 give (400,300).
         */
        private void setMid(PointF mid, ImageView view) {
            Drawable d = view.getDrawable();
            Rect r = d.getBounds();
            float fx = r.centerX();
            float fy = r.centerY();
            mid.set(fx, fy);
        }

    }

}
