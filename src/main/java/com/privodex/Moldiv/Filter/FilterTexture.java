/*
 * Picks a texture bitmap from the app resources for a named filter, scales it to the target image
 * and hands it to native code through JBImage.nativeSetTexture. Vignetting textures are stretched
 * to the exact width and height. The other textures are scaled by a single ratio, so their detail
 * stays the same size relative to the image. A name with no texture leaves the bitmap null and
 * returns before anything reaches native code.
 */
package com.privodex.Moldiv.Filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.R;
import com.privodex.Util.Size;

public class FilterTexture {
	
	// set texture Resource
	public static void setTextrueResource(
			Resources res, 
			String filterName, 
			int width, 
			int height, 
			float texture_ratio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        Bitmap texture = null;
        boolean isThumbnail = false;
        float ratio = 1.0f;
        // The ratio is chosen by image size. When both sides are at most 300 the image counts as a
        // thumbnail and the ratio stays 1.0. When the short side is over 1280 the caller's
        // texture_ratio is used. Otherwise the ratio is the short side over 1280, so a 1000x800
        // image gives 800/1280 = 0.625.
        int min_size = Math.min(width, height);
        boolean isVignetting = false;
        
        if(width <= 300 && height <= 300) isThumbnail = true;
		else if( min_size > 1280 ) ratio = texture_ratio;
		else ratio = (float)min_size/1280.0f;
        
        if(filterName.equals("Chic") || filterName.equals("Pastel") || filterName.equals("Meadow") || filterName.equals("Bailey")){
			
        	if( isThumbnail ) texture = BitmapFactory.decodeResource(res, R.drawable.new_vignetting_s, options);
			else texture = BitmapFactory.decodeResource(res, R.drawable.new_vignetting, options);
        	isVignetting = true;
		} 
        else if(filterName.equals("Moody")) {
			
        	// For thumbnails, inSampleSize 4 decodes the texture at a quarter of its width and
        	// height, which keeps memory low. This texture is stretched to width x height
        	// afterwards anyway.
        	if( isThumbnail ) options.inSampleSize = 4;
			texture = BitmapFactory.decodeResource(res, R.drawable.texture_moody, options);
			isVignetting = true;
		} 
        else if(filterName.equals("Mourning")) {
			
        	if( isThumbnail ) options.inSampleSize = 4;
			texture = BitmapFactory.decodeResource(res, R.drawable.texture_mourning, options);
			isVignetting = true;
		} 
        else if(filterName.equals("Illusion")) {
			
        	if( isThumbnail ) options.inSampleSize = 4;
			texture = BitmapFactory.decodeResource(res, R.drawable.texture_illusion, options);
			isVignetting = true;
		} 
        else if(filterName.equals("Dirt")) {
			
        	if( isThumbnail ) texture = BitmapFactory.decodeResource(res, R.drawable.texture2s, options);
			else texture = BitmapFactory.decodeResource(res, R.drawable.texture2, options);
		} 
        else if(filterName.equals("Grain")) {
			
        	if( isThumbnail ) texture = BitmapFactory.decodeResource(res, R.drawable.texture3s, options);
			else texture = BitmapFactory.decodeResource(res, R.drawable.texture3, options);
		} 
        else if(filterName.equals("Old Paper")) {
			
        	if( isThumbnail ) texture = BitmapFactory.decodeResource(res, R.drawable.texture6s, options);
			else texture = BitmapFactory.decodeResource(res, R.drawable.texture6, options);
		}
        else if(filterName.equals("Bark")) {
			
        	if( isThumbnail ) texture = BitmapFactory.decodeResource(res, R.drawable.texture11s, options);
			else texture = BitmapFactory.decodeResource(res, R.drawable.texture11, options);
		}
        // Filter names that match no branch above have no texture, so the method returns here.
        if(texture == null) return;
        Bitmap temp;
        // Vignette overlays must cover the whole frame, so they are resized to the exact target
        // size. Ratio scaling is used only for the repeating textures.
        if( isVignetting )
        {
        	Size<Integer> size = new Size<Integer>(width, height);
        	temp = JBImage.resize(texture, size);
        	
        }
        else
        {
        	temp = JBImage.resizeByRatio(texture, ratio);
        }
        texture.recycle();
        texture = temp;
		if(texture != null){
    		
    		// The scaled bitmap is recycled as soon as nativeSetTexture returns, so no Java-side
    		// reference to it stays usable after this call.
    		JBImage.nativeSetTexture(texture);
    		texture.recycle();
    	}
	}
	
}
