package com.drarofen.android.sharedlib.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shared singleton with a memory LRU cache and a disk cache in the app cache directory, both keyed
 * by the caller's key. Per-call state sits in instance fields; each background download keeps its
 * own copy of them.
 */
public class ImageManager {
	/**
	 * Cache constraints
	 */
	public static LruCache<String, Bitmap> imageCache;
	public static File cacheDir;

	/**
	 * Singleton instance
	 */
	private static ImageManager imageManager;

	/**
	 * Log
	 */
	private static final String TAG = ImageManager.class.getName();

	/**
	 * Variables
	 */
	private CustomListeners.GetImageListener getImageListener;
	private String url;
	private String key;
	private Bitmap bitmap;
	private boolean shouldAddToCache;

	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @param context
	 * @return ImageManager instance
	 */
	public static ImageManager getInstance(Context context) {
		// Not synchronized; concurrent first calls can each build an instance and replace the
		// static cache.
		if (imageManager == null) {
			imageManager = new ImageManager(context);
		}
		return imageManager;
	}

	
	
	/**
	 * Private Constructor
	 * 
	 * @param context
	 */
	private ImageManager(Context context) {
		// Get current available memory @ run time
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8 of the available memory
		final int cacheSize = maxMemory / 8;
		imageCache = new LruCache<String, Bitmap>(cacheSize);
		// Application's temporary file storage directory
		cacheDir = context.getCacheDir();

	}
	
	/**
	 * 
	 * Simple and blocking way to download an image from the web. No caller is
	 * notified about failure.
	 * 
	 * @param key
	 * @param url
	 *            URL to download from
	 * @param shouldAddToCache
	 */
	public Bitmap getImage(String key, String url, boolean shouldAddToCache) {
		return getImage(key, url, shouldAddToCache, null);
	}

