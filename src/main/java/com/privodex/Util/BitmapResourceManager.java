/*
 * Loads bitmaps from app drawables, by numeric id or by drawable name, and from a gallery pick
 * result, all through one static Context that setContext must supply first. Drawables decode
 * either with density scaling or at their stored pixel size, and loadCachedBitmap keeps decoded
 * results in a static map keyed by resource id until removeBitmap or clean drops them.
 */
package com.privodex.Util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

public class BitmapResourceManager {
	
	private static Context context = null;
	
	private static HashMap<Integer, Bitmap> cachedBitmap = new HashMap<Integer, Bitmap>();
	
	public static void setContext(Context ctx){
		BitmapResourceManager.context = ctx;
	}
	
	/**
	 * Resolves the picked image's Uri to a file path through the MediaStore DATA column, then
	 * decodes the whole file at full resolution (sample size 1) in 32-bit ARGB.
	 */
	public Bitmap parseGalleryResultToBitmap(int requestCode, int resultCode, Intent data){
		 Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	  
	        Cursor cursor = context.getContentResolver().query(
	                           selectedImage, filePathColumn, null, null, null);
	        cursor.moveToFirst();
	  
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        
	        BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 1; 
			
	        return BitmapFactory.decodeFile(picturePath,options);
	}
	
	public static Bitmap loadBitmap(int rID){
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		return BitmapFactory.decodeResource(context.getResources(), rID, opt);
	}
	
	public static Bitmap loadBitmap(String idStr){
		// getIdentifier turns a drawable name into its resource id and returns 0 when no such
		// drawable exists.
		int resourceID = context.getResources().getIdentifier(idStr, 
				"drawable", context.getPackageName());
		return loadBitmap(resourceID);
	}
	
	
	public static Bitmap loadBitmapNonScale(int rID){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Turning off inScaled decodes at the file's own pixel size instead of scaling it to the
		// screen density.
		opt.inScaled = false;
		
		return BitmapFactory.decodeResource(context.getResources(), rID, opt);
	}
	
	public static Bitmap loadBitmapNonScale(String idStr){
		int resourceID = context.getResources().getIdentifier(idStr, 
				"drawable", context.getPackageName());
		return loadBitmapNonScale(resourceID);
	}

	public static Bitmap loadCachedBitmap(int rID){
		Bitmap result = null;
		
		if(cachedBitmap.containsKey(rID)){
			result = cachedBitmap.get(rID);
		}
		else{
			// Decodes with default options, so a cached bitmap can differ in config and scaling
			// from loadBitmap; a null result is stored too, so later calls return it without
			// retrying.
			result = BitmapFactory.decodeResource(context.getResources(), rID);
			cachedBitmap.put(rID, result);
		}
		
		return result;
	}
	
	
	
	public static void clean(){
		cachedBitmap.clear();
	}
	
	public static void removeBitmap(int rID){
		if(cachedBitmap.containsKey(rID)){
			cachedBitmap.remove((Object)rID);
		}
	}
	
	
}
