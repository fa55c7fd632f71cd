/*
 * Binds a list of image URL strings to gallery rows and loads each one through the image cache of
 * the hosting RAMainActivity. Every bound ImageView is recorded as a WeakReference in recycleList,
 * so that recycle and recycleHalf can release those views through RecycleUtil. When getView hits
 * an OutOfMemoryError, it recycles the older half of that list and binds again.
 */
package com.cymeza.in.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.model.ImageResource;
import com.cymeza.in.lib.util.RecycleUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RAImageAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> arraysUrl;
	private static LayoutInflater inflater = null;
	private int selectedItem;
	private List<WeakReference<View>> recycleList;

    public RAImageAdapter(Activity a, List<String> arrays) {
        this.activity = a;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.arraysUrl = arrays != null ? arrays : new ArrayList<String>();
		this.recycleList = new ArrayList<WeakReference<View>>();
		inflater = LayoutInflater.from(this.activity);
    }

    public int getCount() {
        return this.arraysUrl.size();
    }

    public Object getItem(int position) {
        return this.arraysUrl.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void recycle() {
		RecycleUtil.recursiveRecycle(this.recycleList);
	}

	public void recycleHalf() {
		// With 5 tracked views, halfSize is 2, so the entries at indices 0 and 1, the oldest ones,
		// are recycled.
		int halfSize = this.recycleList.size() / 2;
		List<WeakReference<View>> recycleHalfList = recycleList.subList(0, halfSize);
		RecycleUtil.recursiveRecycle(recycleHalfList);

		// The subList is a view of recycleList and is used before these removals; removing index 0
		// halfSize times drops exactly the entries that were just recycled.
		for (int i = 0; i < halfSize; i++) {
			this.recycleList.remove(0);
		}
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ra_camera_gallery_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_image_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The ImageView's tag records the URL it is being bound to.
			holder.imageView.setTag(this.arraysUrl.get(position));
			((RAMainActivity) activity).getImageCached().loadImage(new ImageResource(this.arraysUrl.get(position), 0, false), holder.imageView);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError this frees half of the tracked views, requests GC and retries
			// the bind. With no view left to free, a retry cannot help and the error is thrown on.
			if (this.recycleList.size() < 2) {
				throw e;
			}
			recycleHalf();
			System.gc();
			return getView(position, convertView, parent);
		}
		// Runs after every successful bind, including rebinding a recycled row, so the same
		// ImageView can be tracked more than once.
		this.recycleList.add(new WeakReference(holder.imageView));

        return convertView;
    }

	static class ViewHolder {
		ImageView imageView;
	}
	
}
