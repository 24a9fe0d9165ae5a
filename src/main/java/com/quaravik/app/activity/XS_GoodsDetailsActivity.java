/*
 * Shows one product's detail page and lets a permitted user add that product to the shopping cart.
 * The summary GoodsBean arrives through the launching Intent. Its goods id, and its activity id
 * when present, drive a network request. The returned GoodsDetialBean then fills the image slider,
 * the price lines, the description gallery and the attribute rows, hiding each row whose value is
 * empty. The buy button uses the Intent's GoodsBean, not the fetched detail, to check stock, store
 * the item in the cart and finish with a result code.
 */
package com.quaravik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.GalleryAdapter;
import com.quaravik.app.base.XingShui_BaseFragmentActivity;
import com.quaravik.app.bean.ActivityGoodsBean;
import com.quaravik.app.bean.GiftsBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.GoodsDetialBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.fragment.PictureSlideFragment;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.DateUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.DianDianView;
import com.quaravik.app.view.TextParser;
import com.quaravik.app.view.XS_SharePopWindow;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Views are looked up in onCreateData before any data arrives, and addData runs only from the
 * network callback. A field is therefore null until its lookup method has run.
 */
public class XS_GoodsDetailsActivity extends XingShui_BaseFragmentActivity implements OnClickListener {

    private TextView shouqi_text;
    private TextView xianshi_text;
    private TextView name_text;
    private TextView money_text;
    private TextView oldMoney_text;
    private TextView zhekou_text;
    private TextView zhekou_title_text;
    private TextView pingming_text;
    private TextView pinpai_text;
    private TextView chandi_text;
    private TextView shenfen_text;
    private TextView danwei_text;
    private TextView guige_text;
    private TextView cunchutiaojian_text;
    private TextView riqi_text;
    private TextView baozhiqi_text;
    private TextView content_desctext;

    private TextView baozhuangfangshi_text;
    private TextView danmoney_text;

    private Button goumai_btn;

    private LinearLayout xianshi_layout;
    private LinearLayout pinming_layout;
    private LinearLayout pinpai_layout;
    private LinearLayout chandi_layout;
    private LinearLayout shenfen_layout;
    private LinearLayout danwei_layout;
    private LinearLayout guige_layout;
    private LinearLayout riqi_layout;
    private LinearLayout cucuntiaojian_layout;
    private LinearLayout baozhiqi_layout;
    private RelativeLayout buy_layout;

    private LinearLayout baozhuangfangshi_layout;

    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;

    private ViewPager slidPager;
    private DianDianView dianDianView;
    PictureSlidePagerAdapter pagerAdapter;
    /**
     * Defaults to true, so the bottom buy bar is shown when the Intent has no "isShowBuy" extra.
     */
    private boolean isShowBuy = true;

    private GoodsBean mGoodsbean;
    /**
     * Read from the "isGouwuche" extra and used only to hide the buy button.
     */
    private boolean isGouwuChe = false;
    private XS_SharePopWindow sharePop;

