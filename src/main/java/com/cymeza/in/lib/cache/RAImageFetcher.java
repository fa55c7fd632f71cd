package com.cymeza.in.lib.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.cymeza.in.lib.Constants;
import com.cymeza.in.lib.model.ImageResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads images from a URL, a file path or a raw resource into ImageViews off the UI thread,
 * scaled down to the size given to the constructor. Decoded bitmaps are kept in a memory cache
 * (kept across configuration changes by addImageCache) and downloaded ones also on disk, under
 * the app cache dir.
 */
public class RAImageFetcher {
	private static final String TAG = RAImageFetcher.class.getSimpleName();
	private static final String RETAIN_FRAGMENT_TAG = "RAImageFetcher";
	private static final String DISK_CACHE_DIR = "images";
	private static final int FADE_IN_TIME = 200; // ms

	private Resources resources;
	private File diskCacheDir;
	private int imageSize;
	private boolean fadeInBitmap = false;
	private LruCache<String, Bitmap> memoryCache;
	private final Object diskCacheLock = new Object();
	private boolean diskCacheReady = false;

	public RAImageFetcher(Context context, int size) {
		resources = context.getResources();
		diskCacheDir = new File(context.getCacheDir(), DISK_CACHE_DIR);
		imageSize = size;
	}

