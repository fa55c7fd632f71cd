/*
 * A bottom bar with a share button and an on/off checkbox. The checkbox's label is split at a
 * slash, and one half is drawn bold and red depending on the checked state. The bar layout is
 * inflated into this view either in a constructor or, for XML, in onFinishInflate. setUpViews then
 * finds the child views, wires the listeners and draws the first label. Clicks go to the
 * NavigationListener given to setTabListener, which must be set before the first click.
 * Checked-state changes from any source redraw the label through onCheckedChanged.
 */
package com.cymeza.in.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeza.in.lib.R;
import com.cymeza.in.lib.util.AndroidUtil;

public class RAShareNavi extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private View panel;
	private Button btnShare;
	private CheckBox tgbOnOff;
	private LinearLayout lToggle;
	private NavigationListener panelListener;
	private TextView titleToggle;

	public interface NavigationListener {
		void onShareClick();
		void onToggleClick(boolean b);
	}

	/**
	 * Built in code, so onFinishInflate is not called; the views are built here.
	 */
	public RAShareNavi(Context context) {
		super(context);
		// With attachToRoot true, the layout's views become children of this bar. No layout params
		// are set on this path.
		panel = LayoutInflater.from(context).inflate(R.layout.ra_nav_share_bottom, this, true);
		setUpViews();
	}

	/**
	 * For code that adds the bar to a RelativeLayout: height is in dip, and the bar pins itself to
	 * the parent's bottom.
	 */
	public RAShareNavi(Context context, int height) {
		super(context);
		init(context, height);
	}

	/**
	 * A bar inflated from XML builds its content in onFinishInflate instead of here.
	 */
	public RAShareNavi(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(Context context, int height) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		panel = inflater.inflate(R.layout.ra_nav_share_bottom, this, true);
		setUpParams(context, height);
		setUpViews();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		panel = inflater.inflate(R.layout.ra_nav_share_bottom, this);
		setUpViews();
	}

	private void setUpViews(){
		btnShare = (Button) panel.findViewById(R.id.ra_btn_share);
		btnShare.setOnClickListener(this);
		
		tgbOnOff = (CheckBox) panel.findViewById(R.id.ra_chk_on_off_language);
		// The checkbox gets both listeners. On a tap its checked state flips first, firing
		// onCheckedChanged, and then onClick passes the new state to the listener.
		tgbOnOff.setOnClickListener(this);
		tgbOnOff.setOnCheckedChangeListener(this);
		
		lToggle = (LinearLayout)panel.findViewById(R.id.ra_layout_toggle);
		titleToggle = (TextView) panel.findViewById(R.id.ra_toggle_title);
		titleToggle.setText(getSpanText(tgbOnOff.isChecked()));
	}
	
	private void setUpParams(Context context, int height){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, AndroidUtil.dipToPixels(context, height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void setTabListener(NavigationListener l) {
		this.panelListener = l;
	}

	@Override
	public void onClick(View v) {
		// Within this class only the share button and the checkbox get this listener, so any other
		// id is taken as the share button.
		if(v.getId() == R.id.ra_chk_on_off_language){
			CheckBox btn = (CheckBox) v;
			if(btn.isChecked()){
				titleToggle.setText(getSpanText(true));
				panelListener.onToggleClick(true);
			}else{
				titleToggle.setText(getSpanText(false));
				panelListener.onToggleClick(false);
			}
			
		}else{
			panelListener.onShareClick();
		}
	}
	
	/**
	 * The label is expected to contain a slash. Example with the label "On/Off", where the slash
	 * is at index 2: when second is true, bold covers "/Off" and red covers "Off"; when false,
	 * bold covers "On/" and red covers "On".
	 */
	private CharSequence getSpanText(boolean second){
		String titlte = getContext().getString(R.string.lbl_on_off_language);
		SpannableString ss = new SpannableString(titlte);
		int midle = titlte.indexOf("/");
		int color1 = getContext().getResources().getColor(R.color.ra_color_red);
		if(second){
			ss.setSpan(new ChineseStyleSpan(Typeface.BOLD), midle, titlte.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color1), midle + 1, titlte.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			ss.setSpan(new ChineseStyleSpan(Typeface.BOLD), 0, midle + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color1), 0, midle,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	 /**
	  * A StyleSpan variant that applies the same styling while measuring and while drawing, so the
	  * measured width of the text matches what is drawn.
	  */
	 public static class ChineseStyleSpan extends StyleSpan {
		    public ChineseStyleSpan(int style) {
		        super(style);
		    }
		    public ChineseStyleSpan(Parcel src) {
		        super(src);
		    }

		    @Override
		    public void updateDrawState(TextPaint ds) {
		        ChineseStyleSpan.newApply(ds, getStyle());
		    }

		    @Override
		    public void updateMeasureState(TextPaint paint) {
		    	ChineseStyleSpan.newApply(paint, getStyle());
		    }

		    private static void newApply(Paint paint, int style) {
		        int oldStyle;

		        Typeface old = paint.getTypeface();
		        if (old == null) {
		            oldStyle = Typeface.NORMAL;
		        } else {
		            oldStyle = old.getStyle();
		        }

		        // Adds the span's style to the paint's current style. For example, ITALIC (2)
		        // combined with BOLD (1) gives BOLD_ITALIC (3).
		        int want = oldStyle | style;

		        Typeface tf;
		        if (old == null) {
		            tf = Typeface.defaultFromStyle(want);
		        } else {
		            tf = Typeface.create(old, want);
		        }

		        int fake = want & ~tf.getStyle();

		        // fake styles are applied whenever the style is wanted, even if the typeface has it
		        if ((want & Typeface.BOLD) != 0) {
		            paint.setFakeBoldText(true);
		        }

		        if ((want & Typeface.ITALIC) != 0) {
		            paint.setTextSkewX(-0.25f);
		        }

		        paint.setTypeface(tf);
		    }
		}

	public Button getBtnShare() {
		return btnShare;
	}

	public CheckBox getTgbOnOff() {
		return tgbOnOff;
	}

	public LinearLayout getlToggle() {
		return lToggle;
	}

	public void setlToggle(LinearLayout lToggle) {
		this.lToggle = lToggle;
	}
	
	/**
	 * Only disables the checkbox: it stays visible and keeps its checked state.
	 */
	public void hideToggle(){
		tgbOnOff.setEnabled(false);
	}
	
	public void showToggle(){
		tgbOnOff.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		titleToggle.setText(getSpanText(tgbOnOff.isChecked()));
	}
}