    @Override
    public void initTitleBar() {
        getTitleBarView().setTitle("商品详情");
        // The left title button closes the screen without setting a result.
        getTitleBarView().setLeftButtonEvent(R.mipmap.ic_arrow_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getBaseLayout() {
        return R.layout.ys_xs_gooddetails_layout;
    }

    @Override
    public void onCreateData(Bundle paramBundle) {
        // The order matters: findView binds goumai_btn and buy_layout before initData changes
        // their visibility. initViewPager creates pagerAdapter and dianDianView before the request
        // whose callback fills them. initData sets mContext and mGoodsbean before getGoodsDeatial
        // reads them.
        PushAgent.getInstance(this).onAppStart();
        findView();
        initViewPager();
        initData();
        initXianshi();
        getGoodsDeatial();

    }

    private void findView() {
        name_text = (TextView) findViewById(R.id.ys_xs_goodsdetial_name);
        money_text = (TextView) findViewById(R.id.ys_xs_gooddetail_shangchengMoney_textView);
        oldMoney_text = (TextView) findViewById(R.id.ys_xs_gooddetail_shangchengoldMoney_textView);
        zhekou_text = (TextView) findViewById(R.id.ys_xs_gooddetail_zhekou_textView);
        zhekou_title_text = (TextView) findViewById(R.id.ys_xs_gooddetail_zhekoucontent_text);
        pingming_text = (TextView) findViewById(R.id.ys_xs_gooddetail_pinming_text);
        pinpai_text = (TextView) findViewById(R.id.ys_xs_gooddetail_pinpai_text);
        chandi_text = (TextView) findViewById(R.id.ys_xs_gooddetail_chandi_text);
        shenfen_text = (TextView) findViewById(R.id.ys_xs_gooddetail_shenfen_text);
        danwei_text = (TextView) findViewById(R.id.ys_xs_gooddetail_danwei_text);
        guige_text = (TextView) findViewById(R.id.ys_xs_gooddetail_guige_text);
        cunchutiaojian_text = (TextView) findViewById(R.id.ys_xs_gooddetail_cuncutiaojian_text);
        riqi_text = (TextView) findViewById(R.id.ys_xs_gooddetail_shenchanriqi_text);
        baozhiqi_text = (TextView) findViewById(R.id.ys_xs_gooddetail_baozhiqi_text);
        content_desctext = (TextView) findViewById(R.id.ys_xs_gooddetailcontent_textView);
        baozhuangfangshi_text = (TextView) findViewById(R.id.ys_xs_gooddetail_baozhuangfangshi_text);
        recyclerView = (RecyclerView) findViewById(R.id.ys_xs_gooddetail_gallery);
        danmoney_text = (TextView) findViewById(R.id.ys_xs_gooddetail_danjian_textView);
        goumai_btn = (Button) findViewById(R.id.ys_xs_gooddetail_buybtn);
        buy_layout = (RelativeLayout) findViewById(R.id.ys_xs_gooddetail_bottomlayout);
        pinming_layout = (LinearLayout) findViewById(R.id.pinpaiming_layout);
        baozhuangfangshi_layout = (LinearLayout) findViewById(R.id.baozhuangfangshi_layout);

        pinpai_layout = (LinearLayout) findViewById(R.id.pinpai_layout);
        chandi_layout = (LinearLayout) findViewById(R.id.chandi_layout);
        shenfen_layout = (LinearLayout) findViewById(R.id.shenfen_layout);
        danwei_layout = (LinearLayout) findViewById(R.id.danwei_layout);
        guige_layout = (LinearLayout) findViewById(R.id.guige_layout);
        riqi_layout = (LinearLayout) findViewById(R.id.shengchanriqi_layout);
        cucuntiaojian_layout = (LinearLayout) findViewById(R.id.cucuntiaojian_layout);
        baozhiqi_layout = (LinearLayout) findViewById(R.id.baozhiqi_layout);

        // The activity is the click listener, and onClick handles only this button's id.
        goumai_btn.setOnClickListener(this);

        galleryAdapter = new GalleryAdapter(this);
        // The detail images are stacked vertically in a RecyclerView rather than scrolled
        // sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(galleryAdapter);
    }

    /**
     * Float.parseFloat throws on a null or non-numeric price string, so each price the server
     * sends must be numeric.
     */
    private void addData(GoodsDetialBean gb) {
        ActivityGoodsBean activity_goods = gb.getActivity_goods();
        // Without activity goods, both discount labels are hidden. With them, the discount label
        // shows the activity name and the gift label shows a gift name only when a gift exists.
        if (gb.getActivity_goods() == null) {
            zhekou_text.setVisibility(View.GONE);
            zhekou_title_text.setVisibility(View.GONE);
            money_text.setText("¥" + gb.getCity_price());
            setText(Float.parseFloat(gb.getCity_price()));
        } else {
            zhekou_text.setText(gb.getActivity_goods().getName());
            money_text.setText("¥" + activity_goods.getActivity_price());
            GiftsBean lists = gb.getActivity_goods().getGifts_list();
            if (lists != null) {
                zhekou_title_text.setText(lists.getGoods_name());
            }
            setText(Float.parseFloat(activity_goods.getActivity_price()));
        }
        // Whichever branch ran, the shown price and the total line end up taken from getAll_price.
        // The struck-through old price always shows getCity_price.
        money_text.setText("¥" + gb.getAll_price());
        setText(Float.parseFloat(gb.getAll_price()));
        oldMoney_text.setText("¥" + gb.getCity_price());
        name_text.setText(gb.getGoods_name());
        // Adds the strike-through flag to the paint's existing flags by OR, so other paint flags
        // are kept.
        oldMoney_text.getPaint().setFlags(oldMoney_text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        content_desctext.setText(gb.getGoods_desc());

        ArrayList<String> images = gb.getImages();

        // The dot indicator gets one dot per image, so three images give three dots and an empty
        // list gives zero. A null list also gives zero dots and leaves the pager's earlier list in
        // place.
        if (images != null) {
            pagerAdapter.setLists(images);
            if (images.size() != 1) {
                dianDianView.setCount(images.size());
            } else {
                dianDianView.setCount(1);
            }
        } else {
            dianDianView.setCount(0);
        }

        ArrayList<String> goods_desc_images = gb.getGoods_desc_images();
        // A null description list hides the gallery. A non-null list, even an empty one, shows it.
        if (goods_desc_images == null) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            galleryAdapter.setLists(goods_desc_images);
        }
        String name = "";
        String danwei = "";
        String origin = "";
        String province = "";
        String good_name = "";
        String standard = "";
        // These two start as null, not "", so the null checks below can tell whether the server
        // sent a value.
        String production_time = null;
        String storage = "";
        String shelf_life = null;
        String baozhuang = "";
        // Each row is hidden only when its value is empty, and nothing here shows it again. That
        // is enough because addData runs once per screen.
        if (!TextUtils.isEmpty(gb.getName())) {
            name = gb.getName();
        } else {
            pinpai_layout.setVisibility(View.GONE);
        }
        // The unit has no matching hide branch, so danwei_layout stays visible even when the unit
        // is empty.
        if (!TextUtils.isEmpty(gb.getGoods_unit())) {
            danwei = gb.getGoods_unit();
        }
        if (!TextUtils.isEmpty(gb.getOrigin())) {
            origin = gb.getOrigin();
        } else {
            chandi_layout.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(gb.getProvince())) {
            province = gb.getProvince();
        } else {
            shenfen_layout.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(gb.getGoods_name())) {
            good_name = gb.getGoods_name();
        } else {
            pinming_layout.setVisibility(View.GONE);

        }
        if (!TextUtils.isEmpty(gb.getStandard())) {
            standard = gb.getStandard();
        }
        if (!TextUtils.isEmpty(gb.getProduction_time())) {
            production_time = gb.getProduction_time();
        } else {
            riqi_layout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gb.getStorage())) {
            storage = gb.getStorage();
        } else {
            cucuntiaojian_layout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gb.getShelf_life())) {
            shelf_life = gb.getShelf_life();
        } else {
            baozhiqi_layout.setVisibility(View.GONE);

        }
        // The specification row shows getStandard, the same value kept in standard above, and is
        // hidden when that value is empty.
        if (!TextUtils.isEmpty(gb.getStandard())) {
            baozhuang = gb.getStandard();
        }else{
            guige_layout.setVisibility(View.GONE);

        }

        if (!TextUtils.isEmpty(gb.getPackaging())) {
            baozhuangfangshi_text.setText(gb.getPackaging());
        } else {
            baozhuangfangshi_layout.setVisibility(View.GONE);

        }
        pinpai_text.setText(name);
        pingming_text.setText(good_name);
        chandi_text.setText(origin);
        shenfen_text.setText(province);
        danwei_text.setText(danwei);
        guige_text.setText(baozhuang);
        // production_time is given in seconds; append "000" to get milliseconds
        if (production_time!=null&&!production_time.equals("")&&Long.parseLong(production_time)>0) {
            // Long.parseLong throws on a non-numeric value, so a filled production_time must be
            // digits. For example, "1500000000" becomes 1500000000000 milliseconds before
            // formatting.
            riqi_text.setText(DateUtils.formatDateL(new Date(Long.parseLong(production_time + "000"))));
        }
        if (shelf_life!=null&&!shelf_life.equals("")) {
            // The shelf life is shown as sent, with no date or unit conversion.
            baozhiqi_text.setText(shelf_life + "");
        }

        cunchutiaojian_text.setText(storage);

    }


