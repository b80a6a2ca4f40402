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
import com.velsara.android.audiocycle.artwork.ArtworkLoader2;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.ui.activities.music.ProfileTracksActivity;
import com.velsara.android.audiocycle.ui.library.browse.SongsFragment;
import com.velsara.android.audiocycle.ui.view.FastScroller;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter2 extends ListAdapterBase implements
		FastScroller.SectionTitleProvider {

	private List<Playlist> albums;
	private Context context;

	private SongsFragment host;

	private ArtworkLoader2 artworkLoader;

	private long albumIds[];

	public AlbumGridAdapter2(Context context, List<Playlist> albums,
			SongsFragment host) {

		this.context = context;
		this.albums = albums;
		this.host = host;
	}

	private long[] getSelectedTrackIds() {
		final int positions[] = getSelectedPositions();

		albumIds = new long[getSelectedItemCount()];

		List<Long> list = new ArrayList<>();
		long[] trackIds;

		for (int i = 0; i < albumIds.length; i++) {
			albumIds[i] = albums.get(positions[i]).id;
		}

		for (long id : albumIds) {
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

		return albums != null ? albums.size() : 0;
	}

	public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_grid, parent, false);
		return new AlbumViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			int position) {

		bindViewHolder((AlbumViewHolder) holder, position);
	}

	public void bindViewHolder(final AlbumViewHolder holder, int position) {

		if (position < 0 || position >= albums.size())
			return;

		final Playlist album = albums.get(position);
		final String title = album.name;
		holder.titleView.setText(title);
		if (artworkLoader != null) {
			artworkLoader.loadImage(holder.artView, Long.valueOf(album.id));
		}
		if (position > 3) {
			holder.selectedOverlay.setVisibility(isSelected(position) ? View.VISIBLE
					: View.GONE);
		} else {
			holder.selectedOverlay.setVisibility(View.GONE);
		}
	}

	public void setAlbums(List<Playlist> albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		return createAlbumViewHolder(parent, viewType);
	}

	@Override
	public String getSectionTitle(int position) {
		if (albums == null || albums.isEmpty() || position < 0
				|| position >= albums.size()) {
			return "";
		}

		String title = albums.get(position).name;
		if (!TextUtils.isEmpty(title)) {
			return Character.toString(title.charAt(0));
		}

		return "";
	}

	public void toggleSelection() {

		final int listSize = albums.size();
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

	public void clearAlbums() {
		if (albums != null) {
			albums.clear();
			notifyDataSetChanged();
		}
	}

	// Runs an action-mode menu item on the selected playlists
	public boolean runMenuAction(int id) {
		final long trackIds[] = getSelectedTrackIds();
		switch (id) {
		case 3:
			MusicUtils.addToQueue(context, trackIds);
			return true;
		case 4:
			Navigator.showPlaylistMenuDialog(host, trackIds);
			return true;
		case 6:
			if (albumIds != null) {
				Navigator.showDeletePlaylistDialog(host, albumIds);
				albumIds = null;
			}
			return true;
		case 7:
			MusicUtils.shareTracks(context, trackIds);
			return true;

		}
		return false;
	}

	public class AlbumViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, View.OnLongClickListener,
			PopupMenu.OnMenuItemClickListener {

		TextView titleView;
		TextView subtitleView;
		ImageView optionsButton;
		ImageView artView;
		ImageView anchorView;
		View selectedOverlay;
		CardView card;

		public AlbumViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView
					.findViewById(R.id.grid_item_album_textView);
			subtitleView = (TextView) itemView
					.findViewById(R.id.grid_item_artist_textView);
			optionsButton = (ImageView) itemView
					.findViewById(R.id.grid_options);
			artView = (ImageView) itemView
					.findViewById(R.id.album_item_ImageView);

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
				height = (DisplayUtils.getScreenWidth(context)) / 2 - DisplayUtils.dpToPx(context,
						20);
			} else {
				height = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context,
						150)) / 3
						- DisplayUtils.dpToPx(context, 20);
			}

			artView.getLayoutParams().height = height;
			artView.requestLayout();
			
			artView.post(new Runnable() {
				@Override
				public void run() {
					if (context != null) {

						Bitmap emptyBitmap = BitmapUtils.drawableToBitmap(DrawableUtils
								.createIconLayer(context,
										R.drawable.ic_queue_music_white_36dp,
										false));

						artworkLoader = new ArtworkLoader2(
								context, artView
										.getWidth(), artView.getHeight());
						artworkLoader.addImageCache(context);
						artworkLoader.setPauseWork(false);
						artworkLoader.setLoadingImage(emptyBitmap);

						bindViewHolder(AlbumViewHolder.this, getAdapterPosition());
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
			if (v.getId() == R.id.grid_options) {
				showPopupMenu();
				return;
			}

			int position = getAdapterPosition();

			if (position >= 0) {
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
						Navigator.openPlaylist(context, albums, position);
					} else {
						toggleItemSelection(getAdapterPosition());
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			showPopupMenu();
			return true;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final long trackIds[];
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
							albums.get(getAdapterPosition()).id);
				}
				return true;
			case 2: // play next

				trackIds = getAdapterPosition() == 0 ? MusicUtils.getFavouriteIds(context)
						: getAdapterPosition() == 1 ? MusicUtils.getRecentlyAddedIds(context) : getAdapterPosition() == 2 ? MusicUtils
								.getRecentlyPlayedIds(context) : getAdapterPosition() == 3 ? MusicUtils
								.getMostPlayedIds(context) : MusicUtils.getSongListForPlaylist(context, albums
								.get(getAdapterPosition()).id);
				MusicUtils.playNext(trackIds);

				return true;
			case 12: // delete playlist
				Navigator.showDeletePlaylistDialog(host, new long[] { albums
						.get(getAdapterPosition()).id });
				return true;
			case 13: // rename playlist
				Navigator.showRenameDialog(
						albums.get(getAdapterPosition()).id, host);
				return true;
			case 3: // add to queue
				trackIds = getAdapterPosition() == 0 ? MusicUtils.getFavouriteIds(context)
						: getAdapterPosition() == 1 ? MusicUtils.getRecentlyAddedIds(context) : getAdapterPosition() == 2 ? MusicUtils
								.getRecentlyPlayedIds(context) : getAdapterPosition() == 3 ? MusicUtils
								.getMostPlayedIds(context) : MusicUtils.getSongListForPlaylist(context, albums
								.get(getAdapterPosition()).id);
				MusicUtils.addToQueue(context, trackIds);
				return true;
			case 4: // add to playlist
				trackIds = MusicUtils.getSongListForPlaylist(context, albums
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

	public void hideScroller() {
		if (artworkLoader != null) {
			artworkLoader.setFadeIn(false);
			artworkLoader.setPauseWork(false);
		}
	}

	public void showScroller() {
		if (artworkLoader != null) {
			artworkLoader.setExitTasksEarly(false);
			artworkLoader.setFadeIn(true);
			artworkLoader.setPauseWork(true);
			artworkLoader.flushCache();
		}
	}

	public void release() {
		if (artworkLoader != null) {
			artworkLoader.closeCache();
			artworkLoader = null;
		}
		context = null;
		albums = null;
		host = null;
	}
}
