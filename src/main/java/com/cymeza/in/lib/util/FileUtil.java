package com.cymeza.in.lib.util;

import android.content.Context;
import android.os.Environment;

import com.cymeza.in.lib.Constants;
import com.cymeza.in.lib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {

	private static final String IMAGE_EXTENSION = ".jpg";

	/**
	 * Folder of the content cache database: the app's cache folder.
	 */
	public static String getCacheDatabasePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * The app's folder in the shared Pictures folder, made if missing. Captured photos go here.
	 */
	public static File getDefaultGalleryPath(Context context) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				context.getResources().getString(R.string.app_name));
		dir.mkdirs();
		return dir;
	}

	/**
	 * Path of the newest image in the folder, or null when it holds none.
	 */
	public static String getLatestFile(String folder) {
		File[] files = listImages(new File(folder));
		if (files.length == 0) {
			return null;
		}
		Arrays.sort(files, NEWEST_FIRST);
		return files[0].getAbsolutePath();
	}

	/**
	 * e.g. RA_IMG_20140521_103015_123.jpg
	 */
	public static String getRandomImageFileName() {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return Constants.CAMERA_PICTURE_NAME_PREFIX + stamp + IMAGE_EXTENSION;
	}

	/**
	 * Paths of the images in all the folders, newest first.
	 */
	public static List<String> getCameraImagesOrdered(Context context, String[] folders) {
		List<File> files = new ArrayList<File>();
		for (String folder : folders) {
			files.addAll(Arrays.asList(listImages(new File(folder))));
		}
		File[] sorted = files.toArray(new File[files.size()]);
		Arrays.sort(sorted, NEWEST_FIRST);
		List<String> paths = new ArrayList<String>();
		for (File f : sorted) {
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	/**
	 * The .jpg files of a folder; none when the folder is missing.
	 */
	private static File[] listImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		List<File> images = new ArrayList<File>();
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(IMAGE_EXTENSION)) {
				images.add(f);
			}
		}
		return images.toArray(new File[images.size()]);
	}

	private static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			int result = Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			// Names carry the capture time, so they order photos saved within the same second.
			return result != 0 ? result : f2.getName().compareTo(f1.getName());
		}
	};
}
