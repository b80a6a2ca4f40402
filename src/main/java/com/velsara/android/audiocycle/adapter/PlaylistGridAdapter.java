/*
 * Shows playlists as a grid of cards. The playlists list supplies every card's title and id by
 * position, but positions 0 to 3 are handled as built-in lists (favourites, recently added,
 * recently played, most played), and only positions from 4 on act as user playlists. The nested
 * view holder takes card clicks, long clicks and the options button: it opens tracks, toggles
 * selection in selection mode, or shows a popup whose item ids onMenuItemClick handles. Selection
 * state comes from ListAdapterBase, and runMenuAction turns the selected playlists into one track
 * id array for the action-mode items. Cover images come from one PlaylistCoverLoader, which the
 * holders create once they are laid out and which onPause, onResume and release drive.
 */
package com.velsara.android.audiocycle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.ListAdapterBase;
import com.velsara.android.audiocycle.artwork.PlaylistCoverLoader;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.library.browse.PlaylistsFragment;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistGridAdapter extends ListAdapterBase implements
		FastScroller.SectionTitleProvider {

	private List<Playlist> playlists;
	private Context context;

	private PlaylistsFragment host;

	private PlaylistCoverLoader artworkLoader;

	/**
	 * Ids of the playlists behind the current selection. getSelectedTrackIds fills it, and the
	 * delete case of runMenuAction reads it and then clears it.
	 */
	private long playlistIds[];

	public PlaylistGridAdapter(Context context, List<Playlist> playlists,
			PlaylistsFragment host) {

		this.context = context;
		this.playlists = playlists;
		this.host = host;
	}

	/**
	 * Maps each selected position to its playlist id, then joins those playlists' track ids in
	 * ascending position order, keeping duplicates. For example, selected positions 4 and 6
	 * holding 2 and 3 tracks give 5 ids. With nothing selected, both arrays are empty.
	 */
	private long[] getSelectedTrackIds() {
		final int positions[] = getSelectedPositions();

		playlistIds = new long[getSelectedItemCount()];

		List<Long> list = new ArrayList<>();
		long[] trackIds;

		for (int i = 0; i < playlistIds.length; i++) {
			playlistIds[i] = playlists.get(positions[i]).id;
		}

		for (long id : playlistIds) {
			trackIds = MusicUtils.getSongListForPlaylist(context, id);
			for (long songId : trackIds) {
				list.add(songId);
			}
		}

		final long toReturn[] = new long[list.size()];

		for (int i = 0; i < toReturn.length; i++) {
			toReturn[i] = list.get(i);
		}

		return toReturn;
	}

	@Override
	public int getItemCount() {

		return playlists != null ? playlists.size() : 0;
	}

	public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_grid, parent, false);
		return new PlaylistViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			int position) {

		bindViewHolder((PlaylistViewHolder) holder, position);
	}

	public void bindViewHolder(final PlaylistViewHolder holder, int position) {

		// Returns early on NO_POSITION (-1), which the holder's delayed self-rebind can pass, and
		// on positions left over after the list shrank.
		if (position < 0 || position >= playlists.size())
			return;

		final Playlist playlist = playlists.get(position);
		final String title = playlist.name;
		holder.titleView.setText(title);
		// No loader exists until some holder has been laid out, so the first binds show no art;
		// the post in the holder constructor rebinds once the loader is there.
		if (artworkLoader != null) {
			artworkLoader.loadImage(holder.artView, Long.valueOf(playlist.id));
		}
		// Positions 0 to 3 never show the selection overlay, matching toggleSelectAll, which
		// starts at 4.
		if (position > 3) {
			holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE
					: View.GONE);
		} else {
			holder.selectedOverlay.setVisibility(View.GONE);
		}
	}

	public void setPlaylists(List<Playlist> playlists) {
		this.playlists = playlists;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		return createPlaylistViewHolder(parent, viewType);
	}

	@Override
	public String getSectionTitle(int position) {
		// Gives the fast scroller the first character of the name, so "Rock" gives "R". A null or
		// empty list, an out-of-range position or an empty name all give "".
		if (playlists == null || playlists.isEmpty() || position < 0
				|| position >= playlists.size()) {
			return "";
		}

		String title = playlists.get(position).name;
		if (!TextUtils.isEmpty(title)) {
			return Character.toString(title.charAt(0));
		}

		return "";
	}

	public void toggleSelectAll() {

		final int listSize = playlists.size();
		// Starts at 4 so built-in lists are never selected. Every user playlist is set to the same
		// state, chosen from allSelected before the loop, instead of each being flipped: with 10
		// items, the first call selects positions 4 to 9 and the next call clears them.
		for (int pos = 4; pos < listSize; pos++) {
			if (!allSelected) {
				selectItem(pos);
			} else {
				deselectItem(pos);
			}
			notifyItemChanged(pos);
		}

		allSelected = !allSelected;
	}

	public void clearPlaylists() {
		if (playlists != null) {
			playlists.clear();
			notifyDataSetChanged();
		}
	}

	// Runs an action-mode menu item on the selected playlists
	public boolean runMenuAction(int id) {
		// Computed before the switch for every id, which is also what fills playlistIds for the
		// delete case. An unknown id still does the lookup and then returns false.
		final long trackIds[] = getSelectedTrackIds();
		switch (id) {
		case 3:
			MusicUtils.addToQueue(context, trackIds);
			return true;
		case 4:
			Navigator.showPlaylistMenuDialog(host, trackIds);
			return true;
		case 6:
			if (playlistIds != null) {
				Navigator.showDeletePlaylistDialog(host, playlistIds);
				playlistIds = null;
			}
			return true;
		case 7:
			MusicUtils.shareTracks(context, trackIds);
			return true;

		}
		return false;
	}

	public class PlaylistViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener,
			PopupMenu.OnMenuItemClickListener {

		TextView titleView;
		TextView subtitleView;
		ImageView optionsButton;
		ImageView artView;
		ImageView anchorView;
		View selectedOverlay;
		CardView card;

		public PlaylistViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView
					.findViewById(R.id.grid_item_album_textView);
			subtitleView = (TextView) itemView
					.findViewById(R.id.grid_item_artist_textView);
			optionsButton = (ImageView) itemView
					.findViewById(R.id.grid_options);
			artView = (ImageView) itemView
					.findViewById(R.id.album_item_ImageView);

			// The popup is anchored to a view of the hosting activity, not to the card, so the
			// context must be an AppCompatActivity whose layout has anchor_view.
			anchorView = (ImageView) ((AppCompatActivity) context).findViewById(R.id.anchor_view);
			selectedOverlay = itemView.findViewById(R.id.selected_overlay);
			card = (CardView) itemView.findViewById(R.id.fl);
			card.setBackgroundColor(ThemeUtils.getMaterialDarkColor(context));
			optionsButton.setImageDrawable(DrawableUtils.getIconDrawable(
					context, R.drawable.ic_more_vert_white_24dp));
			selectedOverlay.setBackgroundColor(ThemeUtils
					.getShadowColor(context));
			optionsButton.setImageAlpha(100);
			optionsButton.setVisibility(View.VISIBLE);
			titleView.setTextColor(ThemeUtils.getLineColor(context));
			subtitleView.setTextColor(ThemeUtils
					.getSecondaryLineColor(context));

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			optionsButton.setOnClickListener(this);

			int height;
			// Size the artwork to the column width
			if (DisplayUtils.isPortrait(context)) {
				// Portrait uses two columns. On a 1080 px wide screen, if dpToPx(20) gives 60, the
				// height is 1080 / 2 - 60 = 480.
				height = (DisplayUtils.getScreenWidth(context)) / 2 - DisplayUtils.dpToPx(context,
						20);
			} else {
				// Landscape uses three columns after 150 dp of other width. On 1920 px, with
				// dpToPx giving 450 and 60, the height is (1920 - 450) / 3 - 60 = 430.
				height = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context,
						150)) / 3
						- DisplayUtils.dpToPx(context, 20);
			}

			artView.getLayoutParams().height = height;
			artView.requestLayout();
			
			// Posted so it runs after layout, when artView reports its real width and height for
			// the loader. Each new holder replaces the adapter-wide loader, and the context check
			// makes this do nothing after release.
			artView.post(new Runnable() {
				@Override
				public void run() {
					if (context != null) {

						Bitmap emptyBitmap = BitmapUtils.drawableToBitmap(DrawableUtils
								.createIconLayer(context,
										R.drawable.ic_queue_music_white_36dp,
										false));

						artworkLoader = new PlaylistCoverLoader(
								context, artView
										.getWidth(), artView.getHeight());
						artworkLoader.addImageCache(context);
						artworkLoader.setPauseWork(false);
						artworkLoader.setLoadingImage(emptyBitmap);

						// Rebinds this holder now that a loader exists. If the holder isn't bound
						// yet, getAdapterPosition is -1 and bindViewHolder returns.
						bindViewHolder(PlaylistViewHolder.this, getAdapterPosition());
					}
				}
			});
			
		}

		/*
		 * Opens the track list
		 */
		private void openTracks(String id, String type) {
			// Don't allow a profile launch if in or in the process of
			// actionMode
			if (!isInActionMode()) {

				Intent intent = new Intent(context, ProfileTracksActivity.class);
				// The first argument is the extra's key and the second its value; onClick passes a
				// different key for each built-in list.
				intent.putExtra(id, type);

				context.startActivity(intent);
			} else {
				showMultiSelectUnsupported();
			}
		}

		private void showMultiSelectUnsupported() {
			Toast.makeText(context, R.string.multi_select_not_supported,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClick(View v) {
			// The options button shares this listener with the card, so its id is checked first;
			// it opens the popup instead of acting as a card click.
			if (v.getId() == R.id.grid_options) {
				showPopupMenu();
				return;
			}

			int position = getAdapterPosition();

			if (position >= 0) {
				// Built-in lists go through openTracks, which shows a toast instead while in
				// selection mode. User playlists open normally, or toggle their selection in
				// selection mode.
				if (position < 4) {
					switch (position) {
					case 0:
						openTracks("favourites_id", "favourites_id");
						break;
					case 1:
						openTracks("recently_added_id", "recentlyadded");
						break;
					case 2:

						openTracks("recents_played_id", "recentlyplayed");

						break;
					case 3:
						openTracks("most_played_id", "mostplayed");
						break;
					default:
						break;
					}
				} else {
					if (!isInActionMode()) {
						Navigator.openPlaylist(context, playlists, position);
					} else {
						toggleItemSelection(getAdapterPosition());
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// A long click opens the popup and does not start selection mode; this adapter enters
			// selection mode only through the base class's setup calls.
			showPopupMenu();
			return true;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final long trackIds[];
			// The item ids are the ones added in showPopupMenu. Ids 4, 12 and 13 are added only
			// for positions above 3, so their playlists.get calls are reached only for user
			// playlists.
			switch (item.getItemId()) {
			case 1: // play selection
				if (getAdapterPosition() == 0) {
					MusicUtils.playFavourites(context);
				} else if (getAdapterPosition() == 1) {
					MusicUtils.playAll(MusicUtils.getRecentlyAddedIds(context), 0);
				} else if (getAdapterPosition() == 2) {
					MusicUtils.playRecentlyPlayed(context);
				} else if (getAdapterPosition() == 3) {
					MusicUtils.playMostPlayed(context);
				} else {
					MusicUtils.playPlaylist(context,
							playlists.get(getAdapterPosition()).id);
				}
				return true;
			case 2: // play next

				// Picks the track ids by position: 0 favourites, 1 recently added, 2 recently
				// played, 3 most played, anything else the playlist's own tracks. The add-to-queue
				// case repeats the same choice.
				trackIds = getAdapterPosition() == 0 ? MusicUtils.getFavouriteIds(context)
						: getAdapterPosition() == 1 ? MusicUtils.getRecentlyAddedIds(context) : getAdapterPosition() == 2 ? MusicUtils
								.getRecentlyPlayedIds(context) : getAdapterPosition() == 3 ? MusicUtils
								.getMostPlayedIds(context) : MusicUtils.getSongListForPlaylist(context, playlists
								.get(getAdapterPosition()).id);
				MusicUtils.playNext(trackIds);

				return true;
			case 12: // delete playlist
				Navigator.showDeletePlaylistDialog(host, new long[] { playlists
						.get(getAdapterPosition()).id });
				return true;
			case 13: // rename playlist
				Navigator.showRenameDialog(
						playlists.get(getAdapterPosition()).id, host);
				return true;
			case 3: // add to queue
				trackIds = getAdapterPosition() == 0 ? MusicUtils.getFavouriteIds(context)
						: getAdapterPosition() == 1 ? MusicUtils.getRecentlyAddedIds(context) : getAdapterPosition() == 2 ? MusicUtils
								.getRecentlyPlayedIds(context) : getAdapterPosition() == 3 ? MusicUtils
								.getMostPlayedIds(context) : MusicUtils.getSongListForPlaylist(context, playlists
								.get(getAdapterPosition()).id);
				MusicUtils.addToQueue(context, trackIds);
				return true;
			case 4: // add to playlist
				trackIds = MusicUtils.getSongListForPlaylist(context, playlists
						.get(getAdapterPosition()).id);
				Navigator.showPlaylistMenuDialog(host, trackIds);
				return true;

			default:
				break;
			}
			return false;
		}

		public void showPopupMenu() {
			PopupMenu popup = ThemeUtils.createPopupMenu(context, anchorView);
			popup.setOnMenuItemClickListener(this);
			final Menu menu = popup.getMenu();

			menu.add(
					Menu.NONE,
					1,
					Menu.NONE,
					R.string.play_selection);
			menu.add(
					Menu.NONE,
					2,
					Menu.NONE,
					R.string.play_next);

			menu.add(
					Menu.NONE,
					3,
					Menu.NONE,
					R.string.add_to_queue);

			// Built-in lists can only be played or queued; add to playlist, rename and delete are
			// offered only from position 4 on.
			if (getAdapterPosition() > 3) {

				menu.add(
						Menu.NONE,
						4,
						Menu.NONE,
						R.string.add_to_playlist);
				menu.add(
						Menu.NONE,
						13,
						Menu.NONE,
						R.string.rename_playlist_menu);
				menu.add(
						Menu.NONE,
						12,
						Menu.NONE,
						R.string.delete_playlist_menu);
			}

			popup.show();
		}

	}

	/**
	 * Lifts the pause that onPause set, so waiting cover loads continue.
	 */
	public void onResume() {
		if (artworkLoader != null) {
			artworkLoader.setFadeIn(false);
			artworkLoader.setPauseWork(false);
		}
	}

	/**
	 * Pauses the loader's work and flushes its cache while the screen is paused; onResume lifts
	 * the pause again.
	 */
	public void onPause() {
		if (artworkLoader != null) {
			artworkLoader.setExitTasksEarly(false);
			artworkLoader.setFadeIn(true);
			artworkLoader.setPauseWork(true);
			artworkLoader.flushCache();
		}
	}

	/**
	 * Closes the loader's cache and drops the references. Afterwards, binds skip art, pending
	 * holder posts do nothing because context is null, and getItemCount returns 0.
	 */
	public void release() {
		if (artworkLoader != null) {
			artworkLoader.closeCache();
			artworkLoader = null;
		}
		context = null;
		playlists = null;
		host = null;
	}
}