    /**
     * The two text buttons toggle the extra section. Each click shows one of them and hides the
     * other, so exactly one is visible after any click.
     */
    private void initXianshi() {
        xianshi_layout = (LinearLayout) findViewById(R.id.ys_xs_xianshilayout);
        xianshi_text = (TextView) findViewById(R.id.ys_xs_gooddetails_xianshiquanbu_text);
        shouqi_text = (TextView) findViewById(R.id.ys_xs_gooddetails_guanbi_text);
        xianshi_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xianshi_layout.setVisibility(View.VISIBLE);
                xianshi_text.setVisibility(View.GONE);
                shouqi_text.setVisibility(View.VISIBLE);
            }
        });
        shouqi_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xianshi_layout.setVisibility(View.GONE);
                xianshi_text.setVisibility(View.VISIBLE);
                shouqi_text.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Assigned in initData. setText and onClick pass it to helpers, so they rely on initData
     * having run first.
     */
    private Context mContext;

    private void initData() {
        mContext = this;
        mGoodsbean = (GoodsBean) getIntent().getSerializableExtra("goodsbean");
        isGouwuChe = getIntent().getBooleanExtra("isGouwuche", false);
        // INVISIBLE keeps the button's space in the layout. A false "isShowBuy" below instead
        // removes the whole bottom bar with GONE.
        if (isGouwuChe) {
            goumai_btn.setVisibility(View.INVISIBLE);
        } else {
            goumai_btn.setVisibility(View.VISIBLE);
        }
        isShowBuy = getIntent().getBooleanExtra("isShowBuy", true);
        if (isShowBuy) {
            buy_layout.setVisibility(View.VISIBLE);
        } else {
            buy_layout.setVisibility(View.GONE);
        }

    }

    private void initViewPager() {
        slidPager = (ViewPager) findViewById(R.id.ys_xs_gooddetail_picslide_viewpager);
        dianDianView = (DianDianView) findViewById(R.id.ys_xs_gooddetailsdiandianView);
        pagerAdapter = new PictureSlidePagerAdapter(getSupportFragmentManager());
        int height = ScreenSizeUtil.getScreenHeight(this);
        int width = ScreenSizeUtil.getScreenWidth(this);
        // The cast needs the pager's layout params to be FrameLayout.LayoutParams. A pager placed
        // under another parent type would throw here.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) slidPager
                .getLayoutParams();
        // The height is half the screen width, which gives a 2:1 slider. A 1080 px wide screen
        // gives a 540 px tall pager.
        p.height = width / 2;
        slidPager.setLayoutParams(p);
        slidPager.setAdapter(pagerAdapter);
        slidPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator on the same index as the page the user settles on.
                dianDianView.setProgress(position);

            }
        });
    }

    /**
     * A state pager adapter over image URLs. It creates one PictureSlideFragment per position on
     * demand, and the FragmentManager passed in is the activity's support manager.
     */
    private class PictureSlidePagerAdapter extends
            FragmentStatePagerAdapter {

        ArrayList<String> imagelists = new ArrayList<String>();

        public PictureSlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Copies the given list into the adapter's own list instead of keeping a reference.
         * Calling it again replaces the images, and notifyDataSetChanged makes the pager rebuild
         * its pages.
         */
        public void setLists(ArrayList<String> lists) {
            imagelists.clear();
            imagelists.addAll(lists);
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below getCount. The fragment is created from the position and
            // the image string at that index.
            return PictureSlideFragment.newInstance(position, imagelists.get(position), null);
        }

        @Override
        public int getCount() {
            // Zero images gives zero pages, so the pager stays empty.
            return imagelists.size();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ys_xs_gooddetail_buybtn:
                // A user type of 0 is blocked first, whatever the audit type. Otherwise only audit
                // type "2" reaches the cart. "0" and "1" show their own messages, and any other
                // value does nothing.
                String autdioType = SPManager.getInstance(mContext).getAudittype();
                int userType = SPManager.getInstance(mContext).getUserType();
                if (userType == 0) {
                    ToastUtil.showShortText("您是游客身份,不能购买商品");
                } else if (autdioType.equals("2")) {
                    // Stock is checked against the GoodsBean from the Intent, not the fetched
                    // detail. With amount "5" and 3 already in the cart, 5 - 3 = 2 is positive, so
                    // the item is added.
                    int shoppingCount = mGoodsbean.getShoppingCount();
                    // amount must be a numeric string or parseInt throws. A count already in the
                    // cart that reaches or exceeds amount counts as out of stock.
                    int amount = Integer.parseInt(mGoodsbean.getAmount());
                    if (amount - shoppingCount <= 0) {
                        ToastUtil.showLongText("没有库存了!");
                    } else {
                        // On success the item is stored in the cart and the screen closes. The
                        // caller receives result code 10002 with an empty Intent.
                        SP_ShoppingManager.getInstance(mContext).addGoodsBeans(mGoodsbean);
                        setResult(10002, new Intent());
                        finish();
                    }


                } else if (autdioType.equals("0")) {
                    ToastUtil.showLongText("您的账号正在审核中,不能购买商品");
                } else if (autdioType.equals("1")) {
                    ToastUtil.showLongText("您的账号审核不通过,不能购买商品");
                }


                break;
            default:
                break;
        }
    }

    /**
     * Builds the total line in styled pieces: a black label, the red amount and a black currency
     * unit. The fraction part is drawn at 14 dp, smaller than the 18 dp whole part.
     */
    private void setText(float shoppingMoney) {
        TextParser textParser = new TextParser();
        // A zero total is drawn as a single red "0" with no decimal point or fraction.
        if (shoppingMoney == 0) {
            textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
            textParser.append("0", ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append("元", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
        } else {
            // The amount is split on its decimal point. For example, 12.5f prints as "12.5",
            // giving a red "12", a red "." and a smaller red "5". A whole value such as 3.0f
            // prints as "3.0", so the fraction shown is "0".
            String string = shoppingMoney + "";
            String[] split = string.split("\\.");
            textParser.append("合计:  ", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
            textParser.append(split[0], ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append(".", ScreenSizeUtil.Dp2Px(mContext, 18), Color.RED);
            textParser.append(split[1], ScreenSizeUtil.Dp2Px(mContext, 14), Color.RED);
            textParser.append("元", ScreenSizeUtil.Dp2Px(mContext, 18), Color.BLACK);
        }

        textParser.parse(danmoney_text);
    }

    private void getGoodsDeatial() {
        // Without a GoodsBean from the Intent, no request is made and the detail views keep their
        // layout defaults.
        if (mGoodsbean != null) {
            String goods_id = mGoodsbean.getGoods_id();
            // "0" is sent as the activity id when the product has no activity goods. Otherwise the
            // product's own activity id is sent.
            String activity_id = "0";
            ActivityGoodsBean activity_goods = mGoodsbean.getActivity_goods();
            if (activity_goods != null) {
                activity_id = activity_goods.getActivity_id();
            }
            // The callback is built with the context and a loading text. The error and raw-success
            // overrides only hand off to the base callback.
            OKHttpUtils.getGoodInfo(goods_id, activity_id, new MyResultCallback<JsonBean<GoodsDetialBean>>(mContext,"加载中") {
                @Override
                public void onError(Request request, Exception e) {
                    super.onError(request, e);

                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                }

                @Override
                public void onResponse(JsonBean<GoodsDetialBean> response) {
                    super.onResponse(response);

                    // Only a success value of 1 renders the data. Any other value leaves the page
                    // unfilled, without a message from this code.
                    if (response.getSuccess() == 1) {
                        GoodsDetialBean gb = response.getData();
                        addData(gb);
                    }
                }


            });


        }


    }
}
