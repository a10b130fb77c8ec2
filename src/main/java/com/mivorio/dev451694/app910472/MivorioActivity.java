package com.mivorio.dev451694.app910472;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the subclass's content view, its toolbar and the Up arrow, which
 * leads to the first class of getParentClassNamesArray() that exists.
 */
public abstract class MivorioActivity extends AppCompatActivity {

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	/**
	 * The theme overrides applied on detail screens; subclasses may swap it for a variant.
	 */
	protected int getDetailOverridesResId() {
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	/**
	 * Called when ads may be loaded again after the screen was first shown.
	 */
	public void onDelayedAdLoad() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(int titleResId) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(titleResId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> parent = item.getItemId() == android.R.id.home ? findParentClass() : null;
		if (parent == null) {
			return super.onOptionsItemSelected(item);
		}
		Intent up = new Intent(this, parent);
		up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Navigator.start(this, up);
		finish();
		return true;
	}

	private Class<?> findParentClass() {
		for (String name : getParentClassNamesArray()) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException ignored) {
			}
		}
		return null;
	}

	/**
	 * Tells whether a screen's Up arrow leads anywhere: one of its parent classes must exist.
	 */
	public static class NavigationChecker {
		public boolean isReachable(Activity activity, String style) {
			return activity instanceof MivorioActivity && ((MivorioActivity) activity).findParentClass() != null;
		}
	}
}
