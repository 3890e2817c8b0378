/*
 * Applies one filter from the shared list FilterListView.filterAdapter.total to a bitmap through
 * native JBImage state. The bitmap is loaded with nativeSetBitmap, then the filter's setSize and
 * process run, and the native state is cleared with nativeClean. The order matters: setSize must
 * come before process, and nativeClean must come last. A negative position skips all of this and
 * returns the input unchanged.
 */
package com.privodex.Moldiv.Filter;

import android.graphics.Bitmap;

import com.privodex.Image.JBImage;
import com.privodex.Util.Size;

public class FilterUtil {
	public static Bitmap setFilterEffect(Bitmap img, int position, Size<Integer> original_size){
		
		Bitmap temp = img;
		
        // A negative position means no filter, so the caller gets back the same bitmap it passed
        // in.
        if(position >= 0)
        {
        	JBImage.nativeSetBitmap(temp);
        	
        	Size<Integer> size = original_size;
        	float ratio = -1.0f;
        	
        	if( null != size)
        	{
        		// The ratio is set only when the original's short side is over 1500. For example,
        		// an original of 3000x2000 previewed at 750x500 gives 2000/500 = 4. A null size or
        		// a smaller original leaves the ratio at -1.
        		if( Math.min(size.width, size.height) > 1500 ) ratio = (float)Math.min(size.width, size.height)/(float)Math.min(temp.getWidth(), temp.getHeight());
        		else ratio = -1.0f;
        	}
        	
        	FilterListView.filterAdapter.total.get(position).setSize(temp.getWidth(), temp.getHeight(), ratio);	        			
        	FilterListView.filterAdapter.total.get(position).process();
        	// The filtered result is read back from native memory before nativeClean discards that
        	// state.
        	temp = JBImage.nativeGetBitmap();
        	JBImage.nativeClean();
        }
        
        return temp;
	}
	
	public static Bitmap setFilterEffectWithAlphaBlend(Bitmap img, int position, Size<Integer> original_size, int opacity){
		Bitmap temp = img;
		
		if(position >= 0){
        	JBImage.nativeSetBitmap(temp);
        	
        	Size<Integer> size = original_size;
        	float ratio = -1.0f;
        	
        	// Here the check looks at the short side of the working bitmap itself, not the
        	// original. A 1000x800 bitmap therefore always keeps the ratio at -1, whatever
        	// original_size holds.
        	if( null != size) if( Math.min(temp.getWidth(), temp.getHeight()) > 1500 ) ratio = (float)Math.min(size.width, size.height)/(float)Math.min(temp.getWidth(), temp.getHeight());
        	
	        FilterListView.filterAdapter.total.get(position).setSize(temp.getWidth(), temp.getHeight(), ratio);	
			FilterListView.filterAdapter.total.get(position).process();
			// temp is never reassigned in this method, so the returned reference is always img.
			// Any blended result reaches the caller only through img.
			JBImage.setAlphaBlendIndex(opacity, img);
        	JBImage.nativeClean();
        }
        
        return temp;
	}
}
