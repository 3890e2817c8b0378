/*
 * Process-wide singleton that downloads post images through AsyncCacheRequest and tracks them in
 * four maps keyed by image URL: started, finished with its cache file, request in flight, and the
 * view waiting for it. loadBitmap chains the work per post: the standard image request is created
 * only when the thumbnail has finished, and each finish records the cache path and hands the
 * decoded bitmap to the waiting InfoView. Views read finished images with getBitmap and register
 * with addPostPathObserver; map access is synchronized on the manager because request callbacks
 * and view threads both touch the maps.
 */
package com.privodex.inspiration.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.inspiration.AsyncCacheRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class InfoManager {

	/**
	 * volatile makes the double-checked locking in getManager publish a fully constructed instance
	 * to other threads.
	 */
	static private volatile InfoManager sharedManager = null;
	
	private HashMap<String, Boolean> loadStartedPathes = new HashMap<String, Boolean>();
	private HashMap<String, String> loadCompletedCachePathes = new HashMap<String, String>();
	private HashMap<String, AsyncCacheRequest> loadingAsyncTasks = new HashMap<String, AsyncCacheRequest>();
	/**
	 * Only one view is kept per URL; a later registration replaces the earlier view.
	 */
	private HashMap<String, InfoView> loadBitmapObserverInfoViews = new HashMap<String, InfoView>();
	
	private InfoManager() {
		// Each new manager starts with an empty cache directory to match its empty maps.
		AsyncCacheRequest.clearCacheDirectory();
	}
	
	/**
	 * get manager object
	 * @return
	 */
	public static InfoManager getManager() {
		if (sharedManager == null) {
			synchronized (InfoManager.class) {
				if (sharedManager == null) {
					sharedManager = new InfoManager();
				}
			}
		}
		
		return sharedManager;
	}
	
	/**
	 * release manager object
	 */
	public static void releaseManager() {
		// After release the next getManager builds a new manager, which clears the cache directory
		// again.
		if (sharedManager != null) {
			sharedManager.clear();
			sharedManager = null;
		}
	}
	
	/**
	 * clear all information
	 */
	public synchronized void clear() {
		// cancel task which is running
		Iterator<AsyncCacheRequest> taskIterator = loadingAsyncTasks.values().iterator();
		while (taskIterator.hasNext()) {
			AsyncCacheRequest cacheRequest = taskIterator.next();
			// Requests still running are cancelled before their entries are dropped.
			cacheRequest.cancel();
		}

		loadStartedPathes.clear();
		loadCompletedCachePathes.clear();
		loadingAsyncTasks.clear();
		loadBitmapObserverInfoViews.clear();
		
		// With the maps nulled, any further call on this instance that touches them throws
		// NullPointerException, so the instance must be discarded afterwards, as releaseManager
		// does.
		loadStartedPathes = null;
		loadCompletedCachePathes = null;
		loadingAsyncTasks = null;
		loadBitmapObserverInfoViews = null;
		
		AsyncCacheRequest.clearCacheDirectory();
	}
	
	/**
	 * get bitmap from path
	 * @param postPath
	 * @return
	 */
	public Bitmap getBitmap(String postPath) {
		String cachePath;
		synchronized (this) {
			// Only the lookup holds the lock; the file is decoded outside it. Null means the URL
			// has not finished downloading.
			cachePath = loadCompletedCachePathes.get(postPath);
		}
		return cachePath != null ? BitmapFactory.decodeFile(cachePath) : null;
	}
	
	/**
	 * add thumbnail view and path
	 * @param infoView
	 * @param postPath
	 */
	public synchronized void addPostPathObserver(InfoView infoView, String postPath) {
		loadBitmapObserverInfoViews.put(postPath, infoView);
	}
	
	/**
	 * load thumbnail and standard bitmaps
	 * @param posts
	 */
	public void loadBitmaps(ArrayList<Info> posts) {
		for (final Info post : posts) {
			loadBitmap(post);
		}
	}
	
	/**
	 * load thumbnail and standard bitmap
	 * @param post
	 */
	public void loadBitmap(final Info post) {
		synchronized (this) {
			// The thumbnail is marked as started before its request is built.
			loadStartedPathes.put(post.thumbImagePath, true);
		}
		
		AsyncCacheRequest thumbImageRequest = new AsyncCacheRequest(post.thumbImagePath) {
			@Override
			protected void asyncRequestCompleted(String cachePath) {

				InfoView infoView;
				synchronized (InfoManager.this) {
					// getRequestPath is the URL this request was built with, here the thumbnail
					// URL.
					loadCompletedCachePathes.put(getRequestPath(), cachePath);
					loadingAsyncTasks.remove(getRequestPath());
					infoView = loadBitmapObserverInfoViews.get(getRequestPath());
				}
				// Decoding and notifying happen outside the lock; the view ignores the bitmap if
				// it now shows another post.
				if (infoView != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
					infoView.setImageViewBitmap(bitmap, getRequestPath());
				}
				
				synchronized (InfoManager.this) {
					// The standard request starts only after the thumbnail succeeded, so a failed
					// thumbnail leaves the post without a standard image from this call.
					loadStartedPathes.put(post.standardImagePath, true);
				}
				
				AsyncCacheRequest standardImageRequest = new AsyncCacheRequest(post.standardImagePath) {
					@Override
					protected void asyncRequestCompleted(String cachePath) {

						InfoView infoView;
						synchronized (InfoManager.this) {
							loadCompletedCachePathes.put(getRequestPath(), cachePath);
							loadingAsyncTasks.remove(getRequestPath());
							infoView = loadBitmapObserverInfoViews.get(getRequestPath());
						}
						if (infoView != null) {
							Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
							infoView.setImageViewBitmap(bitmap, getRequestPath());
						}
					}

					@Override
					protected void asyncRequestError() {
						synchronized (InfoManager.this) {
							loadingAsyncTasks.remove(getRequestPath());
							loadStartedPathes.remove(getRequestPath());
						}
					}
				};
				
				synchronized (InfoManager.this) {
					loadingAsyncTasks.put(post.standardImagePath, standardImageRequest);
				}
				standardImageRequest.start();
			}
			

			@Override
			protected void asyncRequestError() {
				// A failed URL loses its started mark, while any registered view stays in the
				// observer map.
				synchronized (InfoManager.this) {
					loadingAsyncTasks.remove(getRequestPath());
					loadStartedPathes.remove(getRequestPath());
				}
			}
		};
		
		synchronized (this) {
			// The request is registered before it starts so clear can cancel it while it runs.
			loadingAsyncTasks.put(post.thumbImagePath, thumbImageRequest);
		}
		thumbImageRequest.start();
	}
}
