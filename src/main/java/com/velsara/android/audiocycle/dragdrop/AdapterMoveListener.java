package com.velsara.android.audiocycle.dragdrop;

public interface AdapterMoveListener {
	/**
	 * Called when an item is dragged onto the position of another item.
	 *
	 * @param firstPosition  Position of the dragged item.
	 * @param secondPosition Position of the target item.
	 */
	boolean onItemMove(int firstPosition, int secondPosition);

	/**
	 * Called when the item at position is swiped away.
	 *
	 * @param position Position of the swiped item.
	 */
	void onItemDismiss(int position);
}
