package com.cymeza.in.lib.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymeza.in.lib.R;

/**
 * Tooltip popup pointing at a view: a text, the step and a next (or, on the last step, start)
 * button that dismisses it. Dismissing it calls the OnDismissListener.
 */
public class RAQuickAction {

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private PopupWindow window;
	private OnDismissListener dismissListener;
	private String content;
	private String step;
	private String buttonTitle;
	private boolean isLast;

	public RAQuickAction(Context context) {
		this.context = context;
	}

	/** The text the next show() displays; isLast picks the start button instead of next. */
	public void setContent(String content, String step, String buttonTitle, boolean isLast) {
		this.content = content;
		this.step = step;
		this.buttonTitle = buttonTitle;
		this.isLast = isLast;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the tooltip below the anchor, or above it when there is no room below. */
	public void show(View anchor) {
		if (window != null) {
			// A new tooltip replaces the one showing without counting as its dismissal.
			window.setOnDismissListener(null);
			window.dismiss();
			window = null;
		}
		View root = LayoutInflater.from(context).inflate(R.layout.ra_tooltip, null);
		((TextView) root.findViewById(R.id.tooltip_content)).setText(content);
		((TextView) root.findViewById(R.id.tooltip_step)).setText(step);
		Button button = (Button) root.findViewById(R.id.tooltip_next);
		button.setText(buttonTitle);
		button.setBackgroundResource(isLast ? R.drawable.ra_tt_btn_start : R.drawable.ra_tt_btn_next);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (window == popup) {
					window = null;
				}
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorCenterX = location[0] + anchor.getWidth() / 2;
		int anchorBottom = location[1] + anchor.getHeight();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = root.getMeasuredWidth();
		int height = root.getMeasuredHeight();

		boolean below = anchorBottom + height <= metrics.heightPixels;
		ImageView arrow = (ImageView) root.findViewById(below ? R.id.arrow_up : R.id.arrow_down);
		root.findViewById(below ? R.id.arrow_down : R.id.arrow_up).setVisibility(View.GONE);

		int x = Math.max(0, Math.min(anchorCenterX - width / 2, metrics.widthPixels - width));
		int y = below ? anchorBottom : location[1] - height;
		// The arrow points at the anchor's middle.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		params.leftMargin = Math.max(0, anchorCenterX - x - arrow.getMeasuredWidth() / 2);
		arrow.setLayoutParams(params);

		window = popup;
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		if (window != null) {
			window.dismiss();
		}
	}
}
