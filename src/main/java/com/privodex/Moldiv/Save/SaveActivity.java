/*
 * Runs the save of the current layout as a screen that blocks the back key and shows a thumbnail
 * over a background image with a progress bar. onCreate locks the orientation, fills the views
 * from static fields and, after the first layout, starts a background task half a second later.
 * That task calls LayoutSaveImageCreator.saveCurrentLayout with a progress callback, which posts
 * every level to the UI thread; level 101 swaps the progress bar for a done message. When the task
 * finishes, redirectEditActivity opens the return activity, recycles and nulls the static bitmaps,
 * and clears the other static inputs.
 */
package com.privodex.Moldiv.Save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.SaveMenuController;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator.SaveQuality;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;

public class SaveActivity extends Activity {
	
	/**
	 * These static inputs are read as they stand by onCreate and the save task, and
	 * redirectEditActivity recycles or nulls them. A second launch therefore needs them assigned
	 * again.
	 */
	public static Bitmap thumbnail;
	public static Bitmap bgImage;
	private ImageView save_bgImage;
	private ImageView save_thumb;
	private TextView save_info;
	private TextView save_info_warning;
	private ProgressBar save_progress;
	
	public static LayoutViewController controller = null;
	public static Size<Integer> viewSize = null;
	public static SaveQuality quality;
	private final int	REQ_POST_ACTION = 10002;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on for the whole save, so the display can't sleep midway.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
		
		ImageManager.sharedInstance().reloadAllPreviewImage(SaveActivity.this);
		
