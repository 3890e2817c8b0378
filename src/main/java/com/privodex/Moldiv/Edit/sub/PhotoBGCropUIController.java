/*
 * Shows a full-screen overlay where the user pans, zooms and straightens a background photo inside
 * a frame of a given aspect ratio. When the user applies, it renders that region from the
 * full-size source into a white-backed bitmap, passes it to native code and hands a small
 * thumbnail to the delegate. The crop view is placed only after both the root layout and the
 * bottom menu have laid out, because its frame depends on the menu height. A transparent blocker
 * view is raised during seek-bar and crop-view touches, and a handler fades the angle label out
 * step by step.
 */
package com.privodex.Moldiv.Edit.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Image.JBImage;
import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.JNICanvas;
import com.privodex.Moldiv.Layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.Layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.ViewAlphaAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Size;

public class PhotoBGCropUIController {

	static public final int PreviewBGPhotoSize = 640;		// 미리보기 사진 크기
	/**
	 * Caps the longer side of the bitmap built in createResultBGPhoto.
	 */
	static final int MaximumBGPhotoSize = 2048;		// 저장될 사진 크기

	RelativeLayout photoBGCropUILayout = null;

	private SeekBar straightenSeekBar = null;
	private ImageView touchBlockerView = null;

	private PhotoBGCropImageView cropImageView = null;

	private TextView infoLabel = null;

	/**
	 * Zero until the bottom menu reports its layout; it is subtracted from the layout height for
	 * the crop frame, the blocker strip and the label position.
	 */
	float bottomMenuHeight = 0;

	// 델리게이트
	public interface PhotoBGCropDelegate {
		public void onButtonClicked(boolean isCancel, Bitmap resultBitmap);
	}
	private PhotoBGCropDelegate delegate = null;
	public void setDelegate(PhotoBGCropDelegate newDelegate) {
		this.delegate = newDelegate;
	}

	private ImageSet imageSet = null;				// 사진셋
	private float imageRatio = 1;					// 출력되는 이미지의 비율

	/**
	 * Because this is static, the count is shared by all instances; each of the two layout
	 * listeners adds one, and only the second call builds the view.
	 */
	private static int initCropImageViewCounter = 0;			// initCropImageView 반복해서 실행되는 것 방지를 위한 카운터

	/**
	 * Current label alpha in 0..255, lowered by 10 per handler message.
	 */
	private int remove_alpha = 255;
	/**
	 * Each message lowers alpha and re-posts itself at once, so 255 reaches 0 in 26 steps (5 is
	 * clamped to 0), and one more message hides the label. The chain stops once cleanUp has nulled
	 * infoLabel.
	 */
	private final Handler fadeout_text_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (null != infoLabel) {
				if (remove_alpha > 0) {
					remove_alpha -= 10;
					if (remove_alpha < 0) remove_alpha = 0;
					// Below Honeycomb, View.setAlpha is unavailable, so the fade is applied
					// through the white text colour's alpha instead.
					if (Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
						infoLabel.setTextColor(Color.argb(remove_alpha, 0xFF, 0xFF, 0xFF));
					} else {
						infoLabel.setAlpha(((float) remove_alpha) / 255f);
					}
					infoLabel.invalidate();
					fadeout_text_handler.sendEmptyMessage(0);
				} else {
					infoLabel.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * ratio is height over width, since frame height is computed as width times ratio.
	 */
	public PhotoBGCropUIController(Activity activity, ViewGroup parentView, float ratio, ImageSet imgSet) {
		imageRatio = ratio;			// 배경 이미지의 비율
		imageSet = imgSet;			// 이미지셋

		photoBGCropUILayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.edit_photo_bg_crop, null);
		// Consuming every touch keeps input from reaching views beneath the overlay.
		photoBGCropUILayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { return true; }
		});
		parentView.addView(photoBGCropUILayout);
		
		// Created now but added to the layout only in initCropImageView, once sizes are known.
		cropImageView = new PhotoBGCropImageView(activity.getApplicationContext());
		
