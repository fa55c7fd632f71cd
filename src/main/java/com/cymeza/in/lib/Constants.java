package com.cymeza.in.lib;

import android.graphics.Bitmap;
import android.view.animation.Interpolator;

public class Constants {

	public static final boolean DEBUG = false;

	public static final String APP_PREFERENCES = "radio_australia_prefs";
	public static final String APP_STORE_VERSION_NAME = "ra_version";
	public static final String APP_STORE_MEDIA_NAME = "ra_collection_media";
	public static final String APP_STORE_CONTENT_NAME = "ra_collection_questions";
	public static final String APP_STORE_TODAY_CONTENT_NAME = "ra_collection_today_questions";
	public static final String APP_STORE_LAST_TABINDEX = "APP_STORE_LAST_TABINDEX";
	public static final String APP_STORE_YOU_SCORE = "ra_app_store_you_score";
	
	public static final String SHARE_URL = "ra_share_url";
	public static final String FORCE_LOAD_CONTENT = "ra_force_load_content";
	public static final String VERSIONS = "ra_version_ids";

	// Fonts
	public static final String HELVETICA_NEUE_LIGHT = "fonts/HelveticaNeueLight.ttf";
	public static final String SCORE_FONT = "fonts/lucon.ttf";
	
	//about xml language
	public static final String ABOUT_XML_CN = "about_cn";
	public static final String ABOUT_XML_EN = "about_en";
	public static final String ABOUT_XML_IN = "about_in";

	// Sliding Menu
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/**
	 * Android pointer ids are never negative, so -1 cannot clash with a real pointer.
	 */
	public static final int INVALID_POINTER = -1;
	public static final int MAX_SETTLE_DURATION = 600; // ms
	public static final int MIN_DISTANCE_FOR_FLING = 25; // dips

	// Quintic ease-out interpolator
	public static final Interpolator interpolator = new Interpolator() {
		// Computes 1 + (t - 1)^5, so it starts fast and eases to a stop. t = 0 gives 0 and t = 1
		// gives 1. t = 0.5 gives 1 - 0.03125 = 0.96875, so most of the motion happens early.
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public static final String IS_FLAG_STEP = "is_flag_step";
	// IMAGE LOADER
	/** This flag defines whether we want to use cache */
	public static final boolean USE_CACHE = false;

	/**
	 * The default compression for JPEG and PNG image processing
	 */
	public static final int DEFAULT_COMPRESS_QUALITY = 70;

	/**
	 * The default compression format for JPEG PNG image processing
	 */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	/**
	 * The default max memory cache size, in kilobytes.
	 */
	public static final boolean DEFAULT_MEM_CACHE_ENABLED = true;
	/**
	 * If read as kilobytes, as the comment above states, 5120 is 5 MiB.
	 */
	public static final int DEFAULT_MEM_CACHE_SIZE = 5120;

	/**
	 * The default maximum disk usage in bytes.
	 */
	public static final boolean DEFAULT_DISK_CACHE_ENABLED = true;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, or 10 MiB.
	 */
	public static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

	public static final boolean DEFAULT_INIT_DISK_CACHE_ON_CREATE = false;

	/**
	 * The default index to use when storing a cached file on disk.
	 */
	public static final int DISK_CACHE_INDEX = 0;

	// END IMAGE LOADER

	// TOOL TIPS
	public static final String TOOLTIP_COUNTER = "tooltip_counter";
	public static final String TOOLTIP_FORCE_SHOW = "tooltip_force_show";

	// CAMERA
	public static final String CAMERA_PICTURE_NAME_PREFIX = "RA_IMG_";
	
    /**
     * The enum TabType.
     */
    public static enum TabType {

    	/** The ARTICLES. */
    	ARTICLES,

    	/** The QUIZZES. */
    	QUIZZES
    }
    
    public static final int REQUEST_CODE_SHARING = 100;
}
