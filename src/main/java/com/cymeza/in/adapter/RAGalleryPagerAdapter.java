package com.cymeza.in.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.util.CameraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the saved photos, one per page, loaded through the activity's image cache. A
 * photo is shown at most at the camera preview size it was taken with.
 */
public class RAGalleryPagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> paths;
	private int width;
	private int height;
	private LayoutInflater inflater;

	public RAGalleryPagerAdapter(Context context, List<String> paths, int w, int h) {
		this.context = context;
		// A null list is treated as empty.
		this.paths = paths != null ? paths : new ArrayList<String>();
		this.width = w;
		this.height = h;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = inflater.inflate(R.layout.ra_camera_pager_item, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.img_item);
		// the size is 0 when no camera was opened
		if (width > 0 && height > 0) {
			img.setMaxWidth(width);
			img.setMaxHeight(height);
		}
		((RAMainActivity) context).getImageCached().loadImage(
				CameraUtils.createImgRscObj(context, paths.get(position)), img);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
