package com.cymeza.in.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Detaches the drawables of views that are no longer shown so their bitmaps can be collected.
 * The bitmaps themselves are not recycled: the image cache may still hand them out.
 */
public class RecycleUtil {

	public static void recursiveRecycle(List<WeakReference<View>> views) {
		for (WeakReference<View> ref : views) {
			recursiveRecycle(ref.get());
		}
	}

	private static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
