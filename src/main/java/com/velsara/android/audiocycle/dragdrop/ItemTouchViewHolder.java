package com.velsara.android.audiocycle.dragdrop;

public interface ItemTouchViewHolder {

	/**
	 * Called when the touch callback registers this item being moved or
	 * swiped.
	 */
	void onItemSelected();


	/**
	 * Called when the touch callback has completed the move or swipe.
	 */
	void onItemClear();
}