	/**
	 * Sets up the caches. The memory cache lives in a retained fragment of the given manager, so
	 * the activity recreated after a rotation finds the bitmaps it had.
	 */
	public void addImageCache(FragmentManager fragmentManager) {
		RetainFragment retain = (RetainFragment) fragmentManager.findFragmentByTag(RETAIN_FRAGMENT_TAG);
		if (retain == null) {
			retain = new RetainFragment();
			fragmentManager.beginTransaction().add(retain, RETAIN_FRAGMENT_TAG).commitAllowingStateLoss();
		}
		memoryCache = retain.cache;
		if (memoryCache == null && Constants.DEFAULT_MEM_CACHE_ENABLED) {
			// sized in kilobytes
			memoryCache = new LruCache<String, Bitmap>(Constants.DEFAULT_MEM_CACHE_SIZE) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
					return size == 0 ? 1 : size;
				}
			};
			retain.cache = memoryCache;
		}
		if (Constants.DEFAULT_INIT_DISK_CACHE_ON_CREATE) {
			initDiskCache();
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, 0, imageView, fadeInBitmap);
	}

	public void loadImage(ImageResource image, ImageView imageView) {
		loadImage(image, imageView, fadeInBitmap);
	}

	/**
	 * @param fadeIn whether this image fades in, whatever setImageFadeIn says
	 */
	public void loadImage(ImageResource image, ImageView imageView, boolean fadeIn) {
		if (image.isResource()) {
			loadImage(null, image.getResId(), imageView, fadeIn);
		} else {
			loadImage(image.getPath(), 0, imageView, fadeIn);
		}
	}

	/**
	 * Drops the image of this URL from the memory and the disk cache, so the next load fetches it
	 * again.
	 */
	public void clearImageCache(String url) {
		if (memoryCache != null) {
			memoryCache.remove(url);
		}
		synchronized (diskCacheLock) {
			new File(diskCacheDir, diskCacheName(url)).delete();
		}
	}

	private void loadImage(String path, int resId, ImageView imageView, boolean fadeIn) {
		String key = resId != 0 ? "res:" + resId : path;
		if (key == null || key.length() == 0) {
			cancelWork(imageView);
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap bitmap = memoryCache != null ? memoryCache.get(key) : null;
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask running = getWorkerTask(imageView);
		if (running != null) {
			if (key.equals(running.key)) {
				return;
			}
			running.cancel(true);
		}
		BitmapWorkerTask task = new BitmapWorkerTask(key, path, resId, fadeIn, imageView);
		imageView.setImageDrawable(new AsyncDrawable(task));
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getWorkerTask(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}

	private static BitmapWorkerTask getWorkerTask(ImageView imageView) {
		if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
			return ((AsyncDrawable) imageView.getDrawable()).taskReference.get();
		}
		return null;
	}

	private void initDiskCache() {
		synchronized (diskCacheLock) {
			if (!diskCacheReady) {
				diskCacheReady = diskCacheDir.isDirectory() || diskCacheDir.mkdirs();
			}
		}
	}

	/**
	 * A cache file is named after the MD5 of its URL, with the index of its one value as the
	 * extension.
	 */
	private static String diskCacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.append('.').append(Constants.DISK_CACHE_INDEX).toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode()) + "." + Constants.DISK_CACHE_INDEX;
		}
	}

	/**
	 * Only downloaded images go to disk; files and resources are on the device already. The bitmap
	 * is stored scaled, compressed with the default format and quality; the oldest files go when
	 * the folder passes the default disk cache size.
	 */
	private void addToDiskCache(String url, Bitmap bitmap) {
		synchronized (diskCacheLock) {
			if (!diskCacheReady) {
				return;
			}
			File file = new File(diskCacheDir, diskCacheName(url));
			try {
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Constants.DEFAULT_COMPRESS_FORMAT, Constants.DEFAULT_COMPRESS_QUALITY, out);
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "addToDiskCache - " + e);
				file.delete();
			}
			File[] files = diskCacheDir.listFiles();
			long total = 0;
			for (File f : files) {
				total += f.length();
			}
			while (total > Constants.DEFAULT_DISK_CACHE_SIZE) {
				File oldest = null;
				for (File f : files) {
					if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
						oldest = f;
					}
				}
				if (oldest == null) {
					break;
				}
				total -= oldest.length();
				oldest.delete();
			}
		}
	}

	private Bitmap processBitmap(String path, int resId) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (resId != 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, resId, options);
			options.inSampleSize = calculateInSampleSize(options);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(resources, resId, options);
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			if (Constants.DEFAULT_DISK_CACHE_ENABLED) {
				initDiskCache();
				synchronized (diskCacheLock) {
					File file = new File(diskCacheDir, diskCacheName(path));
					if (file.exists()) {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
						if (bitmap != null) {
							return bitmap;
						}
					}
				}
			}
			byte[] data = download(path);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null && Constants.DEFAULT_DISK_CACHE_ENABLED) {
				addToDiskCache(path, bitmap);
			}
			return bitmap;
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(Constants.USE_CACHE);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size; e.g. a
	 * 2000x1500 image for size 480 is decoded at 1/2 (1000x750), since 1/4 would give 500x375.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options) {
		int inSampleSize = 1;
		if (imageSize > 0) {
			while (options.outWidth / (inSampleSize * 2) >= imageSize
					&& options.outHeight / (inSampleSize * 2) >= imageSize) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String key;
		private final String path;
		private final int resId;
		private final boolean fadeIn;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(String key, String path, int resId, boolean fadeIn, ImageView imageView) {
			this.key = key;
			this.path = path;
			this.resId = resId;
			this.fadeIn = fadeIn;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				Bitmap bitmap = processBitmap(path, resId);
				if (bitmap != null && memoryCache != null) {
					memoryCache.put(key, bitmap);
				}
				return bitmap;
			} catch (Throwable e) {
				Log.e(TAG, "loadImage " + key + " - " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// the view may have been given another image meanwhile
			if (isCancelled() || bitmap == null || imageView == null || getWorkerTask(imageView) != this) {
				return;
			}
			if (fadeIn) {
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT),
						new BitmapDrawable(resources, bitmap) });
				imageView.setImageDrawable(td);
				td.startTransition(FADE_IN_TIME);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Stands in the ImageView while its image loads and ties the view to the task loading it.
	 */
	private static class AsyncDrawable extends ColorDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(BitmapWorkerTask task) {
			super(Color.TRANSPARENT);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}

	/**
	 * Headless fragment kept across configuration changes, holding the memory cache.
	 */
	public static class RetainFragment extends Fragment {
		LruCache<String, Bitmap> cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
