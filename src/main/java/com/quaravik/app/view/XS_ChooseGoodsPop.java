/*
 * A full-width popup listing either brand names (type 1) or goods type names (type 2).
 * setBrandAndGoodsTypeJson builds both display lists and their name-to-id maps. setType then
 * copies the chosen list into the adapter, so data must be set before setType for it to show. An
 * item click highlights the row and hands the listener the type together with the id and name. A
 * release above pop_layout dismisses the popup.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.BrandAndGoodsTypeJson;
import com.quaravik.app.bean.BrandJson;
import com.quaravik.app.bean.GoodsTypeJson;
import com.quaravik.app.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class XS_ChooseGoodsPop extends PopupWindow {

	private View mMenuView;
	private Context mContext;
	private ListView mListView;
	private View indexview;
	private int type = 1; // 1是品牌。2是商品类别
	private ArrayList<String> brandDataLists = new ArrayList<String>();
	private ArrayList<String> goodsDataLists = new ArrayList<String>();
	BrandAndGoodsTypeJson brandAndGoodsTypeJson;
	private MyAdapter adapter;
	OnItemClickListener listener;
	/**
	 * Both maps go from display name to id string, with "全部" mapped to "-1".
	 */
	private HashMap<String, String> idMap = new HashMap<String, String>();
	private HashMap<String, String> brandIdMap = new HashMap<String, String>();

	public BrandAndGoodsTypeJson getBrandAndGoodsTypeJson() {
		return brandAndGoodsTypeJson;
	}

	public void setBrandAndGoodsTypeJson(
			BrandAndGoodsTypeJson brandAndGoodsTypeJson) {
		this.brandAndGoodsTypeJson = brandAndGoodsTypeJson;
		// A null argument is stored but leaves the earlier lists and maps as they were.
		if (this.brandAndGoodsTypeJson != null) {
			brandDataLists.clear();
			goodsDataLists.clear();
			idMap.clear();
			brandIdMap.clear();
			ArrayList<BrandJson> brand_list = brandAndGoodsTypeJson
					.getBrand_list();
			ArrayList<GoodsTypeJson> goods_type_list = brandAndGoodsTypeJson
					.getGoods_type_list();
			// Each map is keyed by display name, so for a repeated name within one list the later
			// id wins. Brands and goods types are kept in separate maps.
			idMap.put("全部", "-1");
			brandIdMap.put("全部", "-1");
			// "全部" heads a list only when its source list is non-null. A null brand list leaves
			// brandDataLists empty, while an empty one yields just "全部".
			if (brand_list != null) {
				brandDataLists.add("全部");
				for (BrandJson bj : brand_list) {
					brandDataLists.add(bj.getBrand_name());
					brandIdMap.put(bj.getBrand_name(), String.valueOf(bj.getId()));
				}
			}
			if (goods_type_list != null) {
				goodsDataLists.add("全部");
				for (GoodsTypeJson gj : goods_type_list) {
					goodsDataLists.add(gj.getNAME());
					idMap.put(gj.getNAME(), String.valueOf(gj.getId()));
				}
			}

		}
	}

	/**
	 * Any type other than 1 or 2 leaves the adapter's contents unchanged.
	 */
	private void changeAdapter() {
		switch (type) {
		case 1:
			adapter.setLists(brandDataLists);
			break;
		case 2:
			adapter.setLists(goodsDataLists);
			break;

		default:
			break;
		}
	}

	public void setType(int type) {
		// The highlight is cleared only on a real type change. The indexview field still points at
		// the last clicked row view.
		if (type != this.type)
			adapter.selectedPosition = -1;
		this.type = type;
		changeAdapter();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public XS_ChooseGoodsPop(Context contexts) {
		super(contexts);
		LayoutInflater inflater = (LayoutInflater) contexts
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.ys_xs_choosegood_pop, null);

		mContext = contexts;
		mListView = (ListView) mMenuView
				.findViewById(R.id.ys_choosegood_pop_listview);

		// The cast assumes the list's parent in ys_xs_choosegood_pop is a LinearLayout.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mListView
				.getLayoutParams();
		// Multiplying before dividing keeps integer precision. A 1920 px screen gives
		// 609*1920/1280 = 913 px, since 913.5 truncates.
		lp.height = 609 * ScreenSizeUtil.getScreenHeight(contexts) / 1280;
		mListView.setLayoutParams(lp);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The listener returns true, so every touch on the root view is consumed. Only an
				// ACTION_UP above pop_layout's top dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row clicked before is reset to white. getView also recolors rows by
				// selectedPosition, so recycled rows stay correct.
				if (indexview != null) {
					indexview.setBackgroundColor(Color.WHITE);
				}
				indexview = view;
				adapter.selectedPosition = position;
				view.setBackgroundColor(contexts.getResources().getColor(
						R.color.carve_color));
				String value = adapter.getItem(position);
				// The id is found by display name in the current type's map. Clicking "全部" gives
				// "-1", and a name missing from the map gives null.
				String itemId = (type == 1 ? brandIdMap : idMap).get(value);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", itemId);
				map.put("value", value);
				// The listener is called without a null check, so setOnItemClickListener must come
				// before any click.
				listener.onItemClick(type, map);

			}
		});

	}

	class MyAdapter extends BaseAdapter {
		ArrayList<String> data = new ArrayList<String>();
		int selectedPosition = -1;

		/**
		 * A null argument is ignored. Otherwise the strings are copied in, so later changes to the
		 * source list only show after another setLists.
		 */
		public void setLists(ArrayList<String> data) {
			if (data != null) {
				this.data.clear();
				this.data.addAll(data);
				notifyDataSetChanged();
			}
		}

		public ArrayList<String> getData() {
			return data;
		}

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public String getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks are resolved by position and name instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_choosegood_adapter, null);
				viewHodler = new ViewHodler();
				viewHodler.textView = (TextView) convertView
						.findViewById(R.id.item_choosegood_textView);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			String title = data.get(position);

			viewHodler.textView.setText(title);
			// Each row's background is set from selectedPosition on every bind, because a recycled
			// convertView may still carry another row's highlight.
			convertView.setBackgroundColor(position == selectedPosition ? mContext
					.getResources().getColor(R.color.carve_color) : Color.WHITE);
			return convertView;
		}

		class ViewHodler {
			TextView textView;
		}

	}

	/**
	 * The map holds the keys "id" and "value", and type is the popup's type at the time of the
	 * click.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int type, HashMap<String, String> idNameMap);
	}
}
