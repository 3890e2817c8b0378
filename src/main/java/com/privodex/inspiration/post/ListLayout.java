/*
 * Builds a full-screen dark overlay that centres a custom list between a title bar at the top and
 * a close-arrow bar at the bottom, with tiled shadow strips that fade the list where it passes
 * under both bars. The constructor sizes everything from the shorter screen side and a bar height
 * given in millimetres, with separate values for tablets and phones, and writes the list cell size
 * into static InfoView fields. Clicks on the tag button, the close arrow and list rows, and
 * reaching the end of the list, are forwarded to four empty protected hooks for a subclass to
 * override. showProgress and hideProgress attach and detach one shared centred spinner.
 */
package com.privodex.inspiration.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.inspiration.Common;
import com.privodex.inspiration.ProgressView;
import com.privodex.inspiration.Util;

import java.lang.reflect.Method;

/**
 * Child order sets the drawing order, because a RelativeLayout draws later children on top: the
 * under-list frame is at the back, then the list, then the shadows, then the bars and the close
 * arrow.
 */
public class ListLayout extends RelativeLayout {

    /**
     * Empty frame as wide as the list column and added first, so anything a caller puts in it is
     * drawn behind the list.
     */
    public FrameLayout underListFrameLayout;
    public RelativeLayout listLayout;
    public ListView listView;
    /**
     * Bars drawn over the list ends; the title and the tag button go into
     * headerLayout.insideLayout.
     */
    public InsideRelativeLayout headerLayout;
    public InsideRelativeLayout footerLayout;

    /**
     * Created once in the constructor and reused by every showProgress call.
     */
    private ProgressBar progressView;

