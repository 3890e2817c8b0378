/*
 * Lets the user pick a photo from the gallery, draw a line or dotted shape over it with a chosen
 * thickness and colour while a magnifier follows the touch, and turn the result into a stamp.
 * onCreate binds the views and launches the gallery. onActivityResult loads a preview bitmap, and
 * a delayed message on handler then builds the drawing view and the magnifier once the frame has a
 * size. The listeners push each setting to both views. Apply merges the drawing into a full-size
 * bitmap, saves it as a PNG, registers it with MediaStore and appends a StampControlView to
 * DecoLayout.deco_list. Both exits return to EditActivity.
 */
package com.privodex.Moldiv.Deco;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Deco.sub.Stamp.StampInfo;
import com.privodex.Moldiv.Deco.sub.Stamp.ThumbnailController;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Deco.sub.UserStamp.HorizontialFigureListAdapter;
import com.privodex.Moldiv.Deco.sub.UserStamp.MagnifyView;
import com.privodex.Moldiv.Deco.sub.UserStamp.StampUserDrawView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Gallery.sub.MemCache;
import com.privodex.Moldiv.Gallery.sub.PictureInfo;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.AnimationCreator;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoStampActivity extends Activity {

	// 1 dp = 'density' px
	// densityDPI: 화면 dpi
	public static int densityDPI;
	/**
	 * Both statics are overwritten from the default display's metrics in every onCreate, so they
	 * hold the values of the most recently created instance.
	 */
	public static float density;

	/**
	 * Preview decoded by GalleryUtils.getPreviewFromPath with an 800 limit. On apply it is
	 * replaced by the merged stamp. removeBitmap recycles it and sets it to null.
	 */
	public Bitmap bitmap;
	/**
	 * bitmapWidth and bitmapHeight are captured at load time. They stay valid after bitmap is
	 * recycled, and apply uses them to size the merged output.
	 */
	private int bitmapWidth; 
	private int bitmapHeight;  // 비트맵 크기
	/**
	 * Maps the bitmap size onto the size actually shown in stamp_picture. setScaleShownSize is
	 * called before any getShownWidth, getShownHeight or getShownRatio read.
	 */
	public ThumbnailController tc = new ThumbnailController();  // 썸네일 컨트롤러 
	/**
	 * Null until handler runs, so code reached before that (goBack) null-checks it.
	 */
	public MagnifyView magnifyView;        // 돋보기가 보여지는 뷰 

	private RelativeLayout photostamp_layout;
	

	private RelativeLayout frm_layout;          // 낙서를 할 수 있는 메인 레이아웃
	private ImageView stamp_picture; // 스템프할 사진
	private Bitmap magnifyViewBitmap;

	private StampUserDrawView stampUserDrawView;              // 실제 낙서되는 부분

	private ImageView stamp_button_cancel;
	private ImageView stamp_button_figure;
	private ImageView stamp_button_color;
	private ImageView stamp_button_apply;
	
	private LinearLayout sub_color_layout;
	private ImageView line_type_icon_1;
	private ImageView line_type_icon_2;
	private TextSeekbarSpoidView sub_spoidView;
	private SeekBar line_thickness_seekbar;
	private TextView line_thickness_value;   // 스크롤바에 맞춰 진행상태 보여주는 곳
	


	private ImageView tutorial_button;
	private View tutorial_layout;
	private ImageView empty_view; // 뒷단에 선택이 되지 않도록 아무것도 없는 뷰.
	private HorizontialListView sub_figure_list;
	
	private Intent_function intent_function;

	// 서브 메뉴 상태
	private boolean isSubMenuFigureHide;
	private boolean isSubMenuColorHide;
	/**
	 * Read from the "isStampFirst" preference, which defaults to true. It decides whether the
	 * tutorial overlay is shown after a photo is chosen.
	 */
	private boolean isPhotoStampFirst;
	
	/**
	 * Becomes true only after handler has created stampUserDrawView and magnifyView.
	 * onConfigurationChanged relies on it before touching those views, and apply resets it.
	 */
	private boolean isViewSet = false;

	private int current_stamp = 0;   // 스탬프 종류
	/**
	 * SeekBar progress divided by 10, e.g. 35 gives 3.5. It is 0 until the bar is first moved,
	 * which the icon and colour listeners treat as "no thickness chosen yet".
	 */
	private float curProgress; // 선 두께 (SeekBar 값 / 10)

	/**
	 * shownW and shownH come from the PreviewW and PreviewH extras (Bundle.getInt gives 0 if
	 * absent). saveStampImage uses them to size the placed stamp.
	 */
	private int shownW;
	private int shownH;
	
	private int displayHeight;
	private int displayWidth;
	/**
	 * Shorter screen side in pixels. The magnifier is a square of 0.35 of it, e.g. 1080 gives
	 * (int)378.0 = 378 px.
	 */
	private int displayShortLength;
	private final float magnifyViewSizeRatio = 0.35f;
	
	// Constants 
	private final float basicSeekBarProgress = 20f; 

	/**
	 * Runs once, 500 ms after a successful load. It reads the measured sizes of stamp_picture and
	 * frm_layout, so those views must have been laid out by then.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 표시 크기 계산
			tc.setScaleShownSize(bitmapWidth, bitmapHeight,
					stamp_picture.getWidth(), stamp_picture.getHeight());

			// 그림 그리는 화면
			stampUserDrawView = new StampUserDrawView(PhotoStampActivity.this);
			// The drawing view covers the whole frame and is centred, so its coordinates line up
			// with the centred picture.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(frm_layout.getWidth(), frm_layout.getHeight());
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			stampUserDrawView.setLayoutParams(param); 
			frm_layout.addView(stampUserDrawView);

			// 돋보기 화면
			magnifyView = new MagnifyView(getApplicationContext());
			// Square magnifier sized from displayShortLength. It starts invisible and is shown
			// according to the drawing view's touch state.
			RelativeLayout.LayoutParams paramMagnifyView = new RelativeLayout.LayoutParams(
					(int)(displayShortLength * magnifyViewSizeRatio), (int)(displayShortLength * magnifyViewSizeRatio));
			magnifyView.setLayoutParams(paramMagnifyView);
			magnifyView.setVisibility(View.INVISIBLE);
			frm_layout.addView(magnifyView);

			// 돋보기용 비트맵 크기 조절
			magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap, tc.getShownWidth(), tc.getShownHeight(), true);
			magnifyView.copyBitmap(magnifyViewBitmap);
			magnifyViewBitmap.recycle();
			magnifyViewBitmap = null;

			stamp_picture.setImageBitmap(bitmap);

			// From here on, configuration changes may re-lay the two views.
			isViewSet = true;
		}
	};
	
	/**
	 * Consumes every touch, so taps on empty_view or sub_color_layout never reach the views
	 * underneath.
	 */
	private View.OnTouchListener none_listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Do Nothing
			return true;
		}
	};
	
	/**
	 * Stores the flag so the tutorial is not shown on later visits. commit writes synchronously
	 * before the overlay is removed.
	 */
	private View.OnClickListener help_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isPhotoStampFirst = false;
			Common.editor.putBoolean("isStampFirst", false);
			Common.editor.commit();

			toggleTutorialLayout(false);

		}
	};
	
	private View.OnClickListener cancel_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			goBack();
		}
	};

	/**
	 * empty_view blocks input during the merge. The drawing and magnifier views are hidden and
	 * both isViewSet flags are cleared before any bitmap is freed.
	 */
	private View.OnClickListener apply_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			// 낙서를 원본 크기 비트맵에 합성해 스탬프로 저장한 뒤 닫기
			empty_view.setVisibility(View.VISIBLE);
			stampUserDrawView.setVisibility(View.INVISIBLE);
			magnifyView.setVisibility(View.INVISIBLE);
			magnifyView.isViewSet = false;
			isViewSet = false;
			
			// A mutable copy is needed because removeBitmap on the next line recycles bitmap.
			Bitmap picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			removeBitmap();
			
			// Merges the drawing, scaled by the shown ratio, onto the copy at the original
			// bitmapWidth by bitmapHeight size. The result is copied again into a mutable
			// ARGB_8888 bitmap that becomes the new bitmap field.
			bitmap = stampUserDrawView.scaleUserDrawStamp(tc.getShownRatio(), bitmapWidth, bitmapHeight, picture).copy(Bitmap.Config.ARGB_8888, true);
			picture.recycle(); 
			
			// saveStampImage reads bitmap, so it must run before the second removeBitmap frees the
			// merged image.
			saveStampImage();
			removeBitmap();
			goBack();
		}
	};

	/**
	 * Toggles the shape list with a 300 ms slide. Opening it closes the colour panel, so at most
	 * one sub-menu is open after a click.
	 */
	private View.OnClickListener figure_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			if (sub_figure_list.isShown()) {
				Animation push_down = AnimationCreator.createMenuAreaHideAnimation(300, null);
				sub_figure_list.startAnimation(push_down); 
				sub_figure_list.setVisibility(View.INVISIBLE);
				stamp_button_figure.setSelected(false);
			} else { 
				Animation push_up = AnimationCreator.createMenuAreaShowAnimation(300, null);
				sub_figure_list.startAnimation(push_up);  
				sub_figure_list.setVisibility(View.VISIBLE);
				stamp_button_figure.setSelected(true);

				if (sub_color_layout.isShown()) {
					Animation push_down = AnimationCreator.createMenuAreaHideAnimation(300,	null);
					sub_color_layout.startAnimation(push_down);
					sub_color_layout.setVisibility(View.INVISIBLE);
					stamp_button_color.setSelected(false);
				}
			}
		}
	};
	
	/**
	 * Mirror of figure_listener: opening the colour panel hides the shape list and deselects its
	 * button.
	 */
	private View.OnClickListener color_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {  
			if (sub_color_layout.isShown()) {
				Animation push_down = AnimationCreator.createMenuAreaHideAnimation(300,	null);
				sub_color_layout.startAnimation(push_down);
				sub_color_layout.setVisibility(View.INVISIBLE);
				stamp_button_color.setSelected(false);
			} else { 
				Animation push_up = AnimationCreator.createMenuAreaShowAnimation(300, null);

				sub_color_layout.startAnimation(push_up);
				sub_color_layout.setVisibility(View.VISIBLE);
				stamp_button_color.setSelected(true);

				if (sub_figure_list.isShown()) {
					Animation push_down = AnimationCreator.createMenuAreaHideAnimation(300, null);

					sub_figure_list.startAnimation(push_down);
					sub_figure_list.setVisibility(View.INVISIBLE);
					stamp_button_figure.setSelected(false);
				}
			}
		}
	};
	
	/**
	 * While the thumb is dragged both views draw in low quality. On release they switch back to
	 * full quality and are invalidated to redraw once.
	 */
	private SeekBar.OnSeekBarChangeListener progress_Listener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { 
			line_thickness_value.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out));
			line_thickness_value.setVisibility(View.INVISIBLE); 
			
			stampUserDrawView.isLowQualityProcess = false; 
			magnifyView.isLowQualityProcess = false;
			
			stampUserDrawView.invalidate();
			magnifyView.invalidate();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { 
			line_thickness_value.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {  
			stampUserDrawView.isLowQualityProcess = true; 
			magnifyView.isLowQualityProcess = true;
			
			// e.g. progress 20 gives 2.0. The label, both views' thickness and their path
			// properties are updated together so they stay in sync.
			curProgress = progress / 10f;
			
			line_thickness_value.setText(new StringBuilder(String.valueOf(getString(R.string.jb_text_stroke_thickness))).append(" : ").append(curProgress).toString());
			stampUserDrawView.setCurrentLineThickness(curProgress);
			magnifyView.setCurrentLineThickness(curProgress);
			 
			stampUserDrawView.setPathProperties();
			magnifyView.setPathProperties();
		}
	};

	/**
	 * SeekBar.setProgress fires onProgressChanged, so a thickness of 0 is first raised to the
	 * default 20 (2.0). Both views then receive the same line type and rebuild their path
	 * properties.
	 */
	private View.OnClickListener icon_listener = new View.OnClickListener() {
		public void onClick(View v) { 
			if(curProgress == 0) {
				line_thickness_seekbar.setProgress((int)basicSeekBarProgress);
			}	
			switch (v.getId()) {   
			case R.id.line_type_icon_1:
				line_type_icon_1.setSelected(true);
				line_type_icon_2.setSelected(false);
				stampUserDrawView.setCurrenLinetType(StampUserDrawView.LINETYPE.LINE);
				magnifyView.setCurrenLinetType(StampUserDrawView.LINETYPE.LINE);
				stampUserDrawView.setPathProperties();
				magnifyView.setPathProperties();
				break;
			case R.id.line_type_icon_2: 
				line_type_icon_1.setSelected(false);
				line_type_icon_2.setSelected(true); 
				stampUserDrawView.setCurrenLinetType(StampUserDrawView.LINETYPE.DOT);
				magnifyView.setCurrenLinetType(StampUserDrawView.LINETYPE.DOT);
				stampUserDrawView.setPathProperties();
				magnifyView.setPathProperties();
				break; 
			}
		}
	};

	/**
	 * DOWN and MOVE move the picker to x and copy its pixel_cur colour to both views, with MOVE
	 * also switching to low quality. UP restores quality and applies the final colour. Returning
	 * true keeps the MOVE and UP events coming.
	 */
	private View.OnTouchListener spoid_default_listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {  
			float x = event.getX();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// As with the line icons, a first colour pick sets the default thickness so
				// drawing does not start at 0.
				if(curProgress == 0) {
					line_thickness_seekbar.setProgress((int)basicSeekBarProgress);
				}
				stampUserDrawView.isPaintColorChange = true;
				((TextSeekbarSpoidView) v).touch_move_picker(x);
				stampUserDrawView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur);
				magnifyView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur);
				break;
			case MotionEvent.ACTION_MOVE:
				stampUserDrawView.isLowQualityProcess = true;
				magnifyView.isLowQualityProcess = true; 
				stampUserDrawView.isPaintColorChange = true;
				((TextSeekbarSpoidView) v).touch_move_picker(x);
				stampUserDrawView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur);
				magnifyView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur); 
				break;
			case MotionEvent.ACTION_UP:
				stampUserDrawView.isLowQualityProcess = false;
				magnifyView.isLowQualityProcess = false;

				stampUserDrawView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur);
				magnifyView.setLineColor(((TextSeekbarSpoidView) v).pixel_cur);
				break;

			}
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener figure_item_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) { 
			 
			// The list position doubles as the stamp index passed to the drawing view and marked
			// as selected in the adapter.
			current_stamp = position;
			((HorizontialFigureListAdapter)parent.getAdapter()).setSelectedItem(position);
			stampUserDrawView.setCurrentStamp(current_stamp);
		}
	};

	// 화면 회전 후 뷰 재배치
	private final Handler refresh_handler = new Handler() {
		// Posted 300 ms after a tablet configuration change. It recomputes the shown size for the
		// new stamp_picture size, re-lays the drawing view and rebuilds the magnifier's scaled
		// copy. The magnifier reappears only if the drawing view reports it visible.
		public void handleMessage(Message msg) {
			stampUserDrawView.isOrientationChange = true;
			magnifyView.isOrientationChange = true;
			
			tc.setScaleShownSize(bitmapWidth, bitmapHeight,
					stamp_picture.getWidth(), stamp_picture.getHeight()); 
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(frm_layout.getWidth(), frm_layout.getHeight());
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			stampUserDrawView.setLayoutParams(param);
			stampUserDrawView.setVisibility(View.VISIBLE);
			
			magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap, tc.getShownWidth(), tc.getShownHeight(), true);
			
			magnifyView.copyBitmap(magnifyViewBitmap);
			
			magnifyViewBitmap.recycle();
			magnifyViewBitmap = null;
			
			if(stampUserDrawView.magnifyViewVisibility == StampUserDrawView.VISIBILITY.VISIBLE) {
				magnifyView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// Metrics of the default display give the density statics and the screen size used for the
		// magnifier.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		PhotoStampActivity.densityDPI = displayMetrics.densityDpi;
		PhotoStampActivity.density = displayMetrics.density;
		
		displayWidth = displayMetrics.widthPixels; 
		displayHeight = displayMetrics.heightPixels;
		
		if(displayWidth >= displayHeight) {
			displayShortLength = displayHeight;
		} else {
			displayShortLength = displayWidth; 
		}
		
		// Phones are locked to portrait. Tablets may rotate and are handled in
		// onConfigurationChanged.
		if(!Common.isTablet) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.stamp_photostamp_activity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		photostamp_layout = (RelativeLayout) findViewById(R.id.photostamp_layout);
		
		empty_view = (ImageView) findViewById(R.id.empty_view);
		empty_view.setOnTouchListener(none_listener);
		empty_view.setAlpha(0.7f);

		stamp_picture = (ImageView) findViewById(R.id.stamp_picture);
		line_thickness_value = (TextView)findViewById(R.id.line_thickness_value);

		frm_layout = (RelativeLayout)findViewById(R.id.main_frame);

		sub_figure_list = (HorizontialListView) findViewById(R.id.sub_figure_list);
		sub_figure_list.setAlign(HorizontialListView.LIST_ALIGN.CENTER_PARENT);
		sub_figure_list.setAdapter(new HorizontialFigureListAdapter(this));
		sub_figure_list.setOnItemClickListener(figure_item_listener);
		
		sub_color_layout = (LinearLayout) findViewById(R.id.sub_color_layout);
		// On tablets the colour panel gets side padding of a fraction of the screen width; see
		// getSubMenuPadding.
		if(Common.isTablet) {
			int paddingSide = getSubMenuPadding();
			int paddingTop = sub_color_layout.getPaddingTop();
			sub_color_layout.setPadding(paddingSide, paddingTop, paddingSide, 0);        	
        }

		stamp_button_cancel = (ImageView) findViewById(R.id.stamp_button_cancel);
		stamp_button_figure = (ImageView) findViewById(R.id.stamp_button_figure);
		stamp_button_color = (ImageView) findViewById(R.id.stamp_button_color);
		stamp_button_apply = (ImageView) findViewById(R.id.stamp_button_apply);
		
		// The shape list starts open, so its button starts selected. Line type 1 (LINE) is
		// likewise preselected below.
		stamp_button_figure.setSelected(true);
		
		stamp_button_cancel.setOnClickListener(cancel_listener);
		stamp_button_figure.setOnClickListener(figure_listener);
		stamp_button_color.setOnClickListener(color_listener);
		stamp_button_apply.setOnClickListener(apply_listener);

		sub_spoidView = (TextSeekbarSpoidView ) findViewById(R.id.sub_spoidView);
		sub_spoidView.setOnTouchListener(spoid_default_listener);
		
		line_thickness_seekbar = (SeekBar)findViewById(R.id.line_thickness_seekbar);
		line_thickness_seekbar.setOnSeekBarChangeListener(progress_Listener);
		line_thickness_seekbar.setThumbOffset(0);

		line_type_icon_1 = (ImageView) findViewById(R.id.line_type_icon_1);
		line_type_icon_2 = (ImageView) findViewById(R.id.line_type_icon_2);
		
		line_type_icon_1.setSelected(true);
		line_type_icon_2.setSelected(false);
		
		sub_color_layout.setOnTouchListener(none_listener);

		line_type_icon_1.setOnClickListener(icon_listener);
		line_type_icon_2.setOnClickListener(icon_listener);
	
		// getExtras must not be null here. The launching screen supplies the preview size used for
		// the placed stamp.
		shownW = getIntent().getExtras().getInt("PreviewW");
		shownH = getIntent().getExtras().getInt("PreviewH");
		
		// The gallery opens right away and the rest of the setup continues in onActivityResult.
		intent_function = new Intent_function(this);
		Intent intent_gallery = intent_function.load_gallery();
		startActivityForResult(intent_gallery, Constants.REQ_IMAGE_SELECT);	 

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled pick, returns to EditActivity
		// through intentFailAction.
		if (resultCode == RESULT_OK) {   
			if (requestCode == Constants.REQ_IMAGE_SELECT) {     
				if (data != null) {   
					pictureUri = data.getData();
					loadFromGallery(pictureUri);
				} 
				 
				// When data is null, no image is loaded but the tutorial decision is still made.
				isPhotoStampFirst = Common.pref.getBoolean("isStampFirst", true);
				if(isPhotoStampFirst){
					toggleTutorialLayout(true);
				} else {
					toggleTutorialLayout(false);
				}
			}
		} else {
			intentFailAction();
		}
	}

	private void loadFromGallery(Uri uri) {
		PictureInfo info;
		if (uri.toString().startsWith("file://")) {
			String path = uri.getPath(); 
			info = new PictureInfo("", "", 0, path, 0);
		} else {
			info = intent_function.setGalleryInfo(uri); 
		}

		 
		// Frees any earlier preview before decoding the new one.
		removeBitmap();
		bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);

		// 이미지를 불러오지 못하면 편집 화면으로 돌아감
		if(bitmap == null)
		{
			intentFailAction();
		}else{
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			// The views are built later by handler. If goBack runs first, it removes this message.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Same exit as goBack without the bitmap cleanup: it clears the static pictureUri, reopens
	 * EditActivity and detaches the context from intent_function.
	 */
	private void intentFailAction() {
		pictureUri = null;
		Intent intent_main = new Intent(getApplicationContext(), EditActivity.class);
		startActivity(intent_main);
		intent_function.setContext(null);
		EditActivity.shouldStitchScroll = false;
		
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Decodes bounds only, without pixels, and maps the longer side to a sample size: ≤1700 gives
	 * 1, <3000 gives 2, otherwise 4. For example 2500 gives 2 and 4000 gives 4. If decoding fails,
	 * outWidth and outHeight are -1, which also yields 1.
	 */
	public int getOriginalSize(String downPath) {
		int resampleSize = 1; 
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true; 
			opt.inSampleSize = 1;
			BitmapFactory.decodeFile(downPath, opt);
			int bm_width = opt.outWidth; 
			int bm_height = opt.outHeight; 
			float max_size = Math.max(bm_width, bm_height);
			if (max_size <= 1024) { 
			} else if (max_size <= 1700) { 
			} else if (max_size < 3000) {
				resampleSize = 2;
			} else {
				resampleSize = 4; 
			} 
		} catch (Exception e) {
			Log.e("test", "size 획득 실패");
		}
		return resampleSize;
	}
	
	/**
	 * Turning on waits for the next global layout of sub_figure_list so its top is measured. The
	 * listener removes itself first so it runs once. Turning off hides empty_view and removes the
	 * overlay if one was added.
	 */
	private void toggleTutorialLayout(final boolean isTurnOn) {
		if (isTurnOn) {
			empty_view.setVisibility(View.VISIBLE);

			ViewTreeObserver subVto = sub_figure_list.getViewTreeObserver();
			subVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(sub_figure_list, this);
					LayoutInflater mInflater = LayoutInflater.from(PhotoStampActivity.this);
					if (Common.isTablet) {
						tutorial_layout = mInflater.inflate(R.layout.stamp_photostamp_tutorial_tablet, null);
					} else {
						tutorial_layout = mInflater.inflate(R.layout.stamp_photostamp_tutorial, null);
					}

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					tutorial_layout.setLayoutParams(params);

					// Bottom padding keeps the tutorial above the shape list. For example, a
					// layout height of 1920 with the list top at 1600 gives 320 px.
					int bottomPadding = photostamp_layout.getHeight() - sub_figure_list.getTop();
					tutorial_layout.setPadding(0,0, 0, bottomPadding);

					tutorial_button = (ImageView) tutorial_layout.findViewById(R.id.tutorial_button);
					tutorial_button.setOnClickListener(help_listener);

					photostamp_layout.addView(tutorial_layout);
				}
			}); 
		} else {
			empty_view.setVisibility(View.INVISIBLE);
			if (tutorial_layout != null) {
				photostamp_layout.removeView(tutorial_layout);
			} 	
		}
	} 
	/**
	 * Static, so it outlives the instance. intentFailAction resets it to null.
	 */
	private static Uri pictureUri = null;

	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/* 스탬프 저장 */
	private void saveStampImage() {
		// Writes the merged bitmap to Constants.folderPath/Moldiv/.stamp, registers it with
		// MediaStore, and adds a photo-stamp item to DecoLayout.deco_list. The method returns
		// early if writing fails.
		String imgPath;
		String imgName;
		String filePath;
		String stampFolder = ".stamp";
		imgPath = new StringBuilder(String.valueOf(Constants.folderPath)).append("/Moldiv/").append(stampFolder).toString(); 
		// The millisecond timestamp makes each file name distinct per save.
		imgName = String.format("Stamp_%d.png", System.currentTimeMillis());
		filePath = new StringBuilder(String.valueOf(imgPath)).append("/").append(imgName).toString();
		File dir = new File(imgPath); 

		if (!dir.exists()) {
			dir.mkdirs();
		}

		try {   
			File file = new File(imgPath, imgName);
			OutputStream outputStream = new FileOutputStream(file); 
			boolean written = true;
			if (bitmap != null) {
				// The quality value has no effect for lossless PNG. A false return from compress
				// is turned into an IOException below.
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);  // 이미지 저장
			}
			outputStream.close();
			if (!written) {
				throw new IOException("compress");
			}
		} catch (FileNotFoundException e) {
			// A stamp that can't be written is neither registered nor placed.
			Log.e("test", "file not found");
			return;
		} catch (IOException e) {
			Log.e("test", "IO exception");
			return;
		}

		// The size is read back from disk after the stream is closed, so it reflects the full
		// written file.
		long size = new File(imgPath, imgName).length(); 
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues(); 
		values.put(MediaStore.MediaColumns.DATA, filePath);
		values.put(MediaStore.MediaColumns.TITLE, getString(R.string.and_app_name)); 
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, imgName);
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);

		int bmW = bitmap.getWidth(); 
		int bmH = bitmap.getHeight();
		 
		// The placed stamp's longer side is 40% of the preview's shorter side. For example, a
		// 1000x800 preview gives 320, so an 800x600 bitmap gets ratio 0.4, i.e. 320x240.
		float stamp_max_size = Math.min(shownW, shownH) * 0.4f;  

		float ratio = stamp_max_size /  Math.max(bmW, bmH);
		int scaledWidth = (int)(bmW * ratio);
		int scaledHeight = (int)(bmH * ratio); 

		StampInfo info = new StampInfo();
 		info.setStampInfo(null, null, true);
		// The drawable is loaded from the saved file rather than from bitmap, which the caller
		// recycles right after this method.
		Drawable stamp = new BitmapDrawable(getResources(), filePath); 
		
		StampControlView deco_item = new StampControlView(getApplicationContext(),DecoControlView.STAMP_ITEM,stamp,info);
		deco_item.stamp_path = filePath;
		deco_item.setPhotoStampFlag();
		// deco_list is static, so the new item is there when EditActivity opens.
		DecoLayout.deco_list.add(deco_item); 
	}
	
	/* 서브 메뉴 숨김/복원 */
	public void setSubMenuPosition(Boolean isTouchUp) {
		// false hides the visible sub-menus and remembers which ones. true restores only those, so
		// a menu the user had closed stays closed.
		if (!isTouchUp) { 
			if (sub_figure_list.isShown()) {
				sub_figure_list.setVisibility(View.INVISIBLE);
				isSubMenuFigureHide = true;
			} 
			if (sub_color_layout.isShown()) {
				sub_color_layout.setVisibility(View.INVISIBLE);
				isSubMenuColorHide = true;
			}
		} else {
			if (isSubMenuFigureHide) {
				sub_figure_list.setVisibility(View.VISIBLE);
				isSubMenuFigureHide = false;
			}
			if (isSubMenuColorHide) {
				sub_color_layout.setVisibility(View.VISIBLE);
				isSubMenuColorHide = false;
			}
		} 
	}
	
	private void removeBitmap() {
		// Each image view is cleared before its bitmap is recycled, so it never draws a recycled
		// bitmap. The null checks let this run repeatedly.
		if(bitmap != null) {
			stamp_picture.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
		
		if(magnifyViewBitmap != null) {
			magnifyView.setImageBitmap(null);
			magnifyViewBitmap.recycle();
			magnifyViewBitmap = null;
		}
	}
	
	/**
	 * stampUserDrawView and magnifyView are created only in handler. Going back before that has
	 * run cancels the pending handler message and skips both views.
	 */
	private void goBack() {
		// empty_view blocks further touches while teardown runs.
		empty_view.setVisibility(View.VISIBLE);
		handler.removeMessages(0);
		MemCache.memCache.recycleAll();
		if (stampUserDrawView != null) {
			stampUserDrawView.isViewSet = false;
			stampUserDrawView.removeBitmap();
		}
		if (magnifyView != null) {
			magnifyView.isViewSet = false;
			magnifyView.removeBitmap();
		}
		
		removeBitmap();
		
		// Detaches the adapter from the shape list before leaving.
		sub_figure_list.setAdapter(null);
		Intent intent_main = new Intent(getApplicationContext(), EditActivity.class);
		startActivity(intent_main);
		intent_function.setContext(null);
		EditActivity.shouldStitchScroll = false;

		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only tablets rotate, and only after handler has built the views. Before that,
		// stampUserDrawView and magnifyView are null.
		if(Common.isTablet && isViewSet) {
		
			int paddingSide = getSubMenuPadding();
			int paddingTop = sub_color_layout.getPaddingTop();
			sub_color_layout.setPadding(paddingSide, paddingTop, paddingSide, 0);
			sub_figure_list.reset();
			// The views stay hidden until refresh_handler re-lays them 300 ms later.
			stampUserDrawView.setVisibility(View.INVISIBLE);
			magnifyView.setVisibility(View.INVISIBLE);
			refresh_handler.sendEmptyMessageDelayed(0, 300);
		}
	}
	
	private int getSubMenuPadding() {
		// Landscape uses 30% of the width and portrait 20%. For example, 1280 px wide in landscape
		// gives 384 px per side.
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?(int)(getResources().getDisplayMetrics().widthPixels * 0.3f):(int)(getResources().getDisplayMetrics().widthPixels * 0.2f);
	}

}
