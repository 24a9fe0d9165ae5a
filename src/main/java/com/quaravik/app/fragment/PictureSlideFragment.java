/*
 * Shows one ad image as a slider page and opens the ad's target when tapped. newInstance packs the
 * index, image path and ad into the arguments Bundle, and onCreateView reads them back, loads the
 * image with Universal Image Loader and installs a click handler. A tap on an ad of type "2" opens
 * XS_ADActivity with the ad's id and the ad itself. Otherwise a non-empty URL opens
 * WebViewActivity, and with no ad or an empty URL the tap does nothing.
 */
package com.quaravik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaravik.app.R;
import com.quaravik.app.activity.XS_ADActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.bean.ADListJson;
import com.quaravik.app.util.ImageOptionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PictureSlideFragment extends Fragment {
	private int mIndex;
	private ADListJson mAj;
	private ImageView picImage;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pictureslidefragment_layout,
				container, false);
		picImage = (ImageView) v.findViewById(R.id.iv_main_pic);
		// Assumes the fragment was built through newInstance; with no arguments set, getArguments
		// returns null and the reads below throw.
		Bundle arguments = getArguments();
		arguments.getInt("index");
		mAj = (ADListJson) arguments.getSerializable("aj");
		String imagePath = arguments.getString("imagePath");
		ImageLoader.getInstance().displayImage(imagePath, picImage,
				ImageOptionUtil.getDisplayImageNoDefaultOptions());
		picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mAj) {
					// getType must be non-null whenever an ad is present, since equals is called
					// on it.
					if (mAj.getType().equals("2")) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								XS_ADActivity.class);
						intent.putExtra("id", mAj.getId());
						intent.putExtra("data", mAj);
						startActivity(intent);
					} else if (!TextUtils.isEmpty(mAj.getUrl())) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								WebViewActivity.class);
						intent.putExtra("url", mAj.getUrl());
						startActivity(intent);
					}
				}
			}
		});
		return v;
	}
	public static PictureSlideFragment newInstance(int index, String imagePath,
			ADListJson aj) {
		PictureSlideFragment f = new PictureSlideFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putSerializable("aj", aj);
		args.putString("imagePath", imagePath);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 1 when the fragment has no arguments.
		mIndex = getArguments() != null ? getArguments().getInt("index") : 1;
	}
}
