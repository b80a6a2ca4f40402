/*
 * Shows the play queue in a RecyclerView and mirrors every reorder or removal into the player's
 * queue through MusicUtils as well as into the local track list. Each row marks the current queue
 * position with a mini EQ animation that runs only while playing. The adapter keeps the last
 * marked position in playingIndex so that refreshCurrent can redraw both the old row and the new
 * one. Touching a row's drag handle starts a drag through the ViewHolderAction listener. Moves
 * reorder queue and list together, and the end of a drag reports a queue change.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.dragdrop.AdapterMoveListener;
import com.velsara.android.audiocycle.dragdrop.ItemTouchViewHolder;
import com.velsara.android.audiocycle.dragdrop.ViewHolderAction;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.activities.base.SlidingPanelActivity;
import com.velsara.android.audiocycle.ui.fragments.QueueFragment;
import com.velsara.android.audiocycle.ui.view.minieqanim.MiniEqView;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.Collections;
import java.util.List;

public class QueueAdapter extends TrackListAdapter implements AdapterMoveListener {

	private final ViewHolderAction dragListener;
	/**
	 * Queue position last drawn as playing; refreshCurrent reads it to clear the old row before
	 * replacing it.
	 */
	private int playingIndex;

	private final QueueFragment host;

	public QueueAdapter(ViewHolderAction dragListener, Context context,
			List<Song> tracks, QueueFragment host) {
		super(context, tracks, host);

		this.host = host;
		this.dragListener = dragListener;
		playingIndex = MusicUtils.getQueuePosition();

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		super.onBindViewHolder(holder, position);

		final QueueViewHolder viewHolder = (QueueViewHolder) holder;

		// Compares against the live queue position rather than playingIndex, so a rebind always
		// reflects the player even if playingIndex is stale.
		if (position == MusicUtils.getQueuePosition()) {
			viewHolder.eqView.setVisibility(View.VISIBLE);
			if (MusicUtils.isPlaying()) {
				viewHolder.eqView.start(true);
			} else {
				viewHolder.eqView.stop();
			}
		} else {
			viewHolder.eqView.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_list, parent, false);
		return new QueueViewHolder(view);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// The player queue is moved first with the same indices, so the list and the queue keep
		// the same order.
		MusicUtils.moveQueueItem(fromPosition, toPosition);
		// Adjacent swaps act like a remove plus insert: moving 1 to 3 swaps (1,2) then (2,3),
		// leaving the moved item at 3 and the old items 2 and 3 at 1 and 2.
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(tracks, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(tracks, i, i - 1);
			}
		}

		notifyItemMoved(fromPosition, toPosition);

		return true;
	}

	public void refreshPlayState() {
		// Redraws only the current row, which is enough when play or pause changes but the
		// position does not.
		notifyItemChanged(MusicUtils.getQueuePosition());
	}

	public void refreshCurrent() {
		// The old row is redrawn before playingIndex is updated, then the new row; a change from
		// track 2 to 5 redraws rows 2 and 5.
		notifyItemChanged(playingIndex);
		playingIndex = MusicUtils.getQueuePosition();
		notifyItemChanged(playingIndex);
	}

	// view list item view holder

	private class QueueViewHolder extends TrackViewHolder implements
			android.view.View.OnTouchListener, ItemTouchViewHolder {
		ImageView dragHandle;
		MiniEqView eqView;

		private Handler handler;

		QueueViewHolder(View itemView) {
			super(itemView);

			// Toggles the sliding panel when a message arrives; the cast requires the adapter's
			// context to be a SlidingPanelActivity.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					((SlidingPanelActivity) context).togglePanel();
				}
			};

			dragHandle = (ImageView) itemView.findViewById(R.id.drag_handle);
			eqView = (MiniEqView) itemView.findViewById(R.id.mini_eq);
			eqView.setBlockNumber(3);
			eqView.setSpeed(3);

			eqView.setBlockSpacing(DisplayUtils.dpToPx(context, 2));
			eqView.setStopSize(20.0f);

			optionsButton.setImageDrawable(DrawableUtils.getIconDrawable(
					context, R.drawable.ic_more_vert_white_24dp));
			dragHandle.setImageDrawable(DrawableUtils.getIconDrawable(context,
					R.drawable.ic_drag_handle_black_24dp));
			dragHandle.setImageAlpha(100);
			// Only the drag handle starts drags, so touches elsewhere on the row still reach click
			// handling.
			dragHandle.setOnTouchListener(this);

			/*
			 * Set left margin
			 */
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int) (48 * density), (int) (48 * density));

			// Gives the 48dp icon a 30dp left margin and centres it vertically; density converts
			// dp to pixels.
			lp.setMargins((int) (30 * density), 0, 0, 0);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			iconView.setLayoutParams(lp);
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		}

		@Override
		public void onItemClear() {
			// Runs when a dragged row is released, so the queue change is reported once per drag
			// rather than once per step.
			MusicUtils.notifyQueueChanged();
		}

		@Override
		public void onItemSelected() {

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.list_options) {
				showPopupMenu();
				return;
			}

			// With click action 1, the panel toggles 400 ms after the tap, after playback has been
			// asked to jump.
			if (Prefs.getTracksClickAction(context) == 1) {
				handler.sendEmptyMessageDelayed(0, 400);
			}

			MusicUtils.setQueuePosition(getAdjustedPosition(), true);

		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final long trackIds[];
			// IDs must match those added in showPopupMenu; any other ID returns false so the click
			// is not consumed.
			switch (item.getItemId()) {
			case 2: // play next
				trackIds = new long[] { tracks.get(getAdapterPosition()).id };
				MusicUtils.playNext(trackIds);
				// Restarting loader 0 with the host as its callbacks reloads the list after the
				// queue has changed.
				host.getLoaderManager().restartLoader(0, null, host);
				return true;
			case 7: // share
				trackIds = new long[] { tracks.get(getAdapterPosition()).id };
				MusicUtils.shareTracks(context, trackIds);
				return true;
			case 12: // remove from queue
				// Removal goes through onItemDismiss, so the queue and the list drop the same
				// position.
				onItemDismiss(getAdapterPosition());
				return true;
			case 4: // add to playlist
				trackIds = new long[] { tracks.get(getAdapterPosition()).id };
				Navigator.showPlaylistMenuDialog(host, trackIds);
				return true;

			default:
				break;
			}
			return false;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// The drag starts on the first touch without a long press; returning false leaves the
			// event unconsumed.
			if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
				// Start the drag
				dragListener.onStartDrag(this);
			}

			return false;
		}

		@Override
		protected void showPopupMenu() {
			PopupMenu popup = ThemeUtils.createPopupMenu(context, optionsButton);
			popup.setOnMenuItemClickListener(this);
			final Menu menu = popup.getMenu();

			menu.add(
					Menu.NONE,
					2,
					Menu.NONE,
					R.string.play_next);
			menu.add(
					Menu.NONE,
					4,
					Menu.NONE,
					R.string.add_to_playlist);
			menu.add(
					Menu.NONE,
					12,
					Menu.NONE,
					R.string.remove_from_queue);

			menu.add(
					Menu.NONE,
					7,
					Menu.NONE,
					R.string.share);

			popup.show();

		}

	}

	/**
	 * Syncs playingIndex with the queue without redrawing any row.
	 */
	public void resetPlayingIndex() {
		playingIndex = MusicUtils.getQueuePosition();
	}

	@Override
	public void onItemDismiss(int position) {
		// Skips negative positions, such as RecyclerView.NO_POSITION (-1) from a row that is no
		// longer bound.
		if (position >= 0) {
			// Passes the same position as both bounds, so a single track is removed from the
			// player queue before the list.
			MusicUtils.removeTracks(position, position);
			tracks.remove(position);
			notifyItemRemoved(position);
		}
	}
}
