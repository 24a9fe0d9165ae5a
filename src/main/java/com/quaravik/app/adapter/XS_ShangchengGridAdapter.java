/*
 * Lists goods in a BaseAdapter with one item per row and lets the user change each item's cart
 * count in place. On each bind it reads the stored count from SP_ShoppingManager, writes it into
 * the GoodsBean, fills the picture, name, remaining stock, prices and activity label, and attaches
 * click handlers. The two count buttons are gated by the user type and audit status, which
 * SPManager supplies once in the constructor. When a change is allowed, the handlers update the
 * bean's count and the shown number, then pass the change to an OnAddGoodsListener set by the
 * host. Tapping the item opens a detail screen for a result.
 */
package com.quaravik.app.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.XS_GoodsDetailsActivity;
import com.quaravik.app.bean.ActivityGoodsBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class XS_ShangchengGridAdapter extends BaseAdapter {
    /**
     * Values for the type field; setType and getType only store and return it.
     */
    public final int XIANSHI_TYPE = 1;    // 限时购
    public final int MAIJIUSONG_TYPE = 2;  // 买一送一
    public final int PINPAIHUODONG_TYPE = 3; //品牌活动
    private final int OU = 1;
    private final int JI = 2;

    private FragmentActivity mContext;
    private ArrayList<GoodsBean> mLists;
    private int windowWidth;
    private int type; // 限时购，品牌活动，买一送一 3个接口
    private int countType;
    /**
     * Cached size of mLists, refreshed on each getCount call.
     */
    private int count ;
    private ImageLoader imageLoader;

    /**
     * 用户身份
     */
    int userType;


    /**
     * 审核状态
     */
    private String autdioType;


    /**
     * User type and audit status are read only once, here. A change made in SPManager after the
     * adapter is built is not seen until a new adapter is created.
     */
    public XS_ShangchengGridAdapter(FragmentActivity context) {
        mContext = context;
        windowWidth = ScreenSizeUtil.getScreenWidth(context);
        imageLoader = ImageLoader.getInstance();
        mLists = new ArrayList<>();

        count = mLists.size();

        userType = SPManager.getInstance(mContext).getUserType();
        autdioType = SPManager.getInstance(context).getAudittype();
    }

    /**
     * Replaces the list with a copy of the given entries. A null argument leaves the current list
     * and display unchanged.
     */
    public void setLists(ArrayList<GoodsBean> lists) {
        if (lists != null) {
            mLists.clear();
            mLists.addAll(lists);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the entries to the end of the list; a null argument is ignored.
     */
    public void addLists(ArrayList<GoodsBean> lists) {
        if (lists != null) {
            mLists.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        count = mLists.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TestViewHolder viewHolder;
        // A row is inflated only when no recycled view is passed in. Its holder is stored as the
        // view's tag, so recycled rows skip the lookups.
        if (convertView == null) {

            /**
             * 只有左边的item
             */
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_layout, null);
                viewHolder = new TestViewHolder();
                viewHolder.frameLayout_one = (FrameLayout) convertView.findViewById(R.id.gitem_one_framelayout);
                viewHolder.pic_image_one = (ImageView) convertView.findViewById(R.id.gitem_one_shangchengpic_image);
                viewHolder.name_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengName_textView);
                viewHolder.kucun_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shengchengKucun_textView);
                viewHolder.money_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengMoney_textView);
                viewHolder.oldMoney_text_one = (TextView) convertView.findViewById(R.id.gitem_one_shangchengoldMoney_textView);
                viewHolder.num_text_one = (TextView) convertView.findViewById(R.id.gitem_one_num_textView);
                viewHolder.jian_btn_one = (ImageButton) convertView.findViewById(R.id.gitem_one_jian_imageView);
                viewHolder.jia_btn_one = (ImageButton) convertView.findViewById(R.id.gitem_one_jia_imageView);
                viewHolder.label_text_one = (TextView) convertView.findViewById(R.id.gitem_one_label_textView);

                RelativeLayout.LayoutParams pa_one = (RelativeLayout.LayoutParams) viewHolder.pic_image_one.getLayoutParams();
                // Keeps the picture square and scaled to the screen width at 296/720 of it. On a
                // 1080-px screen that is 1080*296/720 = 444 px; integer division truncates.
                pa_one.width = windowWidth * 296 / 720;
                pa_one.height = pa_one.width;
                viewHolder.pic_image_one.setLayoutParams(pa_one);
                convertView.setTag(viewHolder);

        } else {
             viewHolder = (TestViewHolder) convertView.getTag();
        }

        viewHolder.frameLayout_one.setVisibility(View.VISIBLE);
        GoodsBean goodsBean =  mLists.get(position);
        initLeftData(viewHolder, goodsBean);

        return convertView;
    }


    /**
     * 加入购物车接口
     */
    OnAddGoodsListener listener;

    public void setOnAddGoodsListener(OnAddGoodsListener listener) {
        this.listener = listener;
    }


    /**
     * Runs on every bind, so the persisted count overwrites any shoppingCount held in the bean. A
     * change made only through the buttons survives rebinding only if it is also saved through
     * SP_ShoppingManager.
     */
    private void initLeftData(final TestViewHolder viewHolder, final GoodsBean goodsBean) {
        int countForGoods = SP_ShoppingManager.getInstance(mContext).getCountForGoods(goodsBean.getGoods_id());
        goodsBean.setShoppingCount(countForGoods);


        imageLoader.displayImage(goodsBean.getGoods_thumb(), viewHolder.pic_image_one);
        viewHolder.name_text_one.setText(goodsBean.getGoods_name());
        // Shows the stock minus what is already in the cart. For example, amount "10" with 3 in
        // the cart gives 库存:7. parseInt throws NumberFormatException if amount is not a plain
        // integer.
        viewHolder.kucun_text_one.setText("库存:" + (Integer.parseInt(goodsBean.getAmount()) - countForGoods));
        viewHolder.money_text_one.setText("¥" + goodsBean.getAll_price());
        viewHolder.oldMoney_text_one.setText("¥" + goodsBean.getCity_price());
        // ORs in the strike-through flag so that the paint's other flags are kept.
        viewHolder.oldMoney_text_one.getPaint().setFlags(viewHolder.oldMoney_text_one.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.num_text_one.setText(goodsBean.getShoppingCount()+"");

        // The decrement button is hidden at zero, and an INVISIBLE view takes no clicks, so the
        // row cannot lower the count below zero.
        if (goodsBean.getShoppingCount() == 0){
            viewHolder.jian_btn_one.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.jian_btn_one.setVisibility(View.VISIBLE);
        }


        //活动
        ActivityGoodsBean activityGoods = goodsBean.getActivity_goods();
        // Type "1" gets the orange background and "2" and "3" the green one. Any other value
        // leaves the background as it was. Without an activity, the label is made INVISIBLE, so it
        // still takes up its space.
        if (activityGoods != null) {
            viewHolder.label_text_one.setVisibility(View.VISIBLE);
            viewHolder.label_text_one.setText(activityGoods.getName());

            String type = activityGoods.getType();
            if (type.equals("1")) {
                viewHolder.label_text_one.setBackgroundColor(mContext.getResources().getColor(R.color.orangetranste));
            } else if (type.equals("2")) {
                viewHolder.label_text_one.setBackgroundColor(mContext.getResources().getColor(R.color.greentranste));
            } else if (type.equals("3")) {
                viewHolder.label_text_one.setBackgroundColor(mContext.getResources().getColor(R.color.greentranste));

            }
        } else {
            viewHolder.label_text_one.setVisibility(View.INVISIBLE);
        }


        // Listeners are set on every bind because rows are recycled. Each listener captures this
        // bind's holder and bean.
        viewHolder.jia_btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userType 0 is refused as a guest. Otherwise only audit status "2" allows a
                // change. Statuses "0" and "1" each show their own message, and any other status
                // does nothing.
                if (userType == 0){
                    ToastUtil.showShortText("您是游客身份,不能添加商品");
                }else {

                    if (!autdioType.equals("2")){
                        if (autdioType.equals("0")){
                            ToastUtil.showLongText("您的账号正在审核中,不能购买商品");
                        }else if (autdioType.equals("1")){
                            ToastUtil.showLongText("您的账号审核不通过,不能购买商品");
                        }

                    }else{
                        if (listener != null) {
                            int[] start_location = new int[2];
                            //库存判断
                            int shoppingCount = goodsBean.getShoppingCount();
                            int amount = Integer.parseInt(goodsBean.getAmount());
                            // Stops when the cart already holds all the stock, for example amount
                            // 5 with 5 in the cart. With 4 in the cart, the count rises to 5.
                            if (amount - shoppingCount <= 0)
                                ToastUtil.showLongText("没有库存了!");
                            else {
                                // The picture's window coordinates (x in [0], y in [1]) and its
                                // drawable are passed to onAdd, together with the bean after its
                                // count was incremented.
                                viewHolder.pic_image_one.getLocationInWindow(start_location);
                                Drawable drawable = viewHolder.pic_image_one.getDrawable();
                                goodsBean.setShoppingCount(shoppingCount + 1);
                                viewHolder.jian_btn_one.setVisibility(View.VISIBLE);
                                viewHolder.num_text_one.setText(goodsBean.getShoppingCount()+"");
                                listener.onAdd(drawable, start_location, goodsBean);
                            }
                        }

                    }
                }
            }
        });

        viewHolder.jian_btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userType == 0) {
                    ToastUtil.showShortText("您是游客身份,不能添加商品");
                } else {

                    if (!autdioType.equals("2")) {
                        if (autdioType.equals("0")) {
                            ToastUtil.showLongText("您的账号正在审核中,不能购买商品");
                        } else if (autdioType.equals("1")) {
                            ToastUtil.showLongText("您的账号审核不通过,不能购买商品");
                        }

                    } else {


                        // The button is visible only when the count is at least 1, so going from 1
                        // to 0 hides it again, which matches the check made at bind time.
                        int shoppingCount = goodsBean.getShoppingCount();
                        if (shoppingCount == 1) {
                            viewHolder.jian_btn_one.setVisibility(View.INVISIBLE);
                        }
                        goodsBean.setShoppingCount(shoppingCount - 1);
                        viewHolder.num_text_one.setText(goodsBean.getShoppingCount() + "");

                        // onDelete receives the bean after its count was lowered, and the local
                        // change happens even when no listener is set.
                        if (listener != null) {
                            listener.onDelete(goodsBean);
                        }
                    }
                }
            }

        });


        // Opens the detail screen for this bean. Request code 10001 routes the result to the host
        // activity's onActivityResult.
        viewHolder.frameLayout_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, XS_GoodsDetailsActivity.class);
                intent.putExtra("goodsbean", goodsBean);
                mContext.startActivityForResult(intent, 10001);
            }
        });


    }

    /**
     * item_left左边
     */

    class TestViewHolder {
        /**
         * Keeps only the left-item views of the row layout; there are no _two fields.
         */
        public FrameLayout frameLayout_one;
        public ImageView pic_image_one;
        public TextView name_text_one;
        public TextView kucun_text_one;
        public TextView money_text_one;
        public TextView oldMoney_text_one;
        public TextView num_text_one;
        public ImageButton jian_btn_one;
        public ImageButton jia_btn_one;
        public TextView label_text_one;

    }

    /**
     * Implemented by the host to act on cart changes. Both methods are called after the bean's
     * shoppingCount has been updated. While no listener is set, the increment button changes
     * nothing once its checks pass.
     */
    public interface OnAddGoodsListener {
        public void onAdd(Drawable drawable, int[] start_location, GoodsBean goodsBean);

        public void onDelete(GoodsBean goodsBean);

    }
}
