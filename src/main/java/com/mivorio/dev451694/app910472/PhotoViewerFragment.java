/*
 * One photo page with its title and caption. newInstance stores the path, title and caption in the
 * arguments bundle, which survives recreation. The caption flag and the cache are plain fields, so
 * onCreate restores the flag from saved state and fetches the shared cache again when the field is
 * null. onCreateView fills in the texts, applies the caption state and shows the photo, either
 * from the cache right away or later through ImageLoadCallback. setCaptionsVisible records the
 * flag even when no view exists, and that flag is applied at the next onCreateView.
 */
package com.mivorio.dev451694.app910472;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, with its title and caption below it. A long press on
 * the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String PATH = "path", TITLE = "title", CAPTION = "caption", CAPTIONS_VISIBLE = "captionsVisible";
	private ImageCache imageCache;
	private boolean captionsVisible;
	private View captions;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(PATH, assetPath);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		fragment.setArguments(args);
		// These two fields are not in the bundle, so a page rebuilt by the system loses them and
		// onCreate has to restore them.
		fragment.captionsVisible = captionsVisible;
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A missing key reads as false, so a restored page hides its captions unless the saved
			// flag says otherwise.
			captionsVisible = savedInstanceState.getBoolean(CAPTIONS_VISIBLE);
		}
		if (imageCache == null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(getArguments().getString(CAPTION));
		captions = view.findViewById(R.id.captions);
		// Applied without animation, so a page that is being built never fades in.
		setCaptionsVisible(captionsVisible, false);

		ImageView photo = view.findViewById(R.id.photo);
		registerForContextMenu(photo);
		String assetPath = getArguments().getString(PATH);
		// The tag records which path the view is waiting for. ImageLoadCallback only sets the
		// image while the tag still matches, then clears it.
		photo.setTag(assetPath);
		BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
		if (drawable != null) {
			// On a cache hit no load is started, and clearing the tag makes any earlier pending
			// callback for this view ignore its result.
			photo.setImageDrawable(drawable);
			photo.setTag(null);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view, so setCaptionsVisible only records the flag until the next
		// onCreateView.
		captions = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
	}

	/**
	 * Shows or hides the title and caption, fading them when asked to animate.
	 */
	public void setCaptionsVisible(boolean visible, boolean animate) {
		captionsVisible = visible;
		// Without a view the flag is only stored, and onCreateView applies it.
		if (captions == null) {
			return;
		}
		if (animate) {
			// Fades from 0 to 1 when showing and from 1 to 0 when hiding, for the platform's short
			// animation time.
			AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captions.startAnimation(fade);
		}
		// Set right after the fade starts. GONE also frees the captions' space in the layout.
		captions.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
