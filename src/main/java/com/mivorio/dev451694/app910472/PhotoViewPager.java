package com.mivorio.dev451694.app910472;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo screens' pager, usable in a layout.
 */
public class PhotoViewPager extends ViewPager {
	/**
	 * The page view being acted on; the screens clear it when another page is selected.
	 */
	public View currentTarget;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
