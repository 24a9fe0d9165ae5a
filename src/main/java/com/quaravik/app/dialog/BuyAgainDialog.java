/*
 * Shows one or two titled grids of images, plus a button that closes the dialog and opens the
 * first-page activity with index 2. init inflates the layout, sizes the content column to 80% of
 * screen width and installs it. The five-argument constructor then sizes each grid from its image
 * count and attaches an ImageAdapter that draws square cells a third of the column wide. The
 * second message and grid appear only when msg1 is non-empty and images1 has entries, and the
 * other two constructors run only init, leaving both grids without adapters.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.activity.FirstPageActivity;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.AppUtils;

import java.util.ArrayList;

public class BuyAgainDialog extends Dialog {

	private Context mContext ;

	private View view ;

	private LinearLayout layout ;

	/**
	 * images0 must be non-null because its size is read directly; msg1 and images1 may be null or
	 * empty.
	 */
	public BuyAgainDialog(Context context, String msg0, ArrayList<String> images0,String msg1, ArrayList<String> images1) {
		super(context);
		init(context);

		TextView tv00 = (TextView) view.findViewById(R.id.tv00);
		GridView saleOutGrid = (GridView) view.findViewById(R.id.gridView0);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) saleOutGrid.getLayoutParams();

		// Reads the width set in init (80% of screen width) from the layout params, not a measured
		// size, since the dialog has not been laid out yet.
		int width = layout.getLayoutParams().width;

		layoutParams.setMargins(10, 0, 10, 0);
		layoutParams.width = width - 20;

		// Worked example with a 1000 px screen, so an 800 px column and a 780 px grid. More than
		// six images gives height 585, and four to six give 540. Two images give height 300, width
		// 540, left margin 90 and two columns. One image gives height 300, left margin 260, width
		// 270 and one column. Three images or none give height 300.
		int images0Size = images0.size();
		if (images0Size > 6) {
			layoutParams.height = (layoutParams.width * 3) / 4 ;
		} else if (images0Size > 3){
			layoutParams.height = ((layoutParams.width * 2) / 3) + 20;
		} else if (images0Size == 2) {
			layoutParams.height = (layoutParams.width / 3) + 40;
			layoutParams.width = ((layoutParams.width * 2) / 3) + 20;
			layoutParams.setMargins(layoutParams.width / 6, 0, 0, 0);
			saleOutGrid.setNumColumns(2);
		}
		else if (images0Size == 1) {
			layoutParams.height = (layoutParams.width / 3) + 40;
			// The left margin is taken from the full grid width before the width shrinks, whereas
			// the two-image case takes it after. In both cases setMargins replaces the earlier 10
			// px side margins.
			layoutParams.setMargins(layoutParams.width / 3, 0, 0, 0);
			layoutParams.width = (layoutParams.width / 3) + 10;
			saleOutGrid.setNumColumns(1);
		} else {
			layoutParams.height = (layoutParams.width / 3) + 40;
		}

		saleOutGrid.setLayoutParams(layoutParams);
		// The cell side is a third of the column width, for example 800 / 3 = 266 px.
		saleOutGrid.setAdapter(new ImageAdapter(images0, width / 3));

		tv00.setText(msg0);

		if (!TextUtils.isEmpty(msg1) && images1 != null && images1.size() > 0){
			TextView tv01 = (TextView) view.findViewById(R.id.tv01);
			tv01.setVisibility(View.VISIBLE);
			tv01.setText(msg1);
			view.findViewById(R.id.line0).setVisibility(View.VISIBLE);
			GridView saleLessGrid = (GridView) view.findViewById(R.id.gridView1);
			saleLessGrid.setVisibility(View.VISIBLE);
			layoutParams = (LinearLayout.LayoutParams) saleLessGrid.getLayoutParams();

			// The second grid follows the same sizing rules as the first, based on its own image
			// count.
			width = layout.getLayoutParams().width;

			layoutParams.setMargins(10, 0, 10, 0);
			layoutParams.width = width - 20;

			int images1Size = images1.size();
			if (images1Size > 6) {
				layoutParams.height = (layoutParams.width * 3) / 4 ;
			} else if (images1Size > 3){
				layoutParams.height = ((layoutParams.width * 2) / 3) + 20;
			} else if (images1Size == 2) {
				layoutParams.height = (layoutParams.width / 3) + 40;
				layoutParams.width = ((layoutParams.width * 2) / 3) + 20;
				layoutParams.setMargins(layoutParams.width / 6, 0, 0, 0);
				saleLessGrid.setNumColumns(2);
			}
			else if (images1Size == 1) {
				layoutParams.height = (layoutParams.width / 3) + 40;
				layoutParams.setMargins(layoutParams.width / 3, 0, 0, 0);
				layoutParams.width = (layoutParams.width / 3) + 10;
				saleLessGrid.setNumColumns(1);
			} else {
				layoutParams.height = (layoutParams.width / 3) + 40;
			}

			saleLessGrid.setLayoutParams(layoutParams);
			saleLessGrid.setAdapter(new ImageAdapter(images1, width / 3));
		}
	}

	public BuyAgainDialog(Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected BuyAgainDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);

	}

	/**
	 * Used by every constructor to store the context that the button and the adapter use, and to
	 * set view and layout. It must run before any view lookup.
	 */
	private void init(Context context){
		mContext = context ;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_buy_again, null);
		layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

		layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10 ;
		layout.setLayoutParams(layoutParams);

		setContentView(view);
		// A transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Dismisses the dialog first, then starts FirstPageActivity with extra index 2
				// from the stored context.
				Intent in = new Intent(mContext, FirstPageActivity.class);
				in.putExtra("index", 2);
				mContext.startActivity(in);
			}
		});

	}


	private class ImageAdapter extends BaseAdapter {

		private ArrayList<String> images ;

		private int imgWidth ;

		public ImageAdapter(ArrayList<String> images ,int imgWidth){
			this.images = images ;
			this.imgWidth = imgWidth ;
		}

		@Override
		public int getCount() {
			// A null list yields zero cells.
			return images == null ? 0 : images.size();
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


			ViewHolder viewHolder ;
			// The square size is applied only when a cell is first inflated. Recycled cells keep
			// the size they were built with, which always matches because each adapter has a
			// single imgWidth.
			if (convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();

				layoutParams.width = layoutParams.height = imgWidth;

				viewHolder.imageView.setLayoutParams(layoutParams);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every call loads the image for the current position, so a recycled cell is given
			// this position's source rather than the one it showed before.
			final String imageSrc = images.get(position);

			AppUtils.imageShow(mContext, imageSrc, viewHolder.imageView);
			return convertView;
		}
		class ViewHolder {
			ImageView imageView ;
		}
	}

}