		ViewTreeObserver baseVto = photoBGCropUILayout.getViewTreeObserver();
		baseVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing itself first makes this listener run once.
				OSVersionException.removeOnGlobalLayoutListener(photoBGCropUILayout, this);
				initCropImageView();
			}
		});

		// These lookups go through the activity, so they depend on the layout having been added to
		// parentView above.
		final ImageView cancelButton = (ImageView) activity.findViewById(R.id.photo_bg_crop_menu_cancel);
		final ImageView applyButton = (ImageView) activity.findViewById(R.id.photo_bg_crop_menu_apply);

		View.OnClickListener buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton) {
					if (delegate != null) delegate.onButtonClicked(true, null);
				} else {
					// Builds the full result synchronously on the click thread before calling the
					// delegate.
					Bitmap resultBit = createResultBGPhoto();

					if (delegate != null) delegate.onButtonClicked(false, resultBit);
				}
			}
		};

		cancelButton.setOnClickListener(buttonClickListener);
		applyButton.setOnClickListener(buttonClickListener);

		// 수평 조절바
		straightenSeekBar = (SeekBar) activity.findViewById(R.id.photo_bg_crop_straigten_slider);
		straightenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				fadeOutTextView(700);
				blockTouch(false, true);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				fadeInTextView();
				// Blocks the whole overlay while the slider is dragged.
				blockTouch(true, true);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress 48 to 52 snaps to 50, which is zero degrees. setProgress(50) re-enters
				// this method with 50, which is outside the snap range, so it recurses only once.
				if (47 < progress && progress < 53) {
					progress = 50;

					try {
						seekBar.setProgress(50);
					}
					catch (StackOverflowError e) {
						progress = 50;
					}
				}

				// Maps 0..100 to -45..45 degrees; for example, progress 75 gives 25 / 50 * 45 =
				// 22.5.
				float degree = progress - 50.0f;
				degree /= 50.0f;
				degree *= 45.0f;

				cropImageView.toCenter();
				cropImageView.setInnerDegree(degree);
				cropImageView.invalidate();

				// A second invalidate is issued only when fitToBoundary returns false.
				boolean ret = cropImageView.fitToBoundary(false);
				if (ret == false) cropImageView.invalidate();

				// One decimal place, for example "22.5°".
				setTextInfo( String.format("%.1f°", degree) );
			}
		});

		infoLabel = (TextView)activity.findViewById(R.id.photo_bg_straighten_text_info);
		final LinearLayout bottomMenuLayout = (LinearLayout) activity.findViewById(R.id.photo_bg_crop_bottom_menu);
		ViewTreeObserver vto = bottomMenuLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				OSVersionException.removeOnGlobalLayoutListener(bottomMenuLayout, this);
				// The height must be stored before initCropImageView, which subtracts it.
				bottomMenuHeight = bottomMenuLayout.getHeight();
				initCropImageView();
			}
		});

		// 터치 방지 레이어
		touchBlockerView = (ImageView) activity.findViewById(R.id.photo_bg_crop_touch_blocker);
		touchBlockerView.setBackgroundColor(Color.TRANSPARENT);
		touchBlockerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	// 크롭 이미지뷰 초기화
	private void initCropImageView() {
		// Runs its body only on every second call, after both the root layout and the bottom menu
		// have laid out.
		initCropImageViewCounter++;

		if (initCropImageViewCounter >= 2) {
			initCropImageViewCounter = 0;		// 클리어

			// Fits the ratio into the margin-trimmed area above the menu. For example, with
			// 1000x800 free and ratio 1.5, the height of 1500 exceeds 800, so the frame becomes
			// 533x800 and is centred horizontally.
			float width = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
			float height = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;

			int viewW = (int) width;
			int viewH = (int) (viewW * this.imageRatio);

			if (viewH > height) {
				viewH = (int) height;
				viewW = (int) (viewH / this.imageRatio);
			}

			float x = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (width - viewW) / 2;
			float y = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (height - viewH) / 2;

			cropImageView.setPosition(new RectF(x, y, x + viewW, y + viewH));
			
			cropImageView.setActionDelegate(actionDelegate);
			cropImageView.setImageSet(imageSet);		// 이미지 공급
			// Adding the view puts it on top, so the label and blocker are raised again afterwards
			// to stay above it.
			photoBGCropUILayout.addView(cropImageView);

			// 정보 뷰
			infoLabel.bringToFront();

			// 조작불가뷰
			touchBlockerView.bringToFront();
		}
	}

	// 크롭 이미지뷰 상태 저장
	public void saveCropImageViewStatus() {
		// Hides the view while its relative state is saved; restoreCropImageViewStatus recomputes
		// the frame and fades the view back in.
		cropImageView.setAlpha(0);
		cropImageView.saveRelativeOffsetAndZoom();
	}

	// 크롭 이미지뷰 상태 복원
	public void restoreCropImageViewStatus() {

		// Uses the same fitting rule as initCropImageView, because the layout size may have
		// changed since the state was saved.
		float width = photoBGCropUILayout.getWidth() - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;
		float height = photoBGCropUILayout.getHeight() - bottomMenuHeight - LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN * 2;

		int viewW = (int) width;
		int viewH = (int) (viewW * this.imageRatio);

		if (viewH > height) {
			viewH = (int) height;
			viewW = (int) (viewH / this.imageRatio);
		}

		float x = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (width - viewW) / 2;
		float y = LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN + (height - viewH) / 2;

		cropImageView.setPosition(new RectF(x, y, x + viewW, y + viewH));

		ViewTreeObserver vto = cropImageView.getViewTreeObserver();
		// Offset and zoom are restored only after the crop view lays out at its new frame.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				OSVersionException.removeOnGlobalLayoutListener(cropImageView, this);
				cropImageView.restoreRelativeOffsetAndZoom();

				// 연출 - 알파 1
				Animation alphaAnimation = new ViewAlphaAnimation(cropImageView, 1);
				cropImageView.startAnimation(alphaAnimation);

			}
		});
	}

	/* 조작을 막아주는 뷰 ON/OFF */
	public void blockTouch(boolean onOrOff, boolean layerAll) {

		// After cleanUp both fields are null, so calls become no-ops.
		if (null == touchBlockerView || null == photoBGCropUILayout) return;

		RelativeLayout.LayoutParams params = null;

		if (layerAll) {
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT
			);
			params.topMargin = 0;
		} else {
			// Covers only the bottom menu strip; for example, a 1920-high layout with a 200-high
			// menu gives a 200-high blocker at top margin 1720.
			float topMargin = photoBGCropUILayout.getHeight() - bottomMenuHeight;
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) bottomMenuHeight
			);
			params.topMargin = (int) topMargin;
		}
		touchBlockerView.setLayoutParams(params);
		touchBlockerView.setVisibility((onOrOff) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Disposes the image set and detaches all views. Only blockTouch checks for the nulled fields
	 * afterwards; the other methods expect them set.
	 */
	public void cleanUp() {
		this.delegate = null;
		imageSet.dispose();

		this.straightenSeekBar = null;
		this.touchBlockerView = null;

		photoBGCropUILayout.removeView(cropImageView);
		cropImageView = null;

		this.infoLabel = null;

		ViewGroup parent = (ViewGroup) photoBGCropUILayout.getParent();
		if (null != parent) parent.removeView(photoBGCropUILayout);

		this.photoBGCropUILayout = null;


	}

	/**
	 * Slides the overlay down by one parent height over 400 ms, then hides it. The completion runs
	 * before cleanUp, so it can still reach the layout.
	 */
	public void diappear(final Executor completion) {

		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, (float) 1
		);

		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				photoBGCropUILayout.setVisibility(View.GONE);
				if (null != completion) completion.execute();
				cleanUp();
			}
		});
		photoBGCropUILayout.startAnimation(animation);
	}

	/**
	 * Redraws the crop from the high-quality source at up to 2048 px, sets it on the native side
	 * and returns a thumbnail with its longer side at 640.
	 */
	private Bitmap createResultBGPhoto() {
		// 원본의 사진을 가져온다.

		Bitmap originBit = imageSet.getSourceImage(LayoutSaveImageCreator.SaveQuality.High);

		// The longer side becomes 2048; for example, ratio 1.5 first gives a height of 3072, which
		// is capped to 2048 with width 1365.
		int saveW = PhotoBGCropUIController.MaximumBGPhotoSize;
		int saveH = (int)(saveW * this.imageRatio);

		if (saveH > PhotoBGCropUIController.MaximumBGPhotoSize) {
			saveH = PhotoBGCropUIController.MaximumBGPhotoSize;
			saveW = (int)((float)saveH / this.imageRatio);
		}

		// 모든 처리에서, 일단 흰색 배경을 깔아서 처리한다.

		// 1. 그래픽 객체를 생성
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);

		// 2. 배율계산 ( 미리보기 -> 결과물 시의 배율 )
		float ratio = (float)saveW / (float)this.cropImageView.getWidth();

		// 3. 비율계산
		Size<Integer> orgPreviewSize = imageSet.getPreviewSize();
		// Preview-to-source scale is the ratio of shorter sides; for example, a 960-short preview
		// of a 3000-short source gives 0.32, and a view zoom of 2 yields 0.64. The offset below is
		// also scaled from view pixels to output pixels.
		float orgOriginalRatio = Math.min( originBit.getWidth(), originBit.getHeight() );
		float orgPreviewRatio = Math.min( orgPreviewSize.width, orgPreviewSize.height );
		float previewToOriginal = orgPreviewRatio / orgOriginalRatio;
		float imageZoom = previewToOriginal * this.cropImageView.getZoomScale();

		// 4. 전체 회전 (안쪽 + 바깥쪽)
		float outerDegree = this.cropImageView.getInnerDegree() + this.cropImageView.getOuterDegree();

		// 5. 오프셋 가져오기
		PointF origOffset = this.cropImageView.getOffset();
		Point offset = new Point( (int)(origOffset.x * ratio), (int)(origOffset.y * ratio) );

		// 5-1. 회전이 없을 때만 오프셋이 양수가 되지 않도록 보정
		if (0 == outerDegree) {
			// With no rotation, the clamps here and below make dest start at or before the origin
			// and reach at least the save size, so the photo spans the whole output.
			if (offset.x > 0) offset.x = 0;
			if (offset.y > 0) offset.y = 0;
		}

		// 6. 최종 사이즈 계산
		int endX = (int)Math.ceil(offset.x + originBit.getWidth() * imageZoom * ratio);
		int endY = (int)Math.ceil(offset.y + originBit.getHeight() * imageZoom * ratio);

		if (0 == outerDegree) {
			if (endX < saveW) endX = saveW;
			if (endY < saveH) endY = saveH;
		}

		Rect dest = new Rect(offset.x, offset.y, endX, endY);

		// 6-1. 회전 행렬 만들기
		Matrix rotateFlipMat = new Matrix();
		// Rotates by the combined inner and outer angle around the centre of dest.
		rotateFlipMat.postRotate(outerDegree, dest.centerX(), dest.centerY());

		// 7. 비트맵으로 만들기
		Bitmap resultBit = Bitmap.createBitmap(saveW, saveH, Bitmap.Config.ARGB_8888);

		// 8. 캔버스 준비
		Canvas canvas = new Canvas(resultBit);
		// The white fill shows wherever the rotated photo leaves the output uncovered.
		canvas.drawColor(Color.WHITE);

		// 9. 캔버스 상태 저장
		canvas.save();

		// 9-1. 사진 변형 설정
		canvas.concat(rotateFlipMat);

		// 10. 만들어 놓은 그림을 그린다.
		Rect src = new Rect(0, 0, originBit.getWidth(), originBit.getHeight());
		canvas.drawBitmap(originBit, src, dest, fillPaint);
		// The source bitmap is recycled right after drawing and must not be used later.
		originBit.recycle();

		// 11. 캔버스 상태 복원
		canvas.restore();

		// 12. 사진을 네이티브로 세팅한다.
		JNICanvas.nativeSetPhotoBGImage(resultBit);

		// 13. 미리보기용 썸네일을 만든다.
		float maxSize = 640f;
		// Scales the longer side to 640; for example, 2048x1536 gives percent 0.3125 and a 640x480
		// thumbnail.
		float max = Math.max(resultBit.getWidth(), resultBit.getHeight());
		float percent = maxSize / max;

		Bitmap smallBit = JBImage.resize(resultBit, new Size<Integer>(
				(int)((float)resultBit.getWidth()*percent),
				(int)((float)resultBit.getHeight()*percent)));
		// The full-size bitmap is recycled after the native call and the resize, so only the
		// thumbnail survives.
		resultBit.recycle();

		return smallBit;
	}

	/**
	 * While the crop view is being touched, only the bottom menu strip is blocked.
	 */
	private PhotoBGCropImageView.CropImageViewActionDelegate actionDelegate = new PhotoBGCropImageView.CropImageViewActionDelegate() {

		@Override
		public void onBeginTouch(PhotoBGCropImageView view, MotionEvent ev) {
			blockTouch(true, false);
		}

		@Override
		public void onTouchEnd(PhotoBGCropImageView view, MotionEvent ev, PointF start, PointF end) {
			blockTouch(false, false);
		}
	};

	public void setTextInfo(String msg) {
		// Places the label's top edge halfway down the area above the bottom menu.
		float y = (photoBGCropUILayout.getHeight() - bottomMenuHeight) / 2.0f;

		// Y 좌표 그리고 텍스트 설정
		infoLabel.setY(y);
		infoLabel.setText(msg + " ");
	}

	public void fadeInTextView() {
		// Cancels any pending fade so the label stays fully visible.
		if (fadeout_text_handler.hasMessages(0)) {
			fadeout_text_handler.removeMessages(0);
		}
		remove_alpha = 255;
		if (Common.API_VERSION < Build.VERSION_CODES.HONEYCOMB) {
			infoLabel.setTextColor(Color.argb(remove_alpha, 0xFF, 0xFF, 0xFF));
		} else {
			infoLabel.setAlpha(1f);
		}
		infoLabel.invalidate();
		infoLabel.setVisibility(View.VISIBLE);
	}

	public void fadeOutTextView(int delay) {
		if (fadeout_text_handler.hasMessages(0)) {
			fadeout_text_handler.removeMessages(0);
		}
		// Restarts the fade after the delay, starting from the current alpha rather than from 255.
		fadeout_text_handler.sendEmptyMessageDelayed(0, delay);
	}
}
