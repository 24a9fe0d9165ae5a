/*
 * Shows a pager of advertisement images in a dialog, with a row of page-indicator dots and a close
 * button. BaseDialog's constructor calls initView before this class's constructor body runs. So
 * initView builds the empty image list, the pager and its adapter first, and only then does the
 * constructor store the Builder and call initImage. initImage fills the list from the ad entries,
 * builds the dots and refreshes the adapter. Tapping an image acts on the ad at the same index:
 * type 0 shows a toast and type 1 opens a web page screen.
 */
package com.quaravik.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaravik.app.R;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.AdInfo;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

/**
 * The fields have no initializers because initView assigns mViews, mView, mIvClose, vp_main and
 * adapter during the superclass constructor. A field initializer would run after that and
 * overwrite those values.
 */
public class AdvertiseDialog extends BaseDialog implements View.OnClickListener {
    // 广告图片
    private ArrayList<ImageView> mViews;
    // 关闭按钮
    private ImageView mIvClose;
    // 包含小白点的LinearLayout
    private LinearLayout mViewGroup;
    // 小白点组
    private ImageView[] mTips;
    // 根布局
    private View mView;
    // 构建者
    private Builder mBuilder;

    private ViewPager vp_main;
    private MyAdapter adapter;

    @Override
    public void show() {
        // A height percent of 0 makes BaseDialog keep the window height from the layout, and a
        // width percent of 1 makes the window span the full display width.
        show(0, 1f);
    }

    /**
     * Instances come only from Builder.build. setCanceledOnTouchOutside lets a tap outside the
     * dialog close it.
     */
    private AdvertiseDialog(Builder mBuilder) {
        super(mBuilder.mContext);
        setCanceledOnTouchOutside(true);
        this.mBuilder = mBuilder;
        // This call must follow the assignment of mBuilder, since initImage reads the ad list from
        // it.
        initImage();
    }

    /**
     * Creates one FIT_XY ImageView per ad, in list order, so page index i matches mBuilder.adInfos
     * index i, which the click handler in MyAdapter relies on. A null or empty list leaves mViews
     * empty, so the pager has no pages and no dots are made.
     */
    private void initImage() {
        if (mBuilder.adInfos != null && mBuilder.adInfos.size() > 0) {
            int count = mBuilder.adInfos.size();
            ImageView imageView = null;
            AdInfo mAdInfo = null;
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < count; i++) {
                mAdInfo = mBuilder.adInfos.get(i);
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(mParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                AppUtils.imageShow(getContext(), mAdInfo.getImageUrl(), R.mipmap.banner_loding, imageView);
                mViews.add(imageView);
            }
        }
        initDots();
        // The adapter was attached in initView while mViews was still empty, so it must be told
        // that the count changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected View initView() {

        mViews = new ArrayList<ImageView>();
        mView = mInflater.inflate(R.layout.dialog_advertise, null);
        mIvClose = (ImageView) mView.findViewById(R.id.iv_close);
        vp_main = (ViewPager) mView.findViewById(R.id.vp_main);
        View rootView = mView.findViewById(R.id.rl_advertise_root);

        // Worked example: on a 1080 px wide screen the pager is 864 px wide, and 864 × 1.35 =
        // 1166.4 is truncated to 1166 px tall. The root is set to 90% of screen height.
        float mainWidth = ScreenSizeUtil.getScreenWidth() * 0.8f;
        float mainHeight = mainWidth * 1.35f;
        ViewGroup.LayoutParams params = vp_main.getLayoutParams();
        params.width = (int) mainWidth;
        params.height = (int) mainHeight;
        vp_main.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = (int) (ScreenSizeUtil.getScreenHeight() * 0.9f);
        rootView.setLayoutParams(layoutParams);


        mIvClose.setOnClickListener(this);
        adapter = new MyAdapter();
        vp_main.setAdapter(adapter);
        vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks only the dot at the selected index as focused; mTips has one slot per
                // image.
                for (int i = 0; i < mTips.length; i++) {

                    if (position == i) {
                        mTips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
                    } else {
                        mTips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        return mView;
    }

    /**
     * Dot views are created and added to the viewGroup container only when there are two or more
     * images. With one image the array has a single null slot and nothing is added. Each dot gets
     * 20 px of margin on both sides, and the first starts focused to match page 0.
     */
    private void initDots() {
        mTips = null;  //只是用来清空的
        mTips = new ImageView[mViews.size()]; //因为要生成和图片数目相同的小白点
        int length = mTips.length;
        if (length > 1) {
            mViewGroup = (LinearLayout) mView.findViewById(R.id.viewGroup);
            for (int i = 0; i < length; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                mTips[i] = iv;
                if (i == 0) {
                    iv.setBackgroundResource(R.mipmap.page_indicator_focused); //默认第一个图片为选中
                } else {
                    iv.setBackgroundResource(R.mipmap.page_indicator_unfocused);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lp.leftMargin = 20;
                lp.rightMargin = 20;
                mViewGroup.addView(iv, lp);
            }
        }
    }

    /**
     * build passes the builder to the private constructor, which reads adInfos at once, so
     * setAdInfos must be called before build to have any effect.
     */
    public static class Builder {
        private ArrayList<AdInfo> adInfos;
        private AdvertiseDialog mDialog;
        private final Context mContext;

        public Builder(Context ctx) {
            this.mContext = ctx;
        }

        public Builder setAdInfos(ArrayList<AdInfo> adInfos) {
            this.adInfos = adInfos;
            return this;
        }

        public AdvertiseDialog build() {
            mDialog = new AdvertiseDialog(this);
            return mDialog;
        }
    }

    /**
     * Pages are the prebuilt ImageViews in mViews. instantiateItem attaches the view at the
     * position and returns that same view as the page key, which is why isViewFromObject compares
     * by identity and destroyItem detaches it.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int po) {
            ImageView imageView = mViews.get(po);
            container.addView(imageView);
            int position = po;
            // The listener captures po, so a click always resolves the ad at this page's index; ad
            // types other than 0 and 1 do nothing.
            mViews.get(po).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AdInfo mAdInfo = mBuilder.adInfos.get(po);

                    if (mAdInfo.getType() == 0) {//去充值
                        ToastUtil.showShortText("去充值");

                    } else if (mAdInfo.getType() == 1) {//网页链接

                        Intent in = new Intent(getContext(), WebViewActivity.class);
                        in.putExtra("url", mAdInfo.getUrl());
                        // Sends the stored user token as an extra, alongside the ad's URL and
                        // name, to the web page screen.
                        in.putExtra("token", SPManager.getInstance(getContext()).getUserToken());
                        in.putExtra("title", mAdInfo.getName());
                        getContext().startActivity(in);

                    }
                }
            });
            return mViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        dismiss();

    }

}
