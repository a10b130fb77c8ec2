package com.mivorio.dev451694.app910472;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that detaches its adapter when it is detached from the window.
 * <p/>
 * Usage:
 * Use it in place of a RecyclerView in a layout and the adapter is cleared
 * without having to call swapAdapter() yourself.
 */
public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with true drops the adapter and recycles its views whenever the view leaves
        // the window, so the detached view stops holding the adapter.
        swapAdapter(null, true);
    }
}
