/*
 * A bottom tab bar of four buttons that highlights the tapped tab and reports it to a
 * NavigationListener. Each construction path inflates the bar layout into this view and calls
 * setUpViews. setUpViews finds the buttons, makes this view their click listener and hides the
 * vocabulary and audio tabs. On a click, the tapped button gets its highlighted icon and red text
 * and the others get their plain icon and black text. Only then is the listener called, so
 * setTabListener must have run first. Icons are decoded and scaled to a square whose size depends
 * on the screen resolution.
 */
package com.cymeza.in.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymeza.in.lib.R;
import com.cymeza.in.lib.util.AndroidUtil;

public class RATabNavigation extends LinearLayout implements View.OnClickListener {

	private View panel;
	private Button btnArticles, btnVocaburary, btnQuizze, btnAudio;
	private int type;
	private NavigationListener panelListener;

	public interface NavigationListener {
		void onArticles();
		void onQuizzes();
		void onVocaburary();
		void onAudioAndvideo();
	}

	/**
	 * Built in code, so onFinishInflate is not called; the views are built here.
	 */
	public RATabNavigation(Context context) {
		super(context);
		panel = LayoutInflater.from(context).inflate(R.layout.ra_navigation_bottom, this, true);
		setUpViews();
	}

	/**
	 * For code that adds the bar to a RelativeLayout: height is in dip, and the bar pins itself to
	 * the parent's bottom.
	 */
	public RATabNavigation(Context context, int height, int type) {
		super(context);
		init(context, height, type);
	}

	public RATabNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(Context context, int height, int type) {
		this.type = type;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		panel = inflater.inflate(R.layout.ra_navigation_bottom, this, true);
		setUpParams(context, height);
		setUpViews();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Requires an Activity context, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();
		panel = inflater.inflate(R.layout.ra_navigation_bottom, this);
		setUpViews();
	}
	
	private void setUpViews(){
		btnQuizze = (Button) panel.findViewById(R.id.ra_btn_quizze);
		btnQuizze.setOnClickListener(this);
		
		btnArticles = (Button) panel.findViewById(R.id.ra_btn_articles);
		btnArticles.setOnClickListener(this);
		
		btnVocaburary = (Button) panel.findViewById(R.id.ra_btn_vocaburary);
		btnVocaburary.setOnClickListener(this);
		// Both extra tabs start hidden. Only quizzes and articles can be tapped until a caller
		// shows the others through the getters.
		btnVocaburary.setVisibility(View.GONE);
		
		btnAudio = (Button) panel.findViewById(R.id.ra_btn_audio_video);
		btnAudio.setOnClickListener(this);
		btnAudio.setVisibility(View.GONE);
	}
	
	private void setUpParams(Context context, int height){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, AndroidUtil.dipToPixels(context, height));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	}
	
	public void setTabListener(NavigationListener l) {
		this.panelListener = l;
	}

	public Button getBtnQuizze() {
		return btnQuizze;
	}

	public Button getBtnArticles() {
		return btnArticles;
	}

	public Button getBtnVocaburary() {
		return btnVocaburary;
	}
	
	public Button getBtnAudio() {
		return btnAudio;
	}
	
	@Override
	public void onClick(View v) {
		// A click from a view with any other id changes no icon and calls no listener method.
		if(v.getId() == R.id.ra_btn_quizze){
			getSelected(v, R.drawable.ra_tab_quiezzes_on);
			getDefault(btnArticles, R.drawable.ra_tab_articles);
			getDefault(btnVocaburary, R.drawable.ra_tab_voca);
			getDefault(btnAudio, R.drawable.ra_tab_audio);
			panelListener.onQuizzes();
		}else if(v.getId() == R.id.ra_btn_articles){
			getSelected(v, R.drawable.ra_tab_articles_on);
			getDefault(btnQuizze, R.drawable.ra_tab_quiezzes);
			getDefault(btnVocaburary, R.drawable.ra_tab_voca);
			getDefault(btnAudio, R.drawable.ra_tab_audio);
			panelListener.onArticles();
		}else if(v.getId() == R.id.ra_btn_vocaburary){
			getDefault(btnQuizze, R.drawable.ra_tab_quiezzes);
			getDefault(btnArticles, R.drawable.ra_tab_articles);
			getSelected(v, R.drawable.ra_tab_voca_on);
			getDefault(btnAudio, R.drawable.ra_tab_audio);
			panelListener.onVocaburary();
		}else if(v.getId() == R.id.ra_btn_audio_video){
			getDefault(btnQuizze, R.drawable.ra_tab_quiezzes);
			getDefault(btnArticles, R.drawable.ra_tab_articles);
			getDefault(btnVocaburary, R.drawable.ra_tab_voca);
			getSelected(v, R.drawable.ra_tab_audio_on);
			panelListener.onAudioAndvideo();
		}
	}
	
	/**
	 * Sets the button's top drawable to the plain scaled icon and its text to black. getSelected
	 * does the same with the highlighted icon and red text.
	 */
	private void getDefault(View v, int iDrawable){
		((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, getIcon(iDrawable), null, null);
		((Button)v).setTextColor(getColor());
	}
	
	private void getSelected(View v, int iDrawable){
		((Button)v).setCompoundDrawablesWithIntrinsicBounds(null, getIcon(iDrawable), null, null);
		((Button)v).setTextColor(getColorSel());
	}
	
	private int getColorSel(){
		return getResources().getColor(R.color.ra_color_red);
	}
	
	private int getColor(){
		return getResources().getColor(R.color.ra_color_black);
	}
	
	/**
	 * The size h is in pixels. It comes from the integer resource unless the screen matches one of
	 * the listed resolutions; for example, a 1080 by 1920 screen gives 220 by 220 icons. Each call
	 * decodes the resource again and creates a new scaled copy.
	 */
	private Drawable getIcon(int drawableId) {
		int h = getResources().getInteger(R.integer.ra_tab_scale_h);
		// icon size overrides for specific screen resolutions
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels == 540 && dm.heightPixels == 960) {
			h = 80;
		} else if ((dm.widthPixels == 1080 && dm.heightPixels == 1920) || (dm.widthPixels == 1600 && dm.heightPixels == 2560) || (dm.widthPixels == 1080 && dm.heightPixels == 1776)) {
			h = 220;
		} else if ((dm.widthPixels == 800 && dm.heightPixels == 1280) || (dm.widthPixels == 800 && dm.heightPixels == 1232)) {
			h = 60;
		}

		Bitmap icon = BitmapFactory.decodeResource(getResources(), drawableId);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(icon, h, h, true));
		// getCurrent on a BitmapDrawable returns the drawable itself.
		return bitmapDrawable.getCurrent();
	}
}
