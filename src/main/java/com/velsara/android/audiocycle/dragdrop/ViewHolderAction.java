/*
 * Lets a view holder ask for a drag to start.
 */
package com.velsara.android.audiocycle.dragdrop;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderAction {
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
