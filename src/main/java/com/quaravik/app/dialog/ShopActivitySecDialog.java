/*
 * Shows a bottom-anchored, full-width sheet that lists activity groups for a set of shops and lets
 * the user pick one group per shop. showWithCallback stores the listener and both lists, shows the
 * window, then builds or refreshes the adapter; the adapter is rebuilt only when a different datas
 * list object is passed. Tapping a ShoppingTermGroup row checks that group and copies its group id
 * onto the matching shop in shopGoodBeans, clearing that shop's other groups. dismiss plays a 500
 * ms slide-down and calls Dialog's own dismiss only when it ends, while show slides the view up
 * from below.
 */
package com.quaravik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ShopActivitySecDialogAdapter;
import com.quaravik.app.bean.newV.ShoppingBean;
import com.quaravik.app.bean.newV.ShoppingTerm;
import com.quaravik.app.bean.newV.ShoppingTermGroup;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.util.ScreenSizeUtil;

import java.util.ArrayList;

public class ShopActivitySecDialog extends Dialog {
    private View mCreateView;
    private RecyclerView mRecyclerView;

    public Animation mEnterAnim;
    public Animation mExitAnim;
    private ShopActivitySecDialogAdapter adapter;
    /**
     * Set by showWithCallback and cleared after the confirm button reports, so each call reports
     * at most once.
     */
    private IntResultListener callback;
    /**
     * Shops whose chosen group is updated when a group row is tapped; they are searched by id.
     */
    private ArrayList<ShoppingBean> shopGoodBeans;
    /**
     * Rows shown in the list; row positions index into it.
     */
    private ArrayList<ShoppingBean> datas;

    public ShopActivitySecDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog); // 定义了style作为对话框的风格
        init(mActivity);
    }

    public void showWithCallback(ArrayList<ShoppingBean> shopGoodBeans, ArrayList<ShoppingBean> datas, IntResultListener callback) {
        this.callback = callback;
        this.shopGoodBeans = shopGoodBeans;
        // This compares references, not contents: passing the same list object again keeps the
        // adapter, while a new list object forces a rebuild in setAdapter.
        if (this.datas != datas)
            adapter = null;
        this.datas = datas;
        // show runs before setAdapter, so the list is filled after the window is visible and the
        // enter slide has started.
        show();
        setAdapter();
    }

    private void init(Activity mActivity) {
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_select, null);
        setContentView(mCreateView);
        initView();

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width combined with bottom gravity makes the content sit along the bottom
        // edge.
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);// 宽度
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }

    private void initView() {
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        mCreateView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        mRecyclerView = (RecyclerView) mCreateView.findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setAdapter() {
        // The adapter is built for each new list instance; later calls with the same list only
        // call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ShopActivitySecDialogAdapter(getContext(), datas);
            mRecyclerView.setAdapter(adapter);
            adapter.addIntViewResultListener(new ViewResultListener() {
                @Override
                public void result(View result) {
                    // The position comes from the tapped row view, so it indexes datas directly.
                    // Rows that are not ShoppingTermGroup are ignored.
                    int position = mRecyclerView.getChildAdapterPosition(result);
                    ShoppingBean bean = datas.get(position);
                    if (bean instanceof ShoppingTermGroup) {
                        ShoppingTermGroup group = (ShoppingTermGroup) bean;
                        int sellerId = group.getId();
                        // The group's getId is used as its shop's id. The first shop with that id
                        // is taken and must be a ShoppingTerm for the cast. Clearing all of that
                        // shop's groups before checking this one keeps a single checked group per
                        // shop. If no shop matches, nothing is cleared, but the tapped group is
                        // still checked.
                        for (ShoppingBean shop : shopGoodBeans) {
                            if (shop.getId() == sellerId) {
                                ShoppingTerm shopT = ((ShoppingTerm) shop);
                                shopT.setUserGroup_id(group.getGroup_id());
                                ArrayList<ShoppingTermGroup> groups = shopT.getGroupList();
                                for (ShoppingTermGroup groups1 : groups) {
                                    groups1.check = false;
                                }
                                break;
                            }
                        }
                        group.check = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Close dismisses without calling the listener.
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.btn_ok:
                    // Confirm always reports 0 and drops the listener before closing.
                    if (callback != null)
                        callback.result(0);
                    callback = null;
                    dismiss();
                    break;
            }
        }
    };

    // 入场动画
    private void enterAnimation() {
        if (mEnterAnim == null) {
            // Y moves from one full view height below its place (1) to its place (0) over 500 ms,
            // so the sheet slides up. The animation is built once and reused.
            mEnterAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            mEnterAnim.setDuration(500);
        }
        mCreateView.startAnimation(mEnterAnim);
    }

    // 出场动画
    private void exitAnimation() {
        if (mExitAnim == null) {
            // This reverses the enter slide, from 0 to one view height down. The end listener is
            // attached only when the animation is first built.
            mExitAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            mExitAnim.setDuration(500);
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dialog's own dismiss removes the window; calling this class's dismiss here
                    // would only start the slide again.
                    ShopActivitySecDialog.super.dismiss();
                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    @Override
    public void dismiss() {
        // Returns at once; the window stays until the exit slide ends.
        exitAnimation();
    }

    @Override
    public void show() {
        super.show();
        enterAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the animated dismiss without reporting, then the key still goes to the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }


}