		// A tablet is locked to the orientation it currently shows; a phone is always locked to
		// portrait.
		if(Common.isTablet){
			this.getRequestedOrientation();
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getRotation();
			boolean isPortrait;
			if(getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				isPortrait = true;
			} else {
				isPortrait = false;
			}
			boolean isKindle = Util.isKindleFire();
			
			int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			// The isKindle branch maps each rotation through its own table, which differs from the
			// other branch: ROTATION_0 on a device whose natural orientation is landscape gives
			// REVERSE_LANDSCAPE here, but LANDSCAPE below.
			if(isKindle){
				switch (rotation) {
				case Surface.ROTATION_90:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					break;
				case Surface.ROTATION_180:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_0:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				default :
					//ROTATION_270
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					break;
				}
			}
			else{
				// For example, a device whose natural orientation is portrait, turned to
				// ROTATION_90, is locked to LANDSCAPE.
				switch (rotation) {
				case Surface.ROTATION_90:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					}
					break;
				case Surface.ROTATION_180:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					}
					break;
				case Surface.ROTATION_270:
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					}
					break;
				default :
					//ROTATION_0
					if(isPortrait) {
						orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					} else {
						orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}
					break;
				}
			}
			this.setRequestedOrientation(orientation);
		} else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		
		setContentView(R.layout.save_activity);
		
		save_bgImage = (ImageView)findViewById(R.id.save_bgImage);
		save_thumb = (ImageView)findViewById(R.id.save_thumb);
		save_info = (TextView)findViewById(R.id.save_info);
		save_info_warning = (TextView)findViewById(R.id.save_info_warning);
		save_progress = (ProgressBar)findViewById(R.id.save_progress);
		
		save_thumb.setImageBitmap(thumbnail);
		save_bgImage.setImageBitmap(bgImage);
		String snsString = "";		
		// Gallery and Share saves get the save message; every other target gets the SNS message.
		if(SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Gallery || SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Share){
			snsString = this.getString(R.string.and_main_save_message);
		} else {
			snsString = this.getString(R.string.save_sns);
		}
		
		save_info.setText(snsString);
		save_info.setVisibility(View.VISIBLE);
		
		// Only High quality shows the extra waiting warning.
		if(quality == SaveQuality.High){
			save_info_warning.setVisibility(View.VISIBLE);
			save_info_warning.setText(this.getString(R.string.save_wait_few_minute));
		}

	    ViewTreeObserver vto = save_bgImage.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the sizing and the save task run only
				// once, on the first layout pass.
				OSVersionException.removeOnGlobalLayoutListener(save_bgImage, this);
		    	
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int w =  dm.widthPixels;
				int h =  dm.heightPixels;
				
				// The thumbnail is a square whose side is the shorter screen edge, cut to 70% on
				// tablets. For example, a 1200x1920 tablet gets 840 px. The progress bar gets the
				// same width.
				h = Math.min(w, h);
				
				if(Common.isTablet){
					h = (int)(h * 0.7f);
				}
				
				save_thumb.getLayoutParams().width = h;
				save_thumb.getLayoutParams().height = h;
				save_progress.getLayoutParams().width = h;
				// The Handler is built on the UI thread, where this listener runs, so
				// handleMessage starts the AsyncTask from that thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						SaveAsyncTask saveAsyncTask = new SaveAsyncTask() ;

						saveAsyncTask.execute();			
					}
				};
				
				handler.sendEmptyMessageDelayed(0, 500);
			}
	    });
	}
	
	public void changeProgressPosition(int ProgressLevel){
		save_progress.setProgress(ProgressLevel);
	}
	
	
	/**
	 * Runs the save off the UI thread and returns to the caller screen once saveCurrentLayout has
	 * returned.
	 */
	private class SaveAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			redirectEditActivity();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Void... params) {		
			// Each progress report is posted to the UI thread, because the view changes inside it
			// can't run on the background thread.
			LayoutSaveImageCreator.saveCurrentLayout(SaveActivity.this, controller, quality, viewSize, new ProgressChangeExecutor(){

				@Override
				public void execute(final int ProgressLevel) {
					SaveActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							changeProgressPosition(ProgressLevel);
							if(ProgressLevel == 101){
								// Hide the progress bar and show the done message in its place
								save_progress.setVisibility(View.INVISIBLE);
								save_info_warning.setVisibility(View.INVISIBLE);
								// The message is shifted by the gap between the two tops. For
								// example, a progress top of 900 and an info top of 800 move the
								// text down 100 px, onto the bar's old place.
								float prograssTop = save_progress.getTop();
								float infoTop = save_info.getTop();
								float moveDistance = prograssTop - infoTop;
								save_info.setTranslationY(moveDistance);
								String snsString = "";
								if(SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Gallery || SaveMenuController.snsName == SaveMenuController.SAVE_ITEM.Share){
									snsString = SaveActivity.this.getString(R.string.share_saved_message);
								} else {
									snsString = SaveActivity.this.getString(R.string.save_done);
								}
								save_info.setText(snsString);
							}
						}
					});
				}
			}) ;
			
			return null;
		}

	}	
	
	/**
	 * Returns to the activity named in the "ReturnActivity" extra, or to EditActivity if there is
	 * none or its class can't be loaded. It then releases the static inputs, so a second call here would fail
	 * on the already nulled bitmaps.
	 */
	private void redirectEditActivity(){
		// Preview images are reloaded again before leaving, as was done at the start of onCreate.
		ImageManager.sharedInstance().reloadAllPreviewImage(SaveActivity.this);
    	Class<?> returnclass = EditActivity.class;
		try{
			// A missing or unloadable class name, including a null string, falls back to
			// EditActivity through the catch.
			if(getIntent().hasExtra("ReturnActivity"))
				returnclass = Class.forName(getIntent().getExtras().getString("ReturnActivity"));
		}catch(Exception e){
			Log.i("SaveActivity - finish(boolean isCancel)","classNotFoundException");
			returnclass = EditActivity.class;
		}
		Intent intent = new Intent(this, returnclass);
		// Both flags are put on the intent for the activity being opened, so it can tell that the
		// launch came from the save screen.
		intent.putExtra("SaveActivity", true);
		intent.putExtra("ShouldShowScreenShotCover", true);
		startActivity(intent);
		this.finish();
		// The exit animation still draws these views, so they drop the bitmaps before they are
		// recycled.
		save_bgImage.setImageBitmap(null);
		save_thumb.setImageBitmap(null);
		bgImage.recycle();
		bgImage = null;
		thumbnail.recycle();
		thumbnail = null;
		controller = null;
		viewSize = null;
		// The static scroll flag on EditActivity is reset to false as part of releasing this
		// save's shared state.
		EditActivity.shouldStitchScroll = false;
		// This is called after finish, so the fade animation replaces the default transition for
		// leaving this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	
	@Override
	public void onBackPressed() {
	    
	}
	
	/**
	 * Works out the device's natural orientation by comparing the current rotation with the
	 * current configuration. A screen at 0 or 180 degrees that shows landscape, or one at 90 or
	 * 270 degrees that shows portrait, is naturally landscape; for example, a tablet turned 90
	 * degrees and showing portrait reports LANDSCAPE. Every other case reports portrait.
	 */
	public int getDeviceDefaultOrientation() {

	    WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	    Configuration config = getResources().getConfiguration();

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            config.orientation==Configuration.ORIENTATION_LANDSCAPE)
	        || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	            config.orientation==Configuration.ORIENTATION_PORTRAIT)) {
	      return Configuration.ORIENTATION_LANDSCAPE;
	    }
	    else {
	      return Configuration.ORIENTATION_PORTRAIT;
	    }
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any returned result, whatever the request code, leads back out through
    	// redirectEditActivity.
    	redirectEditActivity();     	
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	
	
}
