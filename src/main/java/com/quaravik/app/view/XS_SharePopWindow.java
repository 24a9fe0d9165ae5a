/*
 * Shows a full-screen popup with a grid of share targets, and reports which target was picked.
 * initGridView fills the adapter and wires the click handler before the inflated view becomes the
 * popup content. A tapped item's int type is mapped to a SHARE_MEDIA value and passed to whatever
 * listener setOnShareListener stored. A touch released above the share panel dismisses the popup.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.ShareBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class XS_SharePopWindow extends PopupWindow {
    private View mView;
    private MyGridView gridView;
    /**
     * Type codes stored in each ShareBean and matched in the click switch, so each value must stay
     * distinct.
     */
    private static final int SINA = 1;
    private static final int QQFIREND = 2;
    private static final int WECHAT = 3;
    private static final int WECHATFIREND = 4;

    ShareAdapter adapter;

    OnShareListener listener;


    public XS_SharePopWindow(final Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.ys_xs_share_layout, null);
        gridView = (MyGridView) mView.findViewById(R.id.share_gridView);
        //初始化GridView
        initGridView(context);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full height means the transparent area above the panel belongs to this popup, so the
        // touch handler below can see taps there.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);// 设置PopupWindow可获得焦点
        this.setAnimationStyle(R.style.mystyle);// 设置PopupWindow的显示和消失动画
        ColorDrawable dw = new ColorDrawable(0x00000000);// 设置PopupWindow的背景
        this.setBackgroundDrawable(dw);
        //设置PopupWindow的触摸事件
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top edge is the dismissal boundary: if it is 900 px, a release at y
                // = 400 closes the popup and a release at y = 1000 does not.
                int height = mView.findViewById(R.id.share_layout).getTop();
                int y = (int) event.getY();
                // Only the finger-up event dismisses, so a press that starts and ends inside the
                // panel never closes it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                //返回TRUE说明该触摸事件被该view消耗，点击碎片之外响应的dimiss就不被调用了。
                return true;

            }
        });
    }

    private void initGridView(Context context) {
        // List order sets grid order: Sina, WeChat, Moments, QQ, which differs from the order of
        // the type constants.
        ArrayList<ShareBean> lists = new ArrayList<>();
        lists.add(new ShareBean("新浪微博", R.mipmap.sinashare, SINA));
        lists.add(new ShareBean("微信", R.mipmap.wechat, WECHAT));
        lists.add(new ShareBean("微信朋友圈", R.mipmap.wechatfriend, WECHATFIREND));

        lists.add(new ShareBean("QQ好友", R.mipmap.qqfirend, QQFIREND));


        adapter = new ShareAdapter(context, lists);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareBean item = adapter.getItem(position);
                // Stays null when the type matches no case, and the listener then receives null.
                SHARE_MEDIA share_media = null;
                switch (item.getType()) {
                    case SINA:
                        share_media = SHARE_MEDIA.SINA;
                        break;
                    case QQFIREND:
                        share_media = SHARE_MEDIA.QQ;
                        break;
                    case WECHAT:
                        share_media = SHARE_MEDIA.WEIXIN;
                        break;
                    case WECHATFIREND:
                        share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    default:
                        break;
                }
                // With no listener the tap does nothing, and a click never dismisses the popup by
                // itself.
                if (listener != null) {
                    listener.onShareListener(share_media);
                }

            }
        });
    }


    class ShareAdapter extends BaseAdapter {
        ArrayList<ShareBean> lists;
        private Context context;

        public ShareAdapter(Context context, ArrayList<ShareBean> lis) {
            this.lists = lis;
            this.context = context;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public ShareBean getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so clicks are resolved by position through getItem, never
            // by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareViewHolder sv = null;
            // A new cell is inflated only when no recycled view is offered; its holder is kept in
            // the tag so reused cells skip the findViewById lookups.
            if (convertView == null) {
                sv = new ShareViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sharegridview_layout, null);
                sv.image = (ImageView) convertView.findViewById(R.id.share_image);
                sv.name = (TextView) convertView.findViewById(R.id.share_text);

                convertView.setTag(sv);
            } else {
                sv = (ShareViewHolder) convertView.getTag();
            }
            ShareBean shareBean = lists.get(position);
            // Image and text are set on every call, because a recycled cell still shows its
            // previous item.
            sv.image.setImageResource(shareBean.getDrawableId());

            sv.name.setText(shareBean.getName());

            return convertView;
        }

        class ShareViewHolder {
            public ImageView image;
            public TextView name;
        }

    }


    public interface OnShareListener {
        public void onShareListener(SHARE_MEDIA share_media);
    }

    /**
     * The field is read when an item is tapped, so a listener set after construction still
     * receives every later click.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }


}
