/*
 * Runs the app's main screen: four bottom tabs each swap a fragment into firstPage_framelayout
 * through the base class, and the selected tab is tracked in index so it survives recreation.
 * Startup reads the launching intent to jump to a web page, order list, coupon list or order
 * detail, fetches ads and the version check, and starts the cart-count badge. Each resume
 * re-checks the account with the server and sends the user to LoginActivity when the server
 * reports a changed status. Two registered broadcasts refresh the badge or force the login screen.
 * A transparent overlay on the window hosts a fly-to-cart animation, and the update dialog's
 * download is gated by a storage-permission flow across checkDownPermission and
 * onRequestPermissionsResult.
 */
package com.quaravik.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.quaravik.app.base.MyBaseFragmentActivity;
import com.quaravik.app.bean.AdInfo;
import com.quaravik.app.dialog.AdvertiseDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.dialog.UpdateProDialog;
import com.quaravik.app.fragment.CCategoryFragment;
import com.quaravik.app.fragment.FristPageFragment;
import com.quaravik.app.fragment.MyAccountFragment;
import com.quaravik.app.fragment.ShoppingFragment;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the four bottom bars, and lets MyAccountFragment report an unread count
 * through onShowRedNum, which shows or hides a marker image.
 */
public class FirstPageActivity extends MyBaseFragmentActivity implements View.OnClickListener,
        MyAccountFragment.onShowRedNumListener {

    /**
     * Assigned in initData. refreshShoppingInfo, checkUpdate and showDialog read it, so initData
     * must run before them, which the call order in onCreate keeps.
     */
    private Context mContext;
    private ShoppingMangerReceive shopingreceive;
    private ToLoginPageAction tologinreceive;
    private TextView shoppingCount_text;
    private FrameLayout animation_viewGroup;
    private TextView my_text, category_text, shangcheng_text, gouwuche_text;
    private View downguide_mymsg_image;
    /**
     * Selected tab: 0 for shangcheng_text, 1 for category_text, 2 for gouwuche_text, 3 for
     * my_text. Only setSelect writes it; onSaveInstanceState stores it and onRestoreInstanceState
     * compares against it.
     */
    private int index;
    /**
     * Holds the permissions still missing after the last checkRequiredPermission call. It is
     * cleared on each call, so its size alone tells checkDownPermission whether to request or to
     * download.
     */
    private ArrayList<String> permissionsList = new ArrayList<>();
    /**
     * Marks the update-download permission request; onRequestPermissionsResult forwards every
     * other request code to the fragments instead.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_DOWN = 123;

    /**
     * Created on the first non-empty ad response and cleared and refilled on later ones, so the
     * list object handed to the dialog builder stays the same instance.
     */
    private ArrayList<AdInfo> adInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_firstpage_layout);
        ScreenSizeUtil.getScreenHeight(this);
        ShoppingManager.getInstance(this);
        // Must come before initData and refreshShoppingInfo, which call methods on the TextViews
        // it looks up.
        findView();
        initData();
        initReceive();
        // Fills the cart badge right away instead of waiting for the first shoppingmanager_action
        // broadcast.
        refreshShoppingInfo();
        checkUpdate();
        showAd();
        // Added after setContentView, so the overlay is the last child of the decor view and draws
        // above the whole content, including the tab bar.
        animation_viewGroup = createAnimLayout();
        fullScreen(this);
        // Runs after initData has already selected the first tab, so a target screen from the
        // launching intent opens on top of that tab.
        initIntent(getIntent());
    }

    /**
     * Opens a target screen chosen by the pageIndex extra, which defaults to 0. With no extras at
     * all, case 0 finds an empty h5_url and does nothing. Case 2 always opens the coupon list,
     * case 3 needs a non-empty orderId, and any other value matches no case and opens nothing.
     */
    private void initIntent(Intent intentData){
        int indexKey = intentData.getIntExtra("pageIndex",0);
        switch (indexKey){
            case 0:
                String h5_url = intentData.getStringExtra("h5_url");
                if(!TextUtils.isEmpty(h5_url)){
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("url",h5_url);
                    // The stored user token is put on the intent only when the page's host equals
                    // the API host, so a web page on another host gets no token from this path.
                    if(isAppHostUrl(h5_url)){
                        intent.putExtra("token",SPManager.getInstance(this).getUserToken());
                    }
                    startActivity(intent);
                }
                break;
            case 1:
                startActivity(new Intent(this,MyOrdersActivity.class));
                break;
            case 2:
                Intent intent = new Intent(this,WebViewActivity.class);
                String token = SPManager.getInstance(this).getUserToken();
                // The API host string is joined directly to "app/index.html" with no separator
                // added, and the token is also placed in the URL's fragment query.
                String url = String.format("%sapp/index.html#/couponlist?token=%s",OKHttpUtils.getHost(),token);
                intent.putExtra("token",token);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
            case 3:
                String orderId = intentData.getStringExtra("orderId");
                if(!TextUtils.isEmpty(orderId)){
                    Intent intent1 = new Intent(this,OrderDetailsActivity.class);
                    intent1.putExtra("orderId",orderId);
                    // The "type" extra is passed on as orderType and defaults to 1 when it is
                    // absent.
                    intent1.putExtra("orderType",intentData.getIntExtra("type",1));
                    startActivity(intent1);
                }
                break;
        }
    }


    /**
     * Compares hosts ignoring case. A URL with no host, such as a relative path, yields null and
     * returns false. String.valueOf turns a null API host into the text "null", which parses to a
     * null host, so the result is false.
     */
    private boolean isAppHostUrl(String url) {
        String host = Uri.parse(url).getHost();
        String appHost = Uri.parse(String.valueOf(OKHttpUtils.getHost())).getHost();
        return host != null && host.equalsIgnoreCase(appHost);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            boolean isExit = intent.getBooleanExtra("exit", false);
            if(isExit){
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }else{
                initIntent(intent);
                int index = intent.getIntExtra("index", 0);
                if(index == 1){
                    initSelect();
                    setSelect(category_text);
                    categorySec();
                }else if(index == 2){
                    initSelect();
                    setSelect(gouwuche_text);
                    shoppingSec();
                }else if(index == 3){
                    initSelect();
                    setSelect(my_text);
                    swtichFragment(MyAccountFragment.class, null);
                }else{
                    initSelect();
                    setSelect(shangcheng_text);
                    swtichFragment(FristPageFragment.class, null);
                }
            }
        }
    }


    @Override
    public void onResume() {
        // Calls getAccountData on every return to the foreground, not only on first start, so a
        // status change made elsewhere is caught after the user leaves and comes back.
        super.onResume();
        getAccountData();
    }

    /**
     * Shows a one-button notice whose button runs logout.
     */
    private void toLoginPage(){
        SingleDialog dialog = new SingleDialog(this);
        dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        dialog.getMsgTextView().setText("您的用户状态出现变化,请重新登录");
        dialog.show();
    }


    /**
     * Queues the login screen, clears the stored user, closes the activities tracked by
     * AppManager, empties the cart and finishes this activity.
     */
    private void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        SPManager.getInstance(this).userLogout();
        AppManager.getAppManager().finishAllActivity();
        ShoppingManager.getInstance(this).clearGouwuChe();
        finish();
    }

    /**
     * Skips the request when no token is stored. A null or empty array leaves adInfoList and the
     * dialog untouched. Otherwise each element becomes an AdInfo from its name, type, brand_id,
     * img_url and url fields, and the dialog is shown.
     */
    private void showAd(){
        String token = SPManager.getInstance(this).getUserToken();
        if(TextUtils.isEmpty(token)){
            return;
        }
        OKHttpUtils.getMainPageAds(token, new MyResultCallback<JSONArray>(this,false) {
            @Override
            public void onResponse(JSONArray array) {
                if(array != null){
                    int length = array.length();
                    if(length != 0){
                        if(adInfoList == null){
                            adInfoList = new ArrayList<>();
                        }else{
                            adInfoList.clear();
                        }
                        for(int i=0;i<length;i++){
                            JSONObject ad = array.optJSONObject(i);
                            AdInfo adInfo = new AdInfo();
                            adInfo.setName(ad.optString("name"));
                            adInfo.setType(ad.optInt("type"));
                            adInfo.setBrandId(ad.optInt("brand_id"));
                            adInfo.setImageUrl(ad.optString("img_url"));
                            adInfo.setUrl(ad.optString("url"));
                            adInfoList.add(adInfo);
                        }
                        if(adInfoList.size() > 0){
                            showAdDialog();
                        }
                    }
                }
            }

            @Override
            public void onFail(JSONArray response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }

    public AdvertiseDialog mAdvertiseDialog;
    /**
     * The dialog is built once, from the list of the first response. Later responses reuse that
     * same dialog and only show it again if it is hidden.
     */
    private void showAdDialog(){
        if(mAdvertiseDialog == null){
            mAdvertiseDialog = new AdvertiseDialog.Builder(this)
                    .setAdInfos(adInfoList)
                    .build();
        }
        if(!mAdvertiseDialog.isShowing()){
            mAdvertiseDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab number so onRestoreInstanceState can reselect it after the activity is
        // recreated.
        outState.putInt("index", index);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is missing, which selects the shangcheng_text tab.
        int savedIndex = savedInstanceState.getInt("index");
        // onCreate has already run initData, which set index to 0. The tabs are switched only when
        // the saved value differs: a saved 2, for example, selects gouwuche_text and shows
        // ShoppingFragment, while a saved 0 needs no change.
        if(savedIndex != index){
            initSelect();
            if(savedIndex == 1){
                setSelect(category_text);
                categorySec();
            }else if(savedIndex == 2){
                setSelect(gouwuche_text);
                shoppingSec();
            }else if(savedIndex == 3){
                setSelect(my_text);
                swtichFragment(MyAccountFragment.class,null);
            }else{
                setSelect(shangcheng_text);
                swtichFragment(FristPageFragment.class,null);
            }
        }
    }

    /**
     * The clickable targets are the four bomview containers. The TextViews only show which tab is
     * selected.
     */
    public void findView() {
        shangcheng_text = (TextView) findViewById(R.id.ys_xs_downguide_shangchengtextView);
        category_text = (TextView) findViewById(R.id.ys_xs_downguide_categorytextView);
        gouwuche_text = (TextView) findViewById(R.id.ys_xs_downguide_gouwuchetextView);
        my_text = (TextView) findViewById(R.id.ys_xs_downguide_mytextView);
        shoppingCount_text = ((TextView) findViewById(R.id.ys_xs_downguide_gouwuchecount_textView));
        findViewById(R.id.bomview0).setOnClickListener(this);
        findViewById(R.id.bomview1).setOnClickListener(this);
        findViewById(R.id.bomview2).setOnClickListener(this);
        findViewById(R.id.bomview3).setOnClickListener(this);
        downguide_mymsg_image = findViewById(R.id.ys_xs_downguide_mymsg_image);
    }

    private void initData() {
        mContext = this;
        // The container id has to be set before the first swtichFragment so the base class knows
        // where to place fragments.
        setFragmentConrainerId(R.id.firstPage_framelayout);
        initSelect();
        setSelect(shangcheng_text);
        swtichFragment(FristPageFragment.class, null);
    }

    private void categorySec() {
        swtichFragment(CCategoryFragment.class, null);
    }

    private void shoppingSec() {
        swtichFragment(ShoppingFragment.class, null);
    }

    @Override
    public void onClick(View v) {
        // bomview0 to bomview3 map in order to tabs 0 to 3. Any other id is ignored.
        switch (v.getId()) {
            case R.id.bomview0:
                selectFragment(shangcheng_text,FristPageFragment.class);
                break;
            case R.id.bomview1:
                selectFragment(category_text,CCategoryFragment.class);
                break;
            case R.id.bomview2:
                selectFragment(gouwuche_text,ShoppingFragment.class);
                break;
            case R.id.bomview3:
                selectFragment(my_text,MyAccountFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all four tab states, marks one and swaps in its fragment. This is the same three
     * steps onNewIntent and onRestoreInstanceState write out inline.
     */
    private void selectFragment(TextView text,Class<?> cla){
        initSelect();
        setSelect(text);
        swtichFragment(cla, null);
    }

    private void initSelect() {
        shangcheng_text.setSelected(false);
        category_text.setSelected(false);
        gouwuche_text.setSelected(false);
        my_text.setSelected(false);

    }

    private void setSelect(TextView text) {
        text.setSelected(true);
        // Finds index by comparing object identity. shangcheng_text, or any TextView that is not
        // one of the other three, gives 0.
        index = text == category_text ? 1 : text == gouwuche_text ? 2 : text == my_text ? 3 : 0;
    }

    /**
     * Set on the rotate, scale and translate animations. The AnimationSet's own setDuration(800)
     * is passed on to each child, so a flight lasts 800 ms.
     */
    private int AnimationDuration = 500;

    /**
     * When isClean is set, a clear of the overlay is still pending, so old views are removed
     * before the new image is added. The finally block resets the flag even if the clear or
     * setAnim throws.
     */
    private void doAnim(Drawable drawable, int[] start_location) {
        if (!isClean) {
            setAnim(drawable, start_location);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = false;
            }
        }
    }

    /**
     * Counts fly animations that have started and not yet ended. It is raised in onAnimationStart
     * and lowered in onAnimationEnd.
     */
    private int number = 0;
    /**
     * Set when the last running animation ends, and cleared once the overlay has been emptied.
     * doAnim checks it to do the clearing itself.
     */
    private boolean isClean = false;

    @Override
    public void onFragmentPagerChange(String className) {
        super.onFragmentPagerChange(className);
    }

    /**
     * Builds a transparent FrameLayout that fills the window and attaches it to the decor view, so
     * window coordinates can be used as margins inside it.
     */
    private FrameLayout createAnimLayout() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view as a 90 dp square whose top-left corner sits at the given window
     * coordinates, using margins. The padding of 5 is in pixels, not dp.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dip2px(this, 90), dip2px(this, 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);
        return view;
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 90 dp at density 2.75 gives 247.5 + 0.5 = 248.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Flies a copy of the product image from start_location to the cart tab while it spins half a
     * turn and shrinks from 1.5x to nothing around a point 10% into its own box. Translation is
     * the cart tab's window position minus the start: a start at (100, 400) and a cart at (540,
     * 1800) moves 440 right and 1400 down. A null drawable falls back to the app logo.
     */
    private void setAnim(Drawable drawable, int[] start_location) {
        Animation mScaleAnimation = new ScaleAnimation(1.5f, 0, 1.5f, 0, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);
        ImageView iview = new ImageView(FirstPageActivity.this);
        if (drawable == null) {
            iview.setImageDrawable(getResources().getDrawable(R.mipmap.xinshui_logo));
        } else {
            iview.setImageDrawable(drawable);
        }
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);
        int[] end_location = new int[2];
        gouwuche_text.getLocationInWindow(end_location);
        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                0, endX, 0, endY);
        RotateAnimation mRotateAnimation = new RotateAnimation(0f, +180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(AnimationDuration);
        mTranslateAnimation.setDuration(AnimationDuration);
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setDuration(800);
        // fillAfter keeps the shrunk, moved end state on screen until the overlay is cleared,
        // instead of the image jumping back to its start.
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
                // Only the last animation to end schedules the clear, so an image that is still
                // flying is not removed when an earlier one finishes.
                if (number == 0) {
                    isClean = true;
                    // Puts the removal on the main looper's queue, so it runs after this callback
                    // returns instead of inside it.
                    myHandler.sendEmptyMessage(0);
                }
            }
        });
        view.startAnimation(mAnimationSet);
    }

    /**
     * Created during construction on the main thread, so it handles messages on the main looper.
     * Message 0 empties the overlay and resets isClean.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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

    @Override
    public void onLowMemory() {
        // Drops any leftover animation views when the system reports low memory. The flag is set
        // only for the length of the removal.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }


    /**
     * Registers both receivers; onDestroy unregisters both.
     */
    private void initReceive() {
        shopingreceive = new ShoppingMangerReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shoppingmanager_action");
        registerReceiver(shopingreceive, filter);
        tologinreceive = new ToLoginPageAction();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.quaravik.app.login_page_action");
        registerReceiver(tologinreceive, filter1);
    }

    @Override
    public void onShowRedNum(int count) {
        // Any count above zero shows the marker. Zero or a negative count hides it and frees its
        // space.
        downguide_mymsg_image.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Every shoppingmanager_action broadcast triggers a badge refresh. The intent's contents are
     * not read.
     */
    private class ShoppingMangerReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshShoppingInfo();
        }
    }

    private class ToLoginPageAction extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(FirstPageActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shopingreceive);
        unregisterReceiver(tologinreceive);
    }


    /**
     * Badge rules: 0 hides the badge but keeps its space, 7 shows "7" at 12 sp, and 150 shows
     * "99+" at 9 sp. While the shangcheng_text tab is selected and its fragment is the last one
     * shown, that fragment's jsActionPage is also called.
     */
    private void refreshShoppingInfo() {
        int count = ShoppingManager.getInstance(mContext).getGoodsNum();
        if (count == 0) {
            shoppingCount_text.setVisibility(View.INVISIBLE);
        } else {
            shoppingCount_text.setVisibility(View.VISIBLE);
            if (count > 99) {
                shoppingCount_text.setTextSize(9);
                shoppingCount_text.setText("99+");
            } else {
                shoppingCount_text.setTextSize(12);
                shoppingCount_text.setText(count + "");
            }
        }
        if (shangcheng_text.isSelected()) {
            Fragment fragment = getLastFragment();
            if (fragment instanceof FristPageFragment) {
                FristPageFragment lastFragment = (FristPageFragment) fragment;
                lastFragment.jsActionPage();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored before the request code is checked.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The permission is re-checked only when the unknown-sources settings screen returns
                // RESULT_OK.
                case REQUEST_CODE_ASK_PERMISSIONS:
                    checkDownPermission();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Time of the back press that last showed the exit hint. Starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    // Back pressed twice within two seconds exits the app
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Example: a press at t shows the hint, a second press at t + 1500 ends the process with
        // System.exit, and one at t + 2500 shows the hint again and restarts the window. Only
        // back-key ACTION_DOWN events are consumed; all other keys go to the superclass.
        boolean bool = true;
        if ((paramInt == KeyEvent.KEYCODE_BACK) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showLongText(getResources().getString(R.string.exitmsg));
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        } else {
            bool = super.onKeyDown(paramInt, paramKeyEvent);
        }
        return bool;
    }

    /**
     * Does nothing when no token is stored. Error code 1002 sends the user to login and empties
     * the cart, and any other error only shows its message.
     */
    private void getAccountData() {
        String token = SPManager.getInstance(this).getUserToken();
        if (!TextUtils.isEmpty(token)) {
            MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(this,false) {
                @Override
                public void onFail(JSONObject response, int errCode, String msg) {
                    boolean shouldLoginOut = false;
                    if (errCode == 1002) {
                        shouldLoginOut = true;
                    }
                    if (shouldLoginOut) {
                        Intent intent = new Intent(FirstPageActivity.this, LoginActivity.class);
                        startActivity(intent);
                        ShoppingManager.getInstance(FirstPageActivity.this).clearGouwuChe();
                        finish();
                    } else {
                        ToastUtil.showShortText(msg);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    SPManager mSPManager = SPManager.getInstance(FirstPageActivity.this);
                    String checkPass = mSPManager.getUserCheckPass();
                    // The default address is cached only when the response includes it as an
                    // object.
                    JSONObject jsonObject = response.optJSONObject("address_default");
                    if(jsonObject != null){
                        mSPManager.saveAddressInfo(jsonObject.toString());
                    }
                    // Compared only when a check value is already stored. Because optString gives
                    // "" for a missing field, a response without check_status also counts as a
                    // change. The new value is saved before leaving, so the next comparison uses
                    // it.
                    if (!TextUtils.isEmpty(checkPass)) {
                        String check_status = response.optString("check_status");
                        if (!checkPass.equals(check_status)) {
                            ToastUtil.showShortText("您的用户身份已变更,请重新登录.");
                            Intent intent = new Intent(FirstPageActivity.this, LoginActivity.class);
                            startActivity(intent);
                            mSPManager.saveUserCheckPass(check_status);
                            ShoppingManager.getInstance(FirstPageActivity.this).clearGouwuChe();
                            finish();
                        }
                    }
                }
            };
            OKHttpUtils.userinfocheck(token, 0, callback);
        }
    }



    public void checkUpdate() {
        // Missing fields read as 0 through optInt. A local code of -1 skips both checks.
        MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(mContext,false) {
            @Override
            public void onFail(JSONObject response, int errCode, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                int versionCode = AppUtils.getVersionCode(mContext);
                int code = response.optInt("version_lastest");
                // A newer latest version only raises AppUtils.newVersion and shows no dialog.
                if (code > versionCode && versionCode != -1) {
                    AppUtils.newVersion = true;
                }
                code = response.optInt("version_stable");
                if (code > versionCode && versionCode != -1) {
                    int v_code = response.optInt("version_require");
                    boolean mustUpdate = false;
                    // The update is forced when the installed code is at or below version_require.
                    // With local 10, stable 12 and required 10 it is forced; with required 9 it is
                    // optional.
                    if (versionCode <= v_code) {
                        mustUpdate = true;
                    }
                    showDialog(mustUpdate,response);
                }
            }
        };
        // The token may be empty here: unlike showAd, the version request is sent anyway.
        String token = SPManager.getInstance(this).getUserToken();
        OKHttpUtils.updateVersion(token, callback);
    }

    private UpdateProDialog mUpdateProDialog;
    /**
     * Replaces mUpdateProDialog each time it is called. checkDownPermission and
     * onRequestPermissionsResult call startDownApp on this field, so the download flow relies on
     * this method having run first.
     */
    private void showDialog(boolean mustUpdate,JSONObject info) {
        String msg = info.optString("description");
        String url = info.optString("url");
        mUpdateProDialog = new UpdateProDialog(mContext,R.style.loadingDialog);
        mUpdateProDialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDownPermission();
            }
        });
        mUpdateProDialog.showWithNewVersion(mustUpdate, info.optString("version_name"), msg, url);
    }

    /**
     * On API 23 and higher, storage write access is a runtime permission. It is requested when
     * missing, and the download starts only once it is granted. Below 23 it is granted at install
     * time, so the download starts directly.
     */
    private void checkDownPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissionsArray = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            checkRequiredPermission(this, permissionsArray);
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS_DOWN);
            }else{
                mUpdateProDialog.startDownApp();
            }
        } else {
            mUpdateProDialog.startDownApp();
        }
    }

    /**
     * Builds a fixed market details URI for this app. A non-empty marketPkg limits the intent to
     * that store app. When nothing can handle the intent, a toast is shown, and the catch also
     * logs a startActivity failure instead of crashing.
     */
    public void navigateToMarket(String marketPkg) {
        try {
            Uri uri;
                uri = Uri.parse("market://details?id=com.quaravik.app");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addCategory("android.intent.category.BROWSABLE");
            marketIntent.setData(uri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(marketPkg)) {
                marketIntent.setPackage(marketPkg);
            }

            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
            } else {
                ToastUtil.showShortText("您未安装应用市场");
            }

        } catch (ActivityNotFoundException e) {
            KbLog.e("navigateToMarket: no market app installed");
        }
    }

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 10086;
    /**
     * Opens the unknown-sources settings page for this package. The result returns to
     * onActivityResult under REQUEST_CODE_ASK_PERMISSIONS, which re-runs checkDownPermission.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Rebuilds permissionsList with each entry of params that is not yet granted. An empty list
     * means everything is granted.
     */
    private void checkRequiredPermission(final Activity context, String[] params) {
        permissionsList.clear();
        for (String permission : params) {
            int hasPermission = ContextCompat.checkSelfPermission(context, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are passed to every non-null fragment in the support
        // fragment manager so fragments that asked for permissions through the activity still get
        // their answer.
        if (REQUEST_CODE_ASK_PERMISSIONS_DOWN != requestCode) {
            final FragmentManager supportFragmentManager = getSupportFragmentManager();
            final List<Fragment> fragments = supportFragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            boolean result = true;
            for (int val : grantResults) {
                if (val != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
            // The download starts only if every result is granted. A single denial moves to the
            // dialogs.
            if (result) {
                mUpdateProDialog.startDownApp();
            } else {
                result = true;
                for (String permission : permissions) {
                    // After a denial, this returns false when the user chose not to be asked
                    // again. In that case asking again cannot show the system prompt, so the
                    // second dialog sends the user to the app details settings instead.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        result = false;
                    }
                }
                if (result) {
                    // Every denied permission can still be asked for, so the positive button
                    // re-runs checkDownPermission, which requests again.
                    showAlertDialog("为了下载新版本,需要开启文件读写", "取消", "开启授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkDownPermission();
                        }
                    });
                } else {
                    String msg = "请在-应用设置-权限-中，允许冰团e购使用存储权限";
                    showAlertDialog(msg, "取消", "手动授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
