/*
 * Fills a ViewPager with one page per image URL and a row of dot indicators in vg. It pairs each
 * page by index with a link taken from the comma-separated uri string. Calling setimage again
 * replaces the dots and pages.
 */
package com.renlevo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlevo.tang.db.AsyncBitmapLoader;
import com.renlevo.tang.set.source.ViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/** The in-call ad pager: one page per picture, a dot per page, a tap opens the page's link. */
public class Setguanggao {
	private Context context;
	private ViewPager vp;
	private ViewGroup vg;
	private ImageView[] tips;

	public Setguanggao(Context context, ViewPager vp, ViewGroup vg) {
		this.context = context;
		this.vp = vp;
		this.vg = vg;
	}

	public void setimage(String uri, String[] url) {
		// Links are matched to images by index. With uri "a,nullValue" and two images, page 0
		// opens "a" and page 1 does nothing; pages beyond the last link are also not clickable.
		final String[] links = uri.split(",");
		List<View> pages = new ArrayList<View>();
		AsyncBitmapLoader loader = new AsyncBitmapLoader();
		// Clears dots from an earlier call before tips is rebuilt for the new images.
		vg.removeAllViews();
		tips = new ImageView[url.length];
		for (int i = 0; i < url.length; i++) {
			View page = LayoutInflater.from(context).inflate(R.layout.viewpagerimage, null);
			final int index = i;
			// A cached image is set at once; otherwise it arrives later on the main thread. A null
			// bitmap leaves the page's layout image in place.
			loader.loadBitmap(uri, context, (ImageView) page.findViewById(R.id.imageview), url[i],
					new AsyncBitmapLoader.ImageCallBack() {
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}
					});
			page.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (index < links.length && !links[index].contains("nullValue")) {
						context.startActivity(new Intent(context, WebViewofguanggao.class).putExtra("url", links[index]));
					}
				}
			});
			pages.add(page);
			tips[i] = new ImageView(context);
			// Each dot is 10 by 10 pixels.
			tips[i].setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			vg.addView(tips[i]);
		}
		vp.setAdapter(new ViewPageAdapter(pages));
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int index) {
				select(index);
			}
		});
		// The pager starts on page 0 and the listener fires only on page changes, so the first dot
		// is marked here.
		select(0);
	}

	private void select(int index) {
		for (int i = 0; i < tips.length; i++) {
			tips[i].setBackgroundResource(i == index ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}
}
