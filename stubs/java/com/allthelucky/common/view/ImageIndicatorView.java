// Stand-in for the allthelucky ImageIndicatorView: a RelativeLayout showing a list of image URLs
// as the pages of a ViewPager (each loaded with Glide), with a row of dots at the bottom that
// marks the page shown. Views are built in code.
package com.allthelucky.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageIndicatorView extends RelativeLayout {
	private final ViewPager pager;
	private final LinearLayout dots;
	private final List<String> urls = new ArrayList<String>();
	/** Counts clearView() calls, so an AutoPlayManager made for an earlier show() stops. */
	int generation;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public void clearView() {
		generation++;
		pager.setAdapter(null);
		dots.removeAllViews();
		urls.clear();
	}

	public void setupLayoutByDrawableList(List<String> urls) {
		this.urls.clear();
		this.urls.addAll(urls);
	}

	public void show() {
		final List<String> shown = new ArrayList<String>(urls);
		dots.removeAllViews();
		for (int i = 0; i < shown.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(4), 0, dp(4), 0);
			dots.addView(new View(getContext()), lp);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				container.addView(iv);
				Glide.with(container.getContext()).load(shown.get(position)).into(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		markDot(0);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? 0xFFFFFFFF : 0x80000000);
			dots.getChildAt(i).setBackground(d);
		}
	}

	/** Moves to the next page, back to the first after the last. False when it cannot. */
	boolean next(int generation) {
		int n = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (generation != this.generation || getWindowToken() == null || n < 2) {
			return false;
		}
		pager.setCurrentItem((pager.getCurrentItem() + 1) % n, true);
		return true;
	}
}
