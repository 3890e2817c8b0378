/*
 * Keeps one registry of ImageSet objects under integer keys handed out by addImage, and applies
 * dispose, preview disposal or reload to every entry at once.
 */
package com.privodex.Moldiv;

import android.content.Context;
import android.test.suitebuilder.annotation.Suppress;

import java.util.HashMap;
import java.util.Iterator;

public class ImageManager {
	private static int startingKey = 1;
	private HashMap<Integer, ImageSet> images = null;
	
	/**
	 * Keys start at 1 and only grow, so 0 is never issued and getImage and removeImage treat it as
	 * no image; removing one entry does not free its key, only removeAllImage restarts numbering
	 * at 1.
	 */
	private int currentKey = startingKey;
	
	private static ImageManager sharedInstance = null;
	@Suppress
	public static ImageManager sharedInstance() {
		// Created lazily on the first call; every later call returns that same object.
		if ( sharedInstance == null ) {
			sharedInstance = new ImageManager();
		}
		return sharedInstance;
	}
	
	private ImageManager() {
		images = new HashMap<Integer, ImageSet>();
	}
	
	public int addImage( ImageSet img ) {
		images.put( currentKey, img );
		int prevKey = currentKey;
		currentKey ++;
		return prevKey;
	}
	
	public ImageSet getImage( int key ) {
		if ( key == 0 ) {
			return null;
		}
		else {
			return images.get( key );
		}
	}
	
	public void removeImage(int key) {
		if ( key == 0 ) {
		}
		else {
			if ( images.get(key) != null ) {
				images.get(key).dispose();
				images.remove(key);
			}
		}
	}
	
	/**
	 * Each stored value is dereferenced, so a null passed to addImage makes this and the other
	 * bulk methods throw NullPointerException.
	 */
	public void removeAllImage() {
		Iterator<Integer> iter = images.keySet().iterator();
		while ( iter.hasNext() ) {
			images.get(iter.next()).dispose();
		}
		images.clear();
		currentKey = startingKey;
	}
	
	public void disposeAllPreviewImage() {
		Iterator<Integer> iter = images.keySet().iterator();
		while ( iter.hasNext() ) {
			images.get(iter.next()).disposePreview();
		}
	}
	
	public void reloadAllPreviewImage( Context context ) {
		Iterator<Integer> iter = images.keySet().iterator();
		while ( iter.hasNext() ) {
			images.get(iter.next()).reload(context);
		}
	}
	
	public void reset() {
		removeAllImage();
	}

	/**
	 * Turns true as soon as one set's preview is null; an empty registry gives false.
	 */
	public boolean anyPreviewImageLost() {
		boolean isOK=false;
		Iterator<Integer> iter = images.keySet().iterator();
		while ( iter.hasNext() ) {
			if ( images.get(iter.next()).getPreview()==null ) {
				isOK = true;
				break;
			}
		}
		return isOK;
	}
}
