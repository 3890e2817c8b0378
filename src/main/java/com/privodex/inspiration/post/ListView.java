/*
 * Extends the platform ListView with a transparent selector and transparent dividers, plus two
 * spacer rows: a header and a footer whose heights are the top and bottom padding passed in.
 * Content can then start below, and end above, views laid over the list. The footer spacer also
 * holds an optional loading spinner, and its height can be changed later.
 */
package com.privodex.inspiration.post;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.inspiration.ProgressView;

public class ListView extends android.widget.ListView {

	public RelativeLayout headerView;
	public RelativeLayout footerView;
	
	public ProgressBar lastProgressView;
	
	private int paddingTop;
	private int paddingBottom;

	public ListView(Context context, int pt, int pb) {
		this(context, null, android.R.attr.listViewStyle, pt, pb);
	}

	public ListView(Context context) {
		this(context, null);
	}

	public ListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0, 0);
	}

	/**
	 * Every shorter constructor ends here. Without padding, both spacers are 0 px tall. The
	 * spacers are added here, before any adapter can be set.
	 */
	public ListView(Context context, AttributeSet attrs, int defStyle, int paddingTop, int paddingBottom) {
		super(context, attrs, defStyle);

		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;

		// Remove Default ListView drawable
		this.setSelector(new PaintDrawable(0));
		// PaintDrawable(0) is fully transparent, so a divider height of 1 leaves a 1 px clear gap
		// between rows.
		this.setDivider(new PaintDrawable(0));
		this.setDividerHeight(1);

		headerView = new RelativeLayout(context);
		android.widget.AbsListView.LayoutParams hlParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.paddingTop);
		headerView.setLayoutParams(hlParams);
		addHeaderView(headerView);

		footerView = new RelativeLayout(context);
		android.widget.AbsListView.LayoutParams flParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.paddingBottom);
		footerView.setLayoutParams(flParams);
		addFooterView(footerView);
		
		lastProgressView = new ProgressView(context);
	}
	
	public void showLastProgress() {
		
		// The parent check makes repeated calls add the spinner only once, pinned to the top of
		// the footer spacer.
		if (lastProgressView.getParent() == null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lastProgressView.setLayoutParams(lp);
			footerView.addView(lastProgressView);
		}
	}

	public void hideLastProgress() {
		footerView.removeView(lastProgressView);
	}

	public void setFooterViewHeight(int height) {
		
		// The footer is detached, given the new height and re-added. It then comes after any
		// footers added since the constructor.
		removeFooterView(footerView);
		
		android.widget.AbsListView.LayoutParams flParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
		footerView.setLayoutParams(flParams);
		addFooterView(footerView);
	}

}
