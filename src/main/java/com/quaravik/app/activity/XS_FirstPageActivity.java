/*
 * Hosts the main screen: three bottom tab texts switch among the mall, cart and account fragments
 * in one container, with the chosen tab marked as selected. onCreate must keep its order: findView
 * fills the tab fields that initData uses, and initData sets mContext before refreshShoppingInfo
 * and getTypelists read it. The cart badge is refreshed when a broadcast arrives. Goods added from
 * the mall fragment fly to the cart tab inside a transparent overlay laid over the window. number
 * counts the running flights, and isClean plus a Handler message clear the overlay once the last
 * one ends. Brand and type data fetched at start feed a lazily built filter popup, and two back
 * presses within two seconds end the process.
 */
package com.quaravik.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.BrandAndGoodsTypeJson;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.fragment.MyAccountFragment;
import com.quaravik.app.fragment.XS_FristPageFragment;
import com.quaravik.app.fragment.XS_MyShoppingFragment;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.view.XS_ChooseGoodsPop;
import com.squareup.okhttp.Request;
import com.umeng.message.PushAgent;

import java.util.HashMap;

/**
 * 首页
 */
public class XS_FirstPageActivity extends XingShui_AutoBaseActivity implements View.OnClickListener, XS_FristPageFragment.OnAddGoodsInListener, XS_MyShoppingFragment.OnBtnClickListener ,MyAccountFragment.onMessageCountChangeListener{

    /**
     * Bottom tab texts; exactly one is marked selected at a time through initSelect followed by
     * setSelect.
     */
    private TextView shangcheng_text;
    private TextView gouwuche_text;
    private TextView my_text;
    /**
     * Base duration in milliseconds for each part of the fly-to-cart animation, before the set's
     * own duration is pushed down.
     */
    private int AnimationDuration = 500;
    /**
     * Number of fly-to-cart animations currently running: raised in onAnimationStart, lowered in
     * onAnimationEnd.
     */
    private int number = 0;
    private TextView shoppingCount_text;
    private Context mContext;
    private FrameLayout animation_viewGroup;
    /**
     * True while the overlay has been marked for clearing and the clear message has not yet run;
     * doAnim checks it before adding a new image.
     */
    private boolean isClean = false;
    /**
     * Created during construction on the main thread, so messages run there; what 0 removes every
     * flying image and resets isClean, and any error while removing is ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        animation_viewGroup.removeAllViews();
                    } catch (Exception e) {
                    }
                    isClean = false;
                    break;
            }
        }
    };
    /**
     * Dot on the account tab, shown or hidden by onMessageCountChange.
     */
    private View downguide_mymsg_image;

    /**
     * Must run before initData, since initSelect and setSelect dereference the tab fields set
     * here.
     */
    public void findView() {
        shangcheng_text = (TextView) findViewById(R.id.ys_xs_downguide_shangchengtextView);
        gouwuche_text = (TextView) findViewById(R.id.ys_xs_downguide_gouwuchetextView);
        my_text = (TextView) findViewById(R.id.ys_xs_downguide_mytextView);
        shoppingCount_text = (TextView) findViewById(R.id.ys_xs_downguide_gouwuchecount_textView);

        shangcheng_text.setOnClickListener(this);
        gouwuche_text.setOnClickListener(this);
        my_text.setOnClickListener(this);

        downguide_mymsg_image = findViewById(R.id.ys_xs_downguide_mymsg_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_firstpage_layout);
        // The activity is registered with AppManager, then its views are found and the initial tab
        // is chosen; the receiver is registered before the first badge refresh, and the overlay is
        // added last.
        AppManager.getAppManager().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        findView();
        initData();
        initReceive();
        refreshShoppingInfo();
        getTypelists();
        animation_viewGroup = createAnimLayout();
    }

    /***初始化页面数据**/
    private void initData() {
        // Set before refreshShoppingInfo and getTypelists run in onCreate, since both pass
        // mContext to their calls.
        mContext = this;
        setFragmentConrainerId(R.id.firstPage_framelayout);
        initSelect();
        setSelect(shangcheng_text);
        swtichFragment(XS_FristPageFragment.class, null);
    }

    @Override
    public void onClick(View v) {
        // Each branch clears all three tabs before selecting one, which keeps a single tab
        // highlighted.
        switch (v.getId()) {
            case R.id.ys_xs_downguide_shangchengtextView:
                initSelect();
                setSelect(shangcheng_text);
                swtichFragment(XS_FristPageFragment.class, null);
                break;
            case R.id.ys_xs_downguide_gouwuchetextView:
                initSelect();
                setSelect(gouwuche_text);
                swtichFragment(XS_MyShoppingFragment.class, null);
                break;
            case R.id.ys_xs_downguide_mytextView:
                initSelect();
                setSelect(my_text);
                swtichFragment(MyAccountFragment.class, null);
                break;

        }
    }

