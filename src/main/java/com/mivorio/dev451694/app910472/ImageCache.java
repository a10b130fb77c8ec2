package com.mivorio.dev451694.app910472;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one cache of decoded photos, keyed by asset path. Photos not yet cached are loaded
 * through Glide, so that GlideConfiguration applies.
 */
public final class ImageCache {
	private static ImageCache instance;
	private final Context context;
	private final Map<String, BitmapDrawable> drawables = new HashMap<>();

	private ImageCache(Context context) {
		this.context = context;
	}

	public static synchronized ImageCache getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new ImageCache(appContext);
		}
		return instance;
	}

	/**
	 * Returns the cached drawable for the asset at once; otherwise returns null, loads it and
	 * hands it to the callback.
	 */
	public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
		BitmapDrawable cached = drawables.get(assetPath);
		if (cached != null) {
			return cached;
		}
		Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				drawables.put(assetPath, drawable);
				callback.onImageLoaded(drawable);
			}
		});
		return null;
	}
}
