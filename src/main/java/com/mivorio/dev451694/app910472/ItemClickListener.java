package com.mivorio.dev451694.app910472;

/**
 * Told which grid position was tapped.
 */
public interface ItemClickListener {
	void onPhotoClick(int index);
}
