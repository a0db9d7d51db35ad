/*
 * Holds an IndexBannerView flipper with a layer of page dots on top. render builds a new flipper,
 * hides this frame when the flipper has no children, and otherwise adds the flipper and then a dot
 * layer with one dot per page. The flipper calls refreshPoint after each page change to move the
 * highlight. The two static touch fields are written by the flipper's touch listener and shared
 * across all instances.
 */
package com.daltedex.smartdialer.touchlife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordabex.matrix_sleep.R;

public class IndexBannerFrame extends FrameLayout {
	
	/**
	 * These are static, so one touch state and one down-x value are shared by every banner in the
	 * process.
	 */
	static public boolean BANNER_ON_TOUCH = false;
	static public float BANNER_DOWN_X = 0;
	
	public static final int MIN_SCROLL_HEIGHT = 15;
	private static final String TAG = "ycs BannerFrame";

	public IndexBannerFrame(Context context) {
		super(context);
		render(context);
	}
	
	public IndexBannerFrame(Context context, AttributeSet attrs){
		super(context,attrs);
		render(context);
	}
	
	public void render(Context ctx){
		removeAllViews();
		
		IndexBannerView view = new IndexBannerView(ctx);
		view.setId(R.id.wallet_sections_banner_view_flipper);
		view.setParent(this);
		view.render(ctx);
		// The flipper adds a page only when its image loaded, so this count equals the number of
		// visible banners.
		int count = view.getChildCount();
		if (count == 0) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(view, lp);

		
		RelativeLayout pointView = getPointView(ctx,count);
		pointView.setId(R.id.tl_index_banner_point);
		FrameLayout.LayoutParams pointLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(pointView, pointLp);
	}
	
	/**
	 * Each dot is a 6 dp square anchored to the bottom-right corner. The dp offsets passed in are
	 * turned into pixels with the display density.
	 */
	private ImageView getBannerPointTextView(Context ctx, int right, int bottom, boolean isCur) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		ImageView iv = new ImageView(ctx);

		int size = (int) (6 * scale);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.setMargins(0, 0, (int) (right * scale), (int) (bottom * scale));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		iv.setLayoutParams(lp);

		if (isCur) {
			iv.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tl_index_banner_point_cur));
		} else {
			iv.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tl_index_banner_point_bac));
		}

		return iv;
	}
	
	public RelativeLayout getPointView(Context ctx ,int count){
		RelativeLayout point = new RelativeLayout(ctx);
		
		// Dots are added from the farthest-left position first, so child k is the k-th dot from
		// the left. For 3 dots the right margins are 34, 22 and 10 dp, and child 0, the leftmost,
		// starts highlighted.
		for (int i=count-1; i>=0; i--) {
			
			if (i == count-1) {
				point.addView(getBannerPointTextView(ctx, 10+12*i, 5, true));
			} else {
				point.addView(getBannerPointTextView(ctx, 10+12*i, 5, false));
			}
		}
		
		return point;
	}
	
	/**
	 * Highlights the dot whose child index equals the displayed page index and resets every other
	 * dot. Indexes with no child are skipped.
	 */
	public void refreshPoint(int index, int count) {
		for (int i=0; i<count; i++) {
			RelativeLayout point = (RelativeLayout) findViewById(R.id.tl_index_banner_point);
			View view = point.getChildAt(i);
			if (view == null) {
				continue;
			}
			
			if (i == index) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tl_index_banner_point_cur));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tl_index_banner_point_bac));
			}
		}
	}
}
