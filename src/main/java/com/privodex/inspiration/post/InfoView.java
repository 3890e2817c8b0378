/*
 * List row that shows one post's image in a square box with a translucent border, centred in an
 * inner area whose size comes from static fields shared by all rows. setPost shows the best image
 * already cached, looking it up on a background thread, or registers with InfoManager to be sent
 * the image later; setImageViewBitmap accepts only URLs of the current post and updates the
 * ImageView on the UI thread. imageBitmapPath records which URL is on screen so repeated
 * deliveries and recycled rows are handled without clearing the image needlessly.
 */
package com.privodex.inspiration.post;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.inspiration.ProgressView;

import java.lang.reflect.Method;

public class InfoView extends RelativeLayout {
	
	private Info post;
	/**
	 * Empty means no image is shown; compared case-insensitively with the post's URLs.
	 */
	private String imageBitmapPath = "";
	/**
	 * The Handler binds to the thread that builds the view, so runnables posted to it run on that
	 * thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Static, so every InfoView shares these; they stay 0 until set from outside, and
	 * onSizeChanged reads them.
	 */
	public static int innerLayoutWidth = 0;
	public static int innerLayoutHeight = 0;
	
	private RelativeLayout innerLayout;
	private RelativeLayout backgroundLayout;
	private ProgressBar progressView;
	private ImageView imageView;
	

	public InfoView(Context context) {
		this(context, null);
	}
	
	@SuppressWarnings("deprecation")
	public InfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		sd.getPaint().setColor(0x55ffffff);			// semi-transparent white
		sd.getPaint().setStyle(Paint.Style.STROKE);		// set outline
		
		// set size of border
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Two millimetres converted to pixels for this screen, e.g. about 25 px at 320 xdpi (2 ×
		// 320 / 25.4).
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,2,metrics);
		sd.getPaint().setStrokeWidth(px);

		sd.getPaint().setAntiAlias(true);			// Anti-Aliasing
		
		innerLayout = new RelativeLayout(context);
		backgroundLayout = new RelativeLayout(context);
		try {
			// setBackground is chosen above API 16 and setBackgroundDrawable otherwise, both
			// called through reflection; if the call fails the box simply has no border.
			Method setBackgroundMethod = backgroundLayout.getClass().getMethod(
					(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) ? "setBackground" : "setBackgroundDrawable", Drawable.class);
			setBackgroundMethod.invoke(backgroundLayout, sd);
		} catch (Exception e) {
			
		}
		
		// ProgressView is held in a ProgressBar field, so it must be a ProgressBar subclass.
		progressView = new ProgressView(getContext());
		progressView.setAlpha(0.5f);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		addView(innerLayout);
		innerLayout.addView(backgroundLayout);
		backgroundLayout.addView(progressView, lp);
		// The image is added after the progress view, so it draws over the spinner once it has a
		// bitmap and lets it show through while empty.
		backgroundLayout.addView(imageView, ivlp);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		RelativeLayout.LayoutParams ilParams = new RelativeLayout.LayoutParams(
				innerLayoutWidth,
				innerLayoutHeight);
		// The left margin centres the inner area, e.g. view width 720 and inner width 600 give 60.
		ilParams.setMargins((w - innerLayoutWidth) / 2, 0, 0, 0);
		innerLayout.setLayoutParams(ilParams);
		
		// Both sides use innerLayoutWidth, so the image box is a square at the top of the inner
		// area.
		RelativeLayout.LayoutParams bglParams = new RelativeLayout.LayoutParams(
				innerLayoutWidth,
				innerLayoutWidth);
		bglParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bglParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backgroundLayout.setLayoutParams(bglParams);
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Layout is requested again from a posted runnable so the new parameters take effect in a
		// later pass.
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				backgroundLayout.requestLayout();
			}
		});
	}
		
	/**
	 * set post and handle parameter-newPost
	 * @param newPost
	 */
	public void setPost(final Info newPost) {
		post = newPost;
		
		// The first time a post is bound the image is always cleared; on later binds the current
		// bitmap stays only if it belongs to this post, which avoids a blank flash on rebinding.
		if (!post.loaded) {
			clearImageViewBitmap();
			post.loaded = true;
		} else {
			if (!imageBitmapPath.equalsIgnoreCase(newPost.thumbImagePath)
					&& !imageBitmapPath.equalsIgnoreCase(newPost.standardImagePath) ) {
				clearImageViewBitmap();
			}
		}
		
		final InfoView view = this;
		
		// getBitmap decodes a file, so the lookup runs off the UI thread; by the time it runs the
		// row may hold another post, which setImageViewBitmap filters out.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {

				// The standard image is preferred; the thumbnail is only a fallback.
				Bitmap bitmap = InfoManager.getManager().getBitmap(newPost.standardImagePath);
				
				// if standard image is in cache, show this
				if (bitmap != null) {
					setImageViewBitmap(bitmap, newPost.standardImagePath);
				} else {
					
					// if standard image is not in cache, show thumb image
					bitmap = InfoManager.getManager().getBitmap(newPost.thumbImagePath);
					if (bitmap != null) {
						setImageViewBitmap(bitmap, newPost.thumbImagePath);
						
						// and wait for standard image
						InfoManager.getManager().addPostPathObserver(view, newPost.standardImagePath);
					} else {
						// if both images are not in cache, wait for both
						InfoManager.getManager().addPostPathObserver(view, newPost.thumbImagePath);
						// Waiting on both URLs works because InfoManager starts the standard
						// download when the thumbnail finishes.
						InfoManager.getManager().addPostPathObserver(view, newPost.standardImagePath);
					}
				}
			}
		});
		
		thread.start();
	}
	
	/**
	 * get post
	 * @return
	 */
	public Info getPost() {
		return post;
	}
	
	@SuppressWarnings("deprecation")
	private void clearImageViewBitmap() {
		imageBitmapPath = "";
		imageView.setImageBitmap(null);
	}
	
	@SuppressWarnings("deprecation")
	public void setImageViewBitmap(final Bitmap bitmap, String path) {
		// Bitmaps for URLs of other posts are dropped, as happens when a recycled row gets a late
		// callback.
		if (path.equalsIgnoreCase(post.thumbImagePath) || path.equalsIgnoreCase(post.standardImagePath)) {
			// A URL already on screen is not set again, e.g. when both the cache lookup and a
			// callback deliver it.
			if (!imageBitmapPath.equalsIgnoreCase(path)) {
				imageBitmapPath = path;
				
				// Callers may be background threads, so the ImageView is changed through the UI
				// handler.
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);	
					}
				});
			}
		}
	}
}
