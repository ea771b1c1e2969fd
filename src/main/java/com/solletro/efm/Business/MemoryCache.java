package com.solletro.efm.Business;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Decoded thumbnails and APK icons, kept by file path for the life of the activity.
 */
public class MemoryCache {
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public Bitmap get(String path) {
		return cache.get(path);
	}

	public void put(String path, Bitmap bitmap) {
		cache.put(path, bitmap);
	}
}