    public ListLayout(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
	public ListLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // 배경색
        setBackgroundColor(0xff050505);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 윈도우 매니저
        final WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point displayRealSize = new Point();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Util.getDisplayRealSize(display, displayRealSize);

        int safeWidth = 0;
        int headerHeight = 0;
        int footerHeight = 0;
        int headerShadowHeight = 0;
        int footerShadowHeight = 0;
        int headerTextHeight = 0;

        // The shorter side is used so the column width does not change with orientation: 1080x1920
        // and 1920x1080 both give 1080.
        if (displayRealSize.x < displayRealSize.y) {
            safeWidth = displayRealSize.x;
        } else {
            safeWidth = displayRealSize.y;
        }

        // Tablets get two thirds of that side and phones seven eighths, so 1200 gives 800 on a
        // tablet and 1080 gives 945 on a phone. Bar heights are physical millimetres converted
        // with the display metrics, so a bar keeps the same real size at any density.
        if (Common.isTablet) {
            // 2/3 비율 너비
            safeWidth = (int) ((safeWidth / 3.0) * 2);
            // 리스트 뷰 패딩
            headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 13.0f, dm);
            footerHeight = (int) (headerHeight * 1.25);
            // 그림자 영역
            headerShadowHeight = (int) (headerHeight * 2.0);
            // Each shadow strip is twice the height of its bar, so it reaches one bar height past
            // the bar into the list.
            footerShadowHeight = (int) (footerHeight * 2.0);
            // 텍스트 높이
            headerTextHeight = headerHeight / 3;
        } else {
            safeWidth = (int) ((safeWidth / 8.0) * 7);
            // 리스트 뷰 패딩
            headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9.0f, dm);
            footerHeight = (int) (headerHeight * 1.5);
            // 그림자 영역
            headerShadowHeight = (int) (headerHeight * 2.0);
            footerShadowHeight = (int) (footerHeight * 2.0);
            // 텍스트 높이
            headerTextHeight = (int) (headerHeight / 2.6);
        }

        progressView = new ProgressView(getContext());
        
        // 리스트 아래 프레임
        underListFrameLayout = new FrameLayout(getContext());
        
        // 리스트뷰용 레이아웃
        listLayout = new RelativeLayout(getContext());
        // 리스트뷰
        listView = new ListView(getContext(), headerHeight, footerHeight);
        
        // 리스트뷰 크기 변수 설정
        InfoView.innerLayoutWidth = safeWidth;
        InfoView.innerLayoutHeight = (int) (safeWidth * 1.05);
        
        // 리스트 아래 프레임
        RelativeLayout.LayoutParams underListFramelParams = new RelativeLayout.LayoutParams(safeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        underListFramelParams.addRule(CENTER_VERTICAL);
        underListFramelParams.addRule(CENTER_HORIZONTAL);
        underListFrameLayout.setLayoutParams(underListFramelParams);
        addView(underListFrameLayout);
        
        // 리스트뷰
        RelativeLayout.LayoutParams listViewlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listViewlParams.addRule(CENTER_VERTICAL);
        listViewlParams.addRule(CENTER_HORIZONTAL);
        listView.setLayoutParams(listViewlParams);
        listLayout.addView(listView);
        // 리스트뷰용 레이아웃
        RelativeLayout.LayoutParams listlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listlParams.addRule(CENTER_VERTICAL);
        listlParams.addRule(CENTER_HORIZONTAL);
        listLayout.setLayoutParams(listlParams);
        addView(listLayout);

        // 리스트뷰 그림자 오버랩 뷰
        View headerShadowView = new View(getContext());
        View footerShadowView = new View(getContext());
        
        // 리스트뷰 헤더 그림자
        RelativeLayout.LayoutParams headerShadowlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerShadowHeight);
        headerShadowlParams.addRule(ALIGN_PARENT_TOP);
        headerShadowlParams.addRule(CENTER_HORIZONTAL);
        headerShadowView.setLayoutParams(headerShadowlParams);
        addView(headerShadowView);
        // 리스트뷰 푸터 그림자
        RelativeLayout.LayoutParams footerShadowlParams = new RelativeLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT, footerShadowHeight);
        footerShadowlParams.addRule(ALIGN_PARENT_BOTTOM);
        footerShadowlParams.addRule(CENTER_HORIZONTAL);
        footerShadowView.setLayoutParams(footerShadowlParams);
        addView(footerShadowView);

        try {
            // The setter is looked up by name at runtime: setBackground when the SDK level is
            // above JELLY_BEAN, setBackgroundDrawable otherwise. Both views share one try block,
            // so a failure on the header also skips the footer. Any failure leaves the shadows in
            // place with no background.
            Method setBackgroundMethod = headerShadowView.getClass().getMethod((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) ?  "setBackground" : "setBackgroundDrawable", Drawable.class);
            setBackgroundMethod.invoke(headerShadowView,  Util.getTileDrawable(getContext(), Common.topShadowDrawable, true, false, 0, headerShadowHeight));

            setBackgroundMethod = footerShadowView.getClass().getMethod((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) ?  "setBackground" : "setBackgroundDrawable", Drawable.class);
            setBackgroundMethod.invoke(footerShadowView, Util.getTileDrawable(getContext(), Common.bottomShadowDrawable, true, false, 0, footerShadowHeight));
        } catch (Exception e) {
            // 'setBackground' method is not exists.
        }

        // 리스트뷰 Header 레이아웃
        headerLayout = new InsideRelativeLayout(getContext(), safeWidth);
        // 리스트뷰 Footer 레이아웃
        footerLayout = new InsideRelativeLayout(getContext(), safeWidth);
        
        // 리스트뷰 헤더
        RelativeLayout.LayoutParams headerlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerlParams.addRule(ALIGN_PARENT_TOP);
        headerlParams.addRule(CENTER_HORIZONTAL);
        headerLayout.setLayoutParams(headerlParams);
        addView(headerLayout);
        
        // 리스트뷰 푸터
        RelativeLayout.LayoutParams footerlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        footerlParams.addRule(ALIGN_PARENT_BOTTOM);
        footerlParams.addRule(CENTER_HORIZONTAL);
        footerLayout.setLayoutParams(footerlParams);
        addView(footerLayout);

        // 리스트뷰 헤더 제목 뷰
        TextView headerTextView = new TextView(getContext());
        headerTextView.setText(Common.inspirationTitle);
        headerTextView.setTextColor(Color.WHITE);
        headerTextView.setTypeface(null, Typeface.BOLD);
        // The text size is set in raw pixels so that it scales with the millimetre-based bar, not
        // with the user's font setting.
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextHeight);
        // 리스트뷰 헤더 제목
        RelativeLayout.LayoutParams headerTextViewlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTextViewlParams.addRule(CENTER_VERTICAL);
        headerTextViewlParams.addRule(ALIGN_PARENT_LEFT);
        headerTextView.setLayoutParams(headerTextViewlParams);
        headerLayout.insideLayout.addView(headerTextView);


        // 태그 버튼 뷰
        int headerTagPaddingVert = (int) (headerTextHeight * 0.25);
        int headerTagPaddingHor = headerTextHeight;

        TextView headerTagButton = new TextView(getContext());
        headerTagButton.setPadding(headerTagPaddingHor, headerTagPaddingVert, headerTagPaddingHor, headerTagPaddingVert);
        headerTagButton.setText("#" + Common.instagramTagName);
        headerTagButton.setTextColor(0xaaffffff);
        headerTagButton.setTypeface(null, Typeface.BOLD);
        headerTagButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (headerTextHeight * 0.6));
        // Translucent dark fill with a 2 px translucent white outline. If the reflective setter
        // below fails, the button keeps working with no background.
        GradientDrawable headerTagButtonDrawable = new GradientDrawable();
        headerTagButtonDrawable.setColor(0x55000000);
        headerTagButtonDrawable.setStroke(2, 0x44ffffff);
        try {
            Method setBackgroundMethod = headerTagButton.getClass().getMethod((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) ?  "setBackground" : "setBackgroundDrawable", Drawable.class);
            setBackgroundMethod.invoke(headerTagButton, headerTagButtonDrawable);
        } catch (Exception e) {
            // 'setBackground' method is not exists.
        }
        RelativeLayout.LayoutParams headerTagButtonlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerTagButtonlParams.addRule(CENTER_VERTICAL);
        headerTagButtonlParams.addRule(ALIGN_PARENT_RIGHT);
        headerTagButton.setLayoutParams(headerTagButtonlParams);
        headerLayout.insideLayout.addView(headerTagButton);

        // 리스트뷰 푸터 뷰
        ImageView footerCloseButton = new ImageView(getContext());
        // This deprecated getDrawable(int) overload is why the constructor suppresses deprecation
        // warnings.
        Drawable footerCloseButtonImage = getResources().getDrawable(Common.closeArrowDrawable);
        footerCloseButton.setImageDrawable(footerCloseButtonImage);
        // 리스트뷰 푸터
        RelativeLayout.LayoutParams footerCloseButtonlParams = new RelativeLayout.LayoutParams(
                safeWidth, footerCloseButtonImage.getIntrinsicHeight());
        footerCloseButtonlParams.addRule(ALIGN_PARENT_BOTTOM);
        footerCloseButtonlParams.addRule(CENTER_HORIZONTAL);
        footerCloseButton.setLayoutParams(footerCloseButtonlParams);
        addView(footerCloseButton);

        // 버튼 틀릭 리스너 설정
        addHeaderTagButtonClickListener(headerTagButton);
        addFooterCloseButtonClickListener(footerCloseButton);
        
        // 리스너 추가
        addListViewListeners(listView);
    }


    private void addHeaderTagButtonClickListener(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagButtonClick(v);
            }
        });
    }

    private void addFooterCloseButtonClickListener(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClick(v);
            }
        });
    }

    private void addListViewListeners(ListView listView){
        // position counts the header spacer row, so the first data row arrives as 1, and taps on a
        // spacer can arrive here too.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListViewItemClick(parent, view, position, id);
            }
        });

        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The hook fires when the last row, counting the footer spacer, is visible and the
                // list is longer than the screen. For example, 12 rows with 5 as the first visible
                // and 7 visible gives 5 + 7 + 1 > 12. It runs on every scroll callback while this
                // holds, so onListViewLast can be called many times in a row.
                if (totalItemCount > visibleItemCount && ((firstVisibleItem + visibleItemCount) + 1) > totalItemCount) {
                    onListViewLast();
                }
            }
        });
    }

    protected void onTagButtonClick(View view) {
        //To be override.
    }

    protected void onCloseButtonClick(View view) {
        //To be override.
    }

    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        //To be override.
    }

    /**
     * Overrides typically load more rows. Because of the repeated calls, an override needs its own
     * guard against starting the same load twice.
     */
    protected void onListViewLast() {
        //To be override.
    }

    /**
     * Must not be called twice without hideProgress in between, because a view that already has a
     * parent cannot be added again.
     */
    public void showProgress() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(progressView, lp);
    }

    /**
     * Detaches the shared spinner so that a later showProgress can add it again.
     */
    public void hideProgress() {
        removeView(progressView);
    }

}
