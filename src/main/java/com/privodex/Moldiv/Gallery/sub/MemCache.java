/*
 * Provides one process-wide bitmap cache, memCache, keyed by strings. Each bitmap is held through
 * a SoftReference, so the garbage collector can reclaim it under memory pressure. Every put and
 * get first drains the reference queue. get also removes an entry whose bitmap has been reclaimed
 * and returns null, so callers reload. recycleWithKey and recycleAll recycle cached bitmaps and
 * then empty the whole map.
 */
package com.privodex.Moldiv.Gallery.sub;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/* Soft-reference hashmap that supports recycle() method //해쉬맵 정의(비트맵)*/

public class MemCache {
	public static MemCache memCache = new MemCache();
	
	
	/**
	 * The collector enqueues cleared references here, and clean polls them.
	 */
	private final ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();
	private Map<String, SoftReference<Bitmap>> hash = null;

	public MemCache() {
		hash = Collections
				.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());
	}	
	
	public synchronized Bitmap put(String key, Bitmap bitmap) {
		clean();
		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap, queue);
		SoftReference<Bitmap> res = hash.put(key, ref);
		// Returns the bitmap previously stored under the key, if it is still reachable.
		return res == null ? null : res.get();
	}

	public synchronized Bitmap get(Object key) {
		clean();
		SoftReference<Bitmap> sv = hash.get(key);
		Bitmap val = null;
		if (sv == null) {
			val = null;
		} else {
			val = sv.get();
			if (val == null) {
				hash.remove(key);
				val = null;
			}
		}
		return val;
	}

	public synchronized void clean() {
		while (true) {
			Bitmap val = null;
			Reference<? extends Bitmap> sv = queue.poll();
			if (sv == null) {
				return;
			}

			SoftReference<Bitmap> sr = hash.get(sv);
			if (sr != null) {
				val = sr.get();
				if (val != null && Bitmap.class.isInstance(val)) {
					val.recycle();
				}
			}
			hash.remove(sv);
		}
	}

	/**
	 * Matches keys ignoring case and recycles those bitmaps, but the final clear drops every
	 * entry, matching or not.
	 */
	public synchronized void recycleWithKey(String key) {
		Queue<String> waiter = new LinkedList<String>();
		for (Map.Entry<String, SoftReference<Bitmap>> e : hash.entrySet()) {
			if (e.getValue() != null) {
				if (e.getKey().compareToIgnoreCase(key) == 0
						&& e.getValue().get() != null
						&& e.getValue() != null) {
					Bitmap b = null;
					b = e.getValue().get();
					b.recycle();
					waiter.add(e.getKey());
				}
			}
		}
		String removeKey = "";
		while (true) {
			removeKey = waiter.poll();
			if (removeKey == null) {
				break;
			}
			hash.remove(removeKey);
		}
		hash.clear();
	}

	/**
	 * Recycles every live bitmap; any view still showing one of them is left with a recycled
	 * bitmap.
	 */
	public synchronized void recycleAll() {
		Queue<String> waiter = new LinkedList<String>();
		for (Map.Entry<String, SoftReference<Bitmap>> e : hash.entrySet()) {
			if (e.getValue() != null) {
				if ( e.getValue().get() != null
					&& e.getValue() != null) {
					Bitmap b = null;
					b = e.getValue().get();
					b.recycle();
					waiter.add(e.getKey());
				}
			}
		}
		String removeKey = "";
		while (true) {
			removeKey = waiter.poll();
			if (removeKey == null) {
				break;
			}
			hash.remove(removeKey);
		}
		hash.clear();
	}

	
}
