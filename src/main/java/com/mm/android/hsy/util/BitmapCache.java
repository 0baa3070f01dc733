/*
 * Caches decoded bitmaps by a string key through soft references, so the garbage collector may
 * reclaim them when memory runs low. Each add overload decodes a bitmap from a file or from a
 * Utils stream, may scale it, and stores it through addCacheBitmap. addCacheBitmap first drains
 * the reference queue, so entries whose bitmaps were collected leave the table. getBitmap returns
 * null both for keys that were never added and for entries that were collected.
 */
package com.mm.android.hsy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	private Hashtable<String, MySoftRef> hashRefs = new Hashtable<String, MySoftRef>();
	private ReferenceQueue<Bitmap> q = new ReferenceQueue<Bitmap>();

	/**
	 * Carries its key so that cleanCache can remove the table entry once the reference is cleared
	 * and queued on q.
	 */
	private class MySoftRef extends SoftReference<Bitmap> {
		private String _key = null;

		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}

	private static BitmapCache cache = null;

	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	private BitmapCache() {
	}

	/**
	 * A cleared entry stays in the table until the next cleanCache, and until then it also yields
	 * null.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		if (hashRefs.containsKey(url)) {
			MySoftRef ref = (MySoftRef) hashRefs.get(url);
			bmp = (Bitmap) ref.get();
		}
		return bmp;
	}

	/**
	 * Skips null bitmaps and keeps an existing entry for a duplicate key; the other overloads
	 * replace it.
	 */
	public void addBitmap(String url, Bitmap bmp) {
		if (bmp != null && !hashRefs.containsKey(url)) {
			addCacheBitmap(bmp, url);
		}
	}

	/**
	 * Returns true once the file was read without an exception, even when decoding gave null and
	 * nothing was cached.
	 */
	public boolean addBitmap(String url, String filePath) {
		boolean bRet = false;
		try {
			FileInputStream ins = new FileInputStream(filePath);
			Bitmap bmp = BitmapFactory.decodeStream(ins);
			ins.close();
			if (bmp != null) {
				addCacheBitmap(bmp, url);
			}
			bRet = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Scales only when width exceeds 50; a height of -1 keeps the aspect ratio, e.g. 400x300 at
	 * width 200 gives 300*200/400 = 150. An OutOfMemoryError empties the whole cache, and the
	 * method still returns true.
	 */
	public boolean addBitmap(String url, int width, int height) {
		boolean bRet = false;
		InputStream in = Utils.getInputStream(url);
		if (in != null) {
			try {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (width > 50 && bmp != null) {
					Bitmap scaledBmp = Bitmap
							.createScaledBitmap(
									bmp,
									width,
									(height == -1) ? (bmp.getHeight() * width / bmp
											.getWidth()) : height, false);
					// createScaledBitmap can return the source itself when the size already
					// matches, so the source is recycled only when a new bitmap was made.
					if (scaledBmp != bmp) {
						bmp.recycle();
					}
					bmp = scaledBmp;
				}
				if (bmp == null) {
					return bRet;
				}
				addCacheBitmap(bmp, url);
			} catch (OutOfMemoryError e) {
				clearAllCache();
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Decodes and scales like the overload above, then also saves the result to localPath. It has
	 * no OutOfMemoryError handler and returns true only when a bitmap was cached.
	 */
	public boolean addBitmap(String url, String localPath, int width, int height) {
		boolean bRet = false;
		InputStream in = Utils.getInputStream(url);
		if (in != null) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (width > 50 && bmp != null) {
				Bitmap scaledBmp = Bitmap
						.createScaledBitmap(
								bmp,
								width,
								(height == -1) ? (bmp.getHeight() * width / bmp
										.getWidth()) : height, false);
				if (scaledBmp != bmp) {
					bmp.recycle();
				}
				bmp = scaledBmp;
			}

			if (bmp != null) {
				bRet = true;
				addCacheBitmap(bmp, url);
				Utils.saveBitmapToSDCard(bmp, localPath);
			}
		}
		return bRet;
	}

	/**
	 * Returns false only when the file is missing; decode or save failures are printed and still
	 * return true. The bitmap is cached under filePath.
	 */
	public boolean addBitmap(String filePath, int width, int height,
			String thumbPath) {
		boolean bSucc = true;
		File file = new File(filePath);
		if (file.exists()) {
			Bitmap bmp = null;
			BitmapFactory.Options option = new BitmapFactory.Options();
			try {
				FileInputStream ins = new FileInputStream(file);
				// First pass only reads the image bounds to pick a sample size
				option.inJustDecodeBounds = true;
				bmp = BitmapFactory.decodeStream(ins, null, option);
				// Integer division, e.g. outWidth 1000 and width 300 give inSampleSize 3.
				if (option.outWidth > width) {
					option.inSampleSize = option.outWidth / width;
				}
				option.inJustDecodeBounds = false;
				ins.close();

				// The first pass consumed the stream, so it is reopened for the real decode.
				ins = new FileInputStream(file);
				try {
					Bitmap tmp = BitmapFactory.decodeStream(ins, null, option);
					ins.close();
					if (tmp != null) {
						// Stretches to exactly width x height, ignoring the source's aspect ratio.
						bmp = Bitmap.createScaledBitmap(tmp, width, height,
								false);
						if (bmp != tmp) {
							tmp.recycle();
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					clearAllCache();
				}

				if (bmp != null) {
					addCacheBitmap(bmp, filePath);
					Utils.saveBitmapToSDCard(bmp, thumbPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bSucc = false;
		}
		return bSucc;
	}

	/**
	 * Drops every entry and asks for a GC and finalization. Bitmaps are not recycled here.
	 */
	public void clearAllCache() {
		cleanCache();
		hashRefs.clear();
		System.gc();
		System.runFinalization();
	}

	/**
	 * Draining the queue before put keeps collected entries from piling up; put replaces any entry
	 * with the same key.
	 */
	private void addCacheBitmap(Bitmap bmp, String key) {
		cleanCache();
		MySoftRef ref = new MySoftRef(bmp, q, key);
		hashRefs.put(key, ref);
	}

	private void cleanCache() {
		MySoftRef ref = null;
		while ((ref = (MySoftRef) q.poll()) != null) {
			hashRefs.remove(ref._key);
		}
	}
}
