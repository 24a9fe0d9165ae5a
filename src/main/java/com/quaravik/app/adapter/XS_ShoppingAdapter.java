/*
 * Binds a list of GoodsBean cart entries to list rows and lets the user change each quantity in
 * place. Each row shows the name, price, struck-through city price, quantity with its unit and a
 * thumbnail. The plus and minus buttons change the bean bound to that row and store the change
 * through SP_ShoppingManager. They then rebuild the gift row from getZengsongView when the
 * activity type is "1" and the count has reached receiving_num. setEdit swaps the quantity
 * controls for a checkbox tied to each bean's check flag, and row clicks go to the listener set
 * through setOnItemClickListener.
 */
package com.quaravik.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.ActivityGoodsBean;
import com.quaravik.app.bean.GiftsBean;
import com.quaravik.app.bean.GoodsBean;
import com.quaravik.app.util.SP_ShoppingManager;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class XS_ShoppingAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Screen width in pixels, read once in the constructor; getView sizes every thumbnail from it.
	 */
	private int windowsWidth;
	/**
	 * setList copies into this list instead of keeping the caller's list, while getmLists hands
	 * out this same instance, so changes made through it show up without a notifyDataSetChanged
	 * call.
	 */
	private ArrayList<GoodsBean> mLists;
	/**
	 * When true, rows show the checkbox in place of the quantity controls.
	 */
	private boolean isEdit;

	public XS_ShoppingAdapter(Context context) {
		super();
		this.mContext = context;
		windowsWidth = ScreenSizeUtil.getScreenWidth(mContext);
		mLists = new ArrayList<GoodsBean>();

	}

	/**
	 * edit boolean
	 */
	public void setEdit(boolean isEdit) {
		// Notifying rebinds every visible row, so they all switch mode at once.
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setList(ArrayList<GoodsBean> list) {
		// A null list is ignored and the current rows stay; an empty list clears them.
		if (list != null) {
			mLists.clear();
			mLists.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * refresh
	 * 
	 * @param position
	 */
	private void refresh(int position) {
		// position is the value captured when the row was bound, and it shifts every later row up
		// by one.
		mLists.remove(position);
		notifyDataSetChanged();
	}

	public ArrayList<GoodsBean> getmLists() {
		return mLists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public GoodsBean getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		XS_ShoppingViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ys_xs_shopping_listviewitem, null);
			viewHolder = new XS_ShoppingViewHolder(convertView);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.pic_image
					.getLayoutParams();
			// The thumbnail side is 117/720 of the screen width, for example 1080 * 117 / 720 =
			// 175 pixels after integer division; the height copies it to keep a square. This runs
			// only on inflation because recycled rows keep their params.
			layoutParams.width = windowsWidth * 117 / 720;
			layoutParams.height = layoutParams.width;
			viewHolder.pic_image.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (XS_ShoppingViewHolder) convertView.getTag();
		}
		// Final so that the click listeners created below capture this row's bean; they are
		// replaced on every bind, so a recycled row never acts on its earlier item.
		final GoodsBean goodsBean = mLists.get(position);
		viewHolder.name_text.setText(goodsBean.getGoods_name());
		viewHolder.money_text.setText("¥" + goodsBean.getAll_price());
		viewHolder.oldMoney_text.setText("¥" + goodsBean.getCity_price());

		// OR-ing keeps the paint's existing flags and adds strike-through.
		viewHolder.oldMoney_text.getPaint().setFlags(
				viewHolder.oldMoney_text.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The count and the unit text are joined with no space between them.
		viewHolder.numCount_text.setText(goodsBean.getShoppingCount() + goodsBean.getGoods_unit());
		ImageLoader.getInstance().displayImage(goodsBean.getGoods_thumb(),
				viewHolder.pic_image);

		//处理赠品
		if (goodsBean.getActivity_goods() != null) {
			// Only activity type "1" shows gifts. The layout is emptied first because a recycled
			// row may still hold an earlier gift view. When the count is below receiving_num, the
			// layout stays visible but empty.
			if (goodsBean.getActivity_goods().getType().equals("1")) {
				viewHolder.item_shoppingdetial_layout.removeAllViews();
				viewHolder.item_shoppingdetial_layout.setVisibility(View.VISIBLE);
                int shoppingCount = goodsBean.getShoppingCount();
                ActivityGoodsBean ac = goodsBean.getActivity_goods();
                if (ac != null) {
					// Integer.parseInt throws NumberFormatException if receiving_num is not a
					// decimal integer.
					int receiving_num = Integer.parseInt(ac.getReceiving_num());
					if (shoppingCount >= receiving_num) {
						viewHolder.item_shoppingdetial_layout.addView(getZengsongView(shoppingCount, receiving_num, goodsBean.getActivity_goods()));
					}
				}
			} else {
				viewHolder.item_shoppingdetial_layout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.item_shoppingdetial_layout.setVisibility(View.GONE);
		}

		// Gray marks that the next minus press removes the item instead of lowering the count.
		if (goodsBean.getShoppingCount() == 1) {
			// 减号变灰
			viewHolder.jian_btn
					.setImageResource(R.mipmap.icon_jian_gray);
		} else {
			viewHolder.jian_btn
					.setImageResource(R.mipmap.icon_jian_blue);
		}
		// The holder is stored as the button's tag so the handler can reach the row's widgets from
		// the clicked view.
		viewHolder.jia_btn.setTag(viewHolder);
		viewHolder.jia_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XS_ShoppingViewHolder viewHolder = (XS_ShoppingViewHolder) v
						.getTag();

				int shoppingCount = goodsBean.getShoppingCount();
				int amount = Integer.parseInt(goodsBean.getAmount());
				// Adding stops once the quantity reaches or exceeds the stock in amount. Both values
				// come from the bean.
				if (amount - shoppingCount <= 0) {
					ToastUtil.showLongText("没有库存了!");
				} else {
					// The bean is changed in place, so getItem and getmLists see the new count
					// before the bean is handed to addGoodsBeans.
					goodsBean.setShoppingCount(shoppingCount + 1);
					XS_ShoppingViewHolder vh = (XS_ShoppingViewHolder) v
							.getTag();
					vh.numCount_text.setText(goodsBean.getShoppingCount() + goodsBean.getGoods_unit());
                    //加入数据库
                    SP_ShoppingManager.getInstance(mContext)
                            .addGoodsBeans(goodsBean);
                    // 当不为1的时候,减号变蓝
                    if (goodsBean.getShoppingCount() > 1) {
                        vh.jian_btn
                                .setImageResource(R.mipmap.icon_jian_blue);
                    }

                    //处理赠品
                    if (goodsBean.getActivity_goods() != null) {
                        // Rebuilds the gift row with the count after this click, the same way
                        // getView does.
                        if (goodsBean.getActivity_goods().getType().equals("1")) {
                            viewHolder.item_shoppingdetial_layout.removeAllViews();
                            viewHolder.item_shoppingdetial_layout.setVisibility(View.VISIBLE);
                            int shoppingCount11 = goodsBean.getShoppingCount();
                            ActivityGoodsBean ac = goodsBean.getActivity_goods();
                            if (ac != null) {
                                int receiving_num = Integer.parseInt(ac.getReceiving_num());
                                if (shoppingCount11 >= receiving_num) {
                                    viewHolder.item_shoppingdetial_layout.addView(getZengsongView(shoppingCount11, receiving_num, goodsBean.getActivity_goods()));
                                }
                            }
                        }
                    } else {
                        viewHolder.item_shoppingdetial_layout.setVisibility(View.GONE);
                    }
				}
			}
		});

		viewHolder.jian_btn.setTag(viewHolder);
		viewHolder.jian_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XS_ShoppingViewHolder vh = (XS_ShoppingViewHolder) v.getTag();
				int shoppingCount = goodsBean.getShoppingCount();
				// At count 1 the stored entry is deleted and the row is removed through refresh.
				// The early return keeps the count from ever reaching 0.
				if (shoppingCount == 1) {
					vh.jian_btn
							.setImageResource(R.mipmap.icon_jian_gray);

					// 要在这里删除自己
					SP_ShoppingManager.getInstance(mContext)
							.deleteShoppingInfo(goodsBean.getGoods_id());
					refresh(position);
					return;
				}

				// 计算一下,点击后,有没有少拉为0的意思
				if (shoppingCount - 1 == 1) {
					vh.jian_btn
							.setImageResource(R.mipmap.icon_jian_gray);
				} else {
					vh.jian_btn
							.setImageResource(R.mipmap.icon_jian_blue);
				}
				goodsBean.setShoppingCount(shoppingCount - 1);

				// 文本框的处理
				vh.numCount_text.setText(goodsBean
						.getShoppingCount()+ goodsBean.getGoods_unit());

				// 数据库减一
				SP_ShoppingManager.getInstance(mContext).deleteShoppingInfo(
						goodsBean.getGoods_id());

                if (goodsBean.getActivity_goods() != null) {
                    if (goodsBean.getActivity_goods().getType().equals("1")) {
                        vh.item_shoppingdetial_layout.removeAllViews();
                        vh.item_shoppingdetial_layout.setVisibility(View.VISIBLE);
                        int shoppingCount1 = goodsBean.getShoppingCount();
                        ActivityGoodsBean ac = goodsBean.getActivity_goods();
                        if (ac != null) {
                            int receiving_num = Integer.parseInt(ac.getReceiving_num());
                            if (shoppingCount1 >= receiving_num) {
                                vh.item_shoppingdetial_layout.addView(getZengsongView(shoppingCount1, receiving_num, goodsBean.getActivity_goods()));
                            }
                        }
                    }

                } else {
                    vh.item_shoppingdetial_layout.setVisibility(View.GONE);
                }
			}
		});

		// 处理编辑模式
		if (isEdit) {
			viewHolder.num_layout.setVisibility(View.INVISIBLE);
			viewHolder.checkBox.setVisibility(View.VISIBLE);

			// The old listener is cleared before setChecked, so restoring a recycled row's state
			// cannot fire the previous row's listener and write into another bean.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			boolean check = goodsBean.isCheck();
			if (check) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		} else {
			viewHolder.num_layout.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
		// Attached in both modes, this writes each check change back into the bean so the
		// selection survives scrolling and rebinding.
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 点击后打钩 ,跟新集合里面的状态

							goodsBean.setIsCheck(true);
						} else {
							goodsBean.setIsCheck(false);
						}
					}
				});

		// A click anywhere on the row passes this row's bean to mListener.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			    if(mListener != null) {
			        mListener.OnItemClick(goodsBean);
                }
			}
		});

		return convertView;
	}

	/**
	 * Builds one gift row. The title is the activity name, and the gift count is free_num times
	 * yu, the integer quotient shoppingCount / recive_num. For example, 7 items with receiving 3
	 * and free 2 give yu = 2 and a shown count of 4. When yu is 0 or 1, free_num is used once, and
	 * a null free_num counts as "0". The name line is set only when gifts_list is non-null.
	 */
	private View getZengsongView(int shoppingCount, int recive_num, ActivityGoodsBean gb) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_zhekou_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.ys_xs_comfirm_zhekou_textView);
		TextView nameTextView = (TextView) view.findViewById(R.id.ys_xs_comfirm_zhekoucontent_text);
		textView.setText(gb.getName());
		GiftsBean gifts_list = gb.getGifts_list();
		int yu = shoppingCount / recive_num;
		if (gifts_list != null) {
			GiftsBean giftsBean = gifts_list;
			String good_num = gb.getFree_num() == null ? "0" : gb.getFree_num() ;
			int num = Integer.parseInt(good_num);
			if (yu != 0 && yu > 1) {
				good_num = (num * yu) + "";
			}else {
				good_num = (num * 1) + "";
			}
			nameTextView.setText(giftsBean.getGoods_name() + " ×" + good_num);
		}
		return view;
	}

	public interface OnItemClickListener {
		void OnItemClick(GoodsBean goodsBean);
	}

	/**
	 * Stays null until setOnItemClickListener is called; until then row clicks do nothing.
	 */
	OnItemClickListener mListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}
}