    /****
     * 初始化view
     *
     * @param text      点击的View
     * @param fragment  点击的fragment
     */
    private void selectFragment(TextView text, Class<?> fragment) {
        initSelect();
        setSelect(text);
        swtichFragment(fragment, null);
    }

    /****
     * 初始化底部菜单
     */
    private void initSelect() {
        shangcheng_text.setSelected(false);
        gouwuche_text.setSelected(false);
        my_text.setSelected(false);
    }

    /****
     * 设置底部菜单
     *
     * @param text
     */
    private void setSelect(TextView text) {
        text.setSelected(true);
    }

    /******
     * 主页商品加入购物车时的动画回调
     *
     * @param drawable
     * @param start_location
     */
    @Override
    public void onAdd(Drawable drawable, int[] start_location) {
        doAnim(drawable, start_location);
    }

    XS_ChooseGoodsPop pop;
    BrandAndGoodsTypeJson btJson;

    @Override
    public void onShowPop(int type) {
        // The popup is built once and reused; btJson may still be null here if the type list has
        // not arrived, in which case getTypelists hands it the data later.
        if (pop == null) {
            pop = new XS_ChooseGoodsPop(XS_FirstPageActivity.this);
            pop.setOnItemClickListener(new XS_ChooseGoodsPop.OnItemClickListener() {
                @Override
                public void onItemClick(int type, HashMap<String, String> map) {
                    pop.dismiss();
                    // A choice in the popup is passed on only when the fragment last shown is the
                    // mall fragment; otherwise it is dropped after dismissing.
                    Fragment fragment = getLastFragment();
                    if (fragment instanceof XS_FristPageFragment) {
                        ((XS_FristPageFragment) fragment).onRefreshData(type, map);
                    }

                }
            });
            pop.setBrandAndGoodsTypeJson(btJson);
        }
        // The type is set on every show, so one popup serves each type the fragment asks for.
        pop.setType(type);
        pop.showAtLocation((View) findViewById(R.id.ys_xs_firstpage_alllayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onAdd(GoodsBean goodsBean) {
        SP_ShoppingManager.getInstance(mContext).addGoodsBeans(goodsBean);
    }

    @Override
    public void onDelete(GoodsBean goodsBean) {
        SP_ShoppingManager.getInstance(mContext).deleteShoppingInfo(goodsBean.getGoods_id());
    }

    @Override
    public void onSearch() {
        Intent intent = new Intent(this, XS_SearchActivity.class);
        // Request code 10001 is matched in onActivityResult, where result 10002 switches to the
        // cart tab.
        startActivityForResult(intent, 10001);
    }

    /*****
     * 做动画
     *
     * @param drawable
     * @param start_location2
     */
    private void doAnim(Drawable drawable, int[] start_location2) {
        // If the overlay is marked for clearing, it is emptied at once and the flag reset before
        // the new image is added; finally resets the flag even if adding fails.
        if (!isClean) {
            setAnim(drawable, start_location2);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = false;
            }
        }
    }

    @Override
    public void onFragmentPagerChange(String className) {
        super.onFragmentPagerChange(className);
    }

    private FrameLayout createAnimLayout() {
        // The overlay is a transparent full-window FrameLayout added to the decor view, so flying
        // images are drawn above all content and can cross from the fragment to the tab bar.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        FrameLayout animLayout = null;
        animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {// 该方法用于为执行动画的View添加布局属性
        int x = location[0];
        int y = location[1];

        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dip2px(this, 90),
                dip2px(this, 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: 90dp at density 2.0 gives 90*2 + 0.5 = 180.5,
        // truncated to 180.
        return (int) (dpValue * scale + 0.5f);
    }


    /*****
     * 本方法放大后缩小
     * 加位移
     *
     * @param drawable
     * @param start_location
     */
    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks from 1.5 times size to nothing, pivoting at 10% of the view's width and height.
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);
        ImageView iview = new ImageView(this);
        if (drawable == null) {
            // Falls back to the launcher icon when no drawable is passed.
            iview.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        } else {
            iview.setImageDrawable(drawable);
        }
        View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);
        int[] end_location = new int[2];// 存放动画结束位置的控件的X,Y坐标
        gouwuche_text.getLocationInWindow(end_location);// gouwuche_text是底部购物车

        // The translation is relative to the start point: starting at (100, 400) with the cart tab
        // at (300, 1700) gives a move of (200, 1300).
        int endX = end_location[0] - start_location[0];// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        Log.e("开始坐标", "startX:" + start_location[0] + ",startY:" + start_location[1]);
        Log.e("结束坐标", "endX:" + end_location[0] + ",endY:" + end_location[1]);

        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
        // Half a turn about the image's own center during the flight.
        Animation mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setDuration(AnimationDuration);
        // true makes the three parts share the set's interpolator.
        AnimationSet mAnimationSet = new AnimationSet(true);
        // AnimationSet pushes its duration down to its children, so all three parts run for 800ms
        // and the 500ms set above does not take effect.
        mAnimationSet.setDuration(800);
        // Keeps the final state, which has scale 0 and so cannot be seen, until the overlay is
        // cleared.
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                number++;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;

                // Only when the last running flight ends is the overlay marked and the clear
                // message sent, so images of flights still in progress are not removed early.
                if (number == 0) {
                    isClean = true;
                    myHandler.sendEmptyMessage(0);
                }
            }

        });
        view.startAnimation(mAnimationSet);
    }

    /****
     * 内存不足时清空动画层
     */
    @Override
    public void onLowMemory() {
        // Empties the overlay when memory runs low; isClean ends false, so the next doAnim adds
        // directly.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MyAccountFragment asks through this activity, so its result is handed on to the
        // fragments, as FirstPageActivity does.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Entries in the support fragment list can be null, so they are skipped before
            // forwarding.
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onButtonClick(int id) {
        switch (id) {
            // Only the empty-cart button is handled: it returns to the mall tab.
            case R.id.ys_xs_noshopping_btn:
                initSelect();
                setSelect(shangcheng_text);
                swtichFragment(XS_FristPageFragment.class, null);
                break;
            default:
                break;
        }
    }

    //广播接受
    private void initReceive() {
        // Registered here and unregistered in onDestroy; any broadcast with this action refreshes
        // the cart badge.
        receive = new ShoppingMangerReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shoppingmanager_action");
        registerReceiver(receive, filter);
    }

    /**
     * A new intent to this running activity always resets the screen to the mall tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initSelect();
        setSelect(shangcheng_text);
        swtichFragment(XS_FristPageFragment.class, null);
    }

    //******消息******
    @Override
    public void onMessageCountChange(int count) {
        // Any count above 0 shows the dot; 0 or a negative count hides it and frees its space.
        downguide_mymsg_image.setVisibility(count>0?View.VISIBLE:View.GONE);
    }

    /**
     * Ignores the intent's contents and rereads the count from SP_ShoppingManager.
     */
    private class ShoppingMangerReceive extends BroadcastReceiver {//购物车添加删除,实时更新底部数目

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshShoppingInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receive);
    }

    /*******
     * 更新购物车数量
     */
    private void refreshShoppingInfo() {
        int count = SP_ShoppingManager.getInstance(mContext).getShoppingInfoCount();
        // A count of 0 hides the badge but keeps its space; any other count is shown as its
        // number.
        if (count == 0) {
            shoppingCount_text.setVisibility(View.INVISIBLE);
        } else {
            shoppingCount_text.setVisibility(View.VISIBLE);
            shoppingCount_text.setText("" + count);
        }
    }

    ShoppingMangerReceive receive;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: request 10001 from onSearch and result 10002.
        if (requestCode == 10001 && resultCode == 10002) {
            initSelect();
            setSelect(gouwuche_text);
            swtichFragment(XS_MyShoppingFragment.class, null);
        }
    }


    /****
     * 网络获取品牌,分类名称
     */
    private void getTypelists() {
        OKHttpUtils.getTypeLists(new MyResultCallback<JsonBean<BrandAndGoodsTypeJson>>(mContext, false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onResponse(JsonBean<BrandAndGoodsTypeJson> response) {
                super.onResponse(response);
                // On success the data is kept in btJson for a popup built later and also pushed
                // into a popup that already exists.
                if (response.getSuccess() == 1) {

                    if (pop != null) {
                        pop.setBrandAndGoodsTypeJson(response.getData());
                    }
                    btJson = response.getData();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gains are passed only to the mall fragment; losing focus is not forwarded.
        if (hasFocus) {
            Fragment fragment = getLastFragment();
            if (fragment instanceof XS_FristPageFragment) {
                XS_FristPageFragment actualFragment = (XS_FristPageFragment) fragment;
                if (actualFragment != null) {
                    actualFragment.onWindowFocusChanged(hasFocus);
                }
            }
        }
    }

    /***点击返回**/
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A press more than 2000ms after the last toast shows the toast again, for example at
        // 2500ms; one within 2000ms, for example at 1500ms, calls System.exit. Returning true
        // stops the default back handling from closing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showLongText(getResources().getString(R.string.exitmsg));
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