	/**
	 * Gets an image from the memory or disk cache and downloads it from url.
	 * 
	 * Set getImageListener to NULL to download synchronously; otherwise the
	 * download runs in background and the result is passed to the listener.
	 * 
	 * @param key
	 * @param url
	 *            URL to download from
	 * @param shouldAddToCache
	 * @param getImageListener
	 */
	public Bitmap getImage(String key, String url, boolean shouldAddToCache,
			CustomListeners.GetImageListener getImageListener) {
		bitmap = null;
		this.key = key;
		this.url = url;
		this.getImageListener = getImageListener;
		this.shouldAddToCache = shouldAddToCache;

		// Look for key
		if (key == null || TextUtils.isEmpty(key)) {

			// An empty key is also rejected, but the message mentions the url; a null url is
			// accepted.
			if (getImageListener != null) {
				getImageListener.onFailed(key, url, new CustomError(
						"Null or empty key/url."));
			}

			return null;
		}

		// Try to fetch image from cache
		bitmap = imageCache.get(key);
		// If image is not already cached
		if (bitmap == null) {
			// Try to fetch image from disk, if it exists
			File diskImageFile = new File(cacheDir.getAbsoluteFile()
					+ File.separator + key);
			// If disk image exists
			if (diskImageFile.exists()) {

				try {
					// Convert file to stream
					FileInputStream diskImageFileInputStream = new FileInputStream(
							diskImageFile);

					// Convert inpustream to bitmap
					bitmap = BitmapFactory
							.decodeStream(diskImageFileInputStream);
					diskImageFileInputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		// Fetch image from web, without cache
		if (url != null) {
			// Asyncronous, must be handled by the callback.
			if (getImageListener != null) {
				new GetImageTask().execute();
			} // Syncronous
			else {
				// A request that fails returns the cached bitmap found above, or null when there is none.
				HttpGet httpRequest = new HttpGet(this.url);
				HttpClient httpClient = new DefaultHttpClient();

				HttpResponse response;
				try {
					response = (HttpResponse) httpClient.execute(httpRequest);
					HttpEntity httpEntity = response.getEntity();

					InputStream inputStream = httpEntity.getContent();
					if (inputStream != null) {
						bitmap = BitmapFactory.decodeStream(inputStream);
						// Throws NullPointerException when the stream is not a decodable image;
						// the catch-all below turns that into null.
						Log.d(TAG, "imagemanager: " + bitmap.toString());
					}
				} catch (ClientProtocolException e) {
					// log exception
					e.printStackTrace();
					return bitmap;
				} catch (IOException e) {
					// log exception
					e.printStackTrace();
					return bitmap;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					return bitmap;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return bitmap;
				} catch (Exception e)// handles if something unforseen
				{
					e.printStackTrace();
					Log.d(TAG, "exception msg :" + e.getMessage());
					Log.d(TAG, "exception msg :" + e.getLocalizedMessage());
					return bitmap;
				}
			}
		}

		// Cache image (RAM and Disk)
		if (shouldAddToCache && key != null && bitmap != null) {
			addImageToCache(key, bitmap, true);
		}

		return bitmap;

	}

	/**
	 * Add image into the cache pool
	 * 
	 * @param key
	 * @param bitmap
	 * @param addToDisk
	 */
	public void addImageToCache(String key, Bitmap bitmap, boolean addToDisk) {
		// The key becomes a file name under cacheDir, so it must be valid as a file name; a key
		// containing path separators points into subdirectories.
		if (key == null || bitmap == null) {
			return;
		}
		// First add image to memory
		imageCache.put(key, bitmap);

		// Cache image to disk, if asked so.
		if (addToDisk) {
			// Define the path where to save the file
			File diskImageFile = new File(cacheDir.getAbsolutePath()
					+ File.separator + key);

			try {
				// Create the physical file on the device
				if (!diskImageFile.exists()) {
					diskImageFile.createNewFile();
				}

				// Write compressed bitmap into file stream
				FileOutputStream fileOutputStream = new FileOutputStream(
						diskImageFile);
				// PNG ignores the quality value, so 100 only satisfies the signature.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream);
				fileOutputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Remove image from cache pool
	 * 
	 * @param key
	 */
	public void removeImageFromCache(String key) {
		if (key == null) {
			return;
		}

		// Removes the entry from both caches. Deleting a missing disk file is skipped.
		imageCache.remove(key);

		// Remove image also from disk
		File diskImageFile = new File(cacheDir.getAbsolutePath()
				+ File.separator + key);
		if (diskImageFile.exists()) {
			diskImageFile.delete();
		}
	}

	/**
	 * 
	 * Downloads the image in background, caches it if asked so and notifies
	 * the listener provided in getImage.
	 * 
	 */
	private class GetImageTask extends AsyncTask<Void, Void, Void> {
		private final String key = ImageManager.this.key;
		private final String url = ImageManager.this.url;
		private final CustomListeners.GetImageListener getImageListener = ImageManager.this.getImageListener;
		private final boolean shouldAddToCache = ImageManager.this.shouldAddToCache;
		private Bitmap bitmap = ImageManager.this.bitmap;

		@Override
		protected Void doInBackground(Void... params) {
			if (url == null) {
				return null;
			}

			HttpGet httpRequest = new HttpGet(
					url);
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse response;
			try {
				response = httpClient.execute(httpRequest);
				InputStream inputStream = response.getEntity().getContent();
				if (inputStream != null) {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			} catch (ClientProtocolException e) {
				// log exception
				e.printStackTrace();
			} catch (IOException e) {
				// log exception
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e)// handles if something unforseen
			{
				Log.d(TAG, "exception msg :" + e.getMessage());
				Log.d(TAG, "exception msg :" + e.getLocalizedMessage());
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (bitmap != null) {

				// The key, url and listener read here are those of the call that started this
				// task.
				if (shouldAddToCache
						&& key != null
						&& bitmap != null) {
					addImageToCache(key,
							bitmap, true);
				}
				getImageListener.onComplete(key, url, bitmap);
			} else {
				// A non-image response also ends here, since decodeStream returns null for it.
				getImageListener.onFailed(key, url,
						new CustomError("Failed to get image for key " + key));
			}

		}

	}

}
