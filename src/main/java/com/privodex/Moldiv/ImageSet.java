/*
 * Holds one picture's working images: a downscaled preview, an optional filtered copy of that
 * preview, a thumbnail, and display drawables built on demand, along with the selected filter's
 * number, name and opacity. A filter counts as active whenever filterName is not "None" in any
 * case. When one is active, reload rebuilds the filtered preview and getSourceImage applies the
 * same filter at full size. For thumbnail quality, getSourceImage composites the cached drawables
 * instead of decoding the file. dispose and disposePreview recycle bitmaps and drop their
 * drawables, so the next drawable getter wraps fresh bitmaps.
 */
package com.privodex.Moldiv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.Moldiv.Filter.FilterUtil;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Util.Size;

public class ImageSet {

    // Local
    private PictureInfo sourceInfo   = null;
    /**
     * Preview bitmap at the app's preview size; it backs previewDrawable and, after reload, is the
     * input for filteredPreview.
     */
    private Bitmap      preview      = null;
    private Bitmap      filteredPreview  = null;
    private Bitmap      thumbnail    = null;
    /**
     * Wrappers created on the first get*Drawable call; each is cleared whenever its bitmap is
     * recycled or replaced, so the getters build a new one next time.
     */
    private BitmapDrawable previewDrawable = null;
    private BitmapDrawable filteredDrawable = null;

    /**
     * Stays -1 until setFilterNumber is called; it is passed to FilterUtil as the filter to apply.
     */
    private int filterNumber = -1;
    /**
     * The value "None", compared ignoring case, means no filter, and reload and getSourceImage
     * then skip filtering.
     */
    private String filterName = "None";
    /**
     * Blend opacity from 0 to 1, scaled to an alpha of 0–255 by getSourceImage; the default 0.7
     * becomes (int)(0.7 * 255) = 178.
     */
    private float filterOpacity = 0.7f;

    private boolean isNew = true;                   // 새로 생성된 ImageSet은 true, makeOld() 호출 후 false

    // Interface
    // 생성자를 통한 변수 설정
    public ImageSet(PictureInfo info) {
    	sourceInfo = info;
    }

    public ImageSet(PictureInfo info, Bitmap pre, Bitmap thumb) {
        sourceInfo = info;
        preview = pre;
        thumbnail = thumb;
    }

    public boolean isNew() {
    	return isNew;
    }
    
    public void makeOld() {
    	isNew = false;
    }

    /**
     * Takes ownership of the new bitmap: the previous one is recycled and its drawable cleared, so
     * getFilteredDrawable wraps the new bitmap on its next call.
     */
    public void setFilteredPreview(Bitmap filtered) {

        // 기존 자원은 삭제
        if (filteredPreview != null) {
            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;
        }

        filteredPreview = filtered;
    }
    
    public void setFilterNumber(int position) {
    	filterNumber = position;
    }
    
    public void setFilterName(String name) {
    	filterName = name;
    }
    
    public void setFilterOpacity(float op) {
    	filterOpacity = op;
    }
    
    // 이하 get
    public PictureInfo getSourceInfo() {
        return sourceInfo;
    }
    
    public Bitmap getPreview() {
        return preview;
    }
    
    public Size<Integer> getPreviewSize() {
    	return sourceInfo.getPreviewSize();
    }

    public Bitmap getFilteredPreview() {
        return filteredPreview;
    }

    public Bitmap getThumbnail() {
    	return thumbnail;
    }
    
    public Size<Integer> getOriginalSize() {
        return sourceInfo.getOriginalSize(sourceInfo.orientation);
    }

    public int getFilterNumber() {
    	return filterNumber;
    }

    public String getFilterName() {
    	return filterName;
    }
    
    public float getFilterOpacity() {
    	return filterOpacity;
    }
    
    /**
     * Returns null while no preview is loaded; otherwise it builds the drawable once and reuses it
     * until disposePreview or dispose clears it.
     */
    public BitmapDrawable getPreviewDrawable(Resources r) {
    	if (preview == null) {
    		return null;
    	}
    	if (previewDrawable == null) {
    		previewDrawable = new BitmapDrawable(r, preview);
    	}
    	return previewDrawable;
    }

    /**
     * Same on-demand caching as getPreviewDrawable, applied to the filtered preview.
     */
    public BitmapDrawable getFilteredDrawable(Resources r) {
        if (filteredPreview == null) {
            return null;
        }
        if (filteredDrawable == null) {
            filteredDrawable = new BitmapDrawable(r, filteredPreview);
        }
        return filteredDrawable;
    }
    
    public boolean isPng() {
    	return false;
    }
    
    /**
     * Picks a BitmapFactory inSampleSize of 1 or 2 from the original pixel count, with a limit of
     * 4,200,000 pixels when Common.MAX_MEMORY is below 256 and 5,250,000 otherwise. For example,
     * 3000x2000 (6,000,000 pixels) is halved in both cases, while 2400x2000 (4,800,000) is halved
     * only on the low-memory path.
     */
    private int getSampleSize() {
        int orientation = sourceInfo.orientation;
        int pixelCount = sourceInfo.getOriginalSize(orientation).width * sourceInfo.getOriginalSize(orientation).height;
        int sampleSize = 1;

        // 메모리가 적을 때
        if (Common.MAX_MEMORY < 256) {
        		if (4200000 < pixelCount) {
        			sampleSize = 2;
            }
        } else {
        	 if (5250000 < pixelCount) {
        		sampleSize = 2;
        	}

        }

        return sampleSize;

    }
    
    /**
     * Builds the bitmap to save. For every quality except Thumbnail, it decodes the source file,
     * possibly subsampled, rotates it by the stored orientation and, when a filter is set, blends
     * the filter into it in place at the opacity scaled to 0–255. For Thumbnail, it draws the
     * preview into a new preview-sized ARGB_8888 bitmap and, with a filter set, draws the filtered
     * preview over it at that alpha.
     */
    public Bitmap getSourceImage(LayoutSaveImageCreator.SaveQuality sq) {
    	Bitmap original = null;
    	if (sq != LayoutSaveImageCreator.SaveQuality.Thumbnail) {
    		
	    	BitmapFactory.Options opt = new BitmapFactory.Options();
	        
	    	opt.inSampleSize = getSampleSize();
	    	// setAlphaBlendIndex below writes the filtered pixels back into this bitmap.
	    	opt.inMutable = true;
	    	
	        original = BitmapFactory.decodeFile(sourceInfo.path, opt);
	        
	        int orientation = sourceInfo.orientation;
	        
	        // 기본 회전처리 . . . 
	        if (orientation != 0) {
	        	// The rotated result replaces original, so the filter below works on the upright
	        	// image.
	        	original = GalleryUtils.rotate(original, orientation);
	        }

	        // Filter 변형 처리.
	        if (! filterName.equalsIgnoreCase("None")) {        
	            FilterUtil.setFilterEffectWithAlphaBlend(
	            		original, 
	            		getFilterNumber(), 
	            		getOriginalSize(), 
	            		(int) (filterOpacity * 0xFF));
	        }

    	} else {

        	// This branch needs previewDrawable, plus filteredDrawable when a filter is set, to
        	// exist already; only getPreviewDrawable and getFilteredDrawable create them.
        	original = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        	Canvas imageCanvas = new Canvas(original);

        	previewDrawable.setBounds(0, 0, original.getWidth(), original.getHeight());
        	previewDrawable.draw(imageCanvas);
        	
        	// Filter 변형 처리.
        	if (! filterName.equalsIgnoreCase("None")) { // 현재 섬네일 모드시에는, prevSize 사용

        		filteredDrawable.setAlpha((int) (filterOpacity * 0xFF));
        		filteredDrawable.setBounds(0, 0, original.getWidth(), original.getHeight());
        		filteredDrawable.draw(imageCanvas);
        	}
        }

        return original;
    }

    /**
     * Scale from original to preview, measured by width: a 1024-pixel-wide preview of a
     * 4096-pixel-wide original gives 0.25, and original coordinates times this value land on the
     * preview.
     */
    public float getPreviewSourceRatio() {
        
    	int orientation = sourceInfo.orientation;
    	
    	float previewW = preview.getWidth();
        float orignialW = sourceInfo.getOriginalSize(orientation).width;
        
        return previewW / orignialW;	// ratio : 작은 사이즈 / 큰 사이즈

    }
    
    /**
     * Releases all three bitmaps; disposePreview below keeps the thumbnail.
     */
    public void dispose() {
    	if (preview != null) {
            preview.recycle();
            preview = null;
            previewDrawable = null;
    	}
    	if (filteredPreview != null) {
            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;
        }
    	if (thumbnail != null) {
    		thumbnail.recycle();
    		thumbnail = null;      
    	}
    }
    
    public void disposePreview() {
    	if (preview != null) {
            preview.recycle();
            preview = null;
            previewDrawable = null;
    	}
    	if (filteredPreview != null) {
            filteredPreview.recycle();
            filteredPreview = null;
            filteredDrawable = null;
        }
    }
    
    /**
     * Releases the old preview bitmaps, reloads the preview from the source file at
     * Common.getPreviewSize(), then recomputes the filtered preview when a filter is set; the
     * drawables are recreated on the next get*Drawable call.
     */
    public void reload(Context context) {
        int previewSize = Common.getPreviewSize();

            disposePreview();

            preview = GalleryUtils.getPreviewFromPath(context, previewSize, sourceInfo);

            if (! filterName.equalsIgnoreCase("None")) {        
                filteredPreview = FilterUtil.setFilterEffect(
                		preview, 
                		getFilterNumber(), 
                        getOriginalSize());
            }
    }

}
