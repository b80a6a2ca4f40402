/*
 * Shows the favorites list below a header through BaseDetailAdapter. Song rows add a
 * remove-from-favorites entry to the shared popup menu; choosing it deletes the song through
 * FavoritesManager and restarts the fragment's loader so the list reloads. The header has a fixed
 * title, shows a song count only when favorites exist, loads artwork from the favorite artwork
 * ids, and offers play and queue actions on the favorite tracks.
 */
package com.velsara.android.audiocycle.adapter2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.recent.FavoriteTracksFragment;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

/**
 * Adapter used to display the songs of the favorites playlist
 *
 */
public class PlaylistAdapter extends BaseDetailAdapter {

    public PlaylistAdapter(Context context, List<Song> items, Fragment fragment) {
        super(context, items, fragment);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new PlaylistItemHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new PlaylistHeaderHolder(view);
    }

    private class PlaylistItemHolder extends ItemViewHolder {

        PlaylistItemHolder(final View view) {
            super(view);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Id 12 is the entry added in showPopupMenu. getAdjustedPosition already excludes the
            // header row, so the removed song is the one this row shows; for example, the first
            // song row removes tracks index 0.
            if (item.getItemId() == 12) {
                // The song is removed before loader 0 is restarted with the fragment as its
                // callbacks. This needs a FavoriteTracksFragment, or the cast throws
                // ClassCastException.
                FavoritesManager.getInstance(context).removeFavorite(
                        tracks.get(getAdjustedPosition()).id);
                // Reload the list now that the song is gone
                fragment.getLoaderManager().restartLoader(0, null,
                        (FavoriteTracksFragment) fragment);
                return true;
            } else {
                // Every other id is left to the TrackViewHolder handling.
                return super.onMenuItemClick(item);
            }
        }

        @Override
        protected void showPopupMenu() {
            final PopupMenu popupMenu = ThemeUtils.createPopupMenu(context,
                    optionsButton);
            popupMenu.setOnMenuItemClickListener(this);
            // populateMenu runs first, so the favorites removal entry is added after the shared
            // track entries.
            populateMenu(popupMenu);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 12, 0, R.string.remove_from_favorites);
            popupMenu.show();
        }
    }

    private class PlaylistHeaderHolder extends HeaderViewHolder {

        PlaylistHeaderHolder(final View itemView) {
            super(itemView);

            titleText.setText(context.getString(R.string.playlist_favorites));

            final int favoritesCount = MusicUtils.getFavoritesCount(context);
            // With no favorites the subtitle is not set and keeps the layout's text.
            if(favoritesCount > 0)
                subtitleText.setText(MusicUtils.formatSongCount(context, favoritesCount));

            long[] artworkId = MusicUtils.getFavoriteArtworkIds(context);
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(artworkId, backdropView);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.options) {
                showOptionsMenu();
            } else if (view.getId() == R.id.play_button) {
                // The button and menu entry 1 take different routes: the button plays
                // getFavoriteTracks from index 0, while the menu calls playFavorites.
                MusicUtils.playAll(MusicUtils.getFavoriteTracks(context), 0);
            }
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    MusicUtils.playFavorites(context);
                    return true;
                case 2:
                    MusicUtils.playNext(MusicUtils.getFavoriteTracks(context));
                    return true;
                case 3:
                    final long[] list = MusicUtils.getFavoriteTracks(context);
                    MusicUtils.addToQueue(context, list);
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Ids 1, 2 and 3 here match the switch in onMenuItemClick; any other id returns false
         * there.
         */
        public void showOptionsMenu() {
            final PopupMenu popupMenu = ThemeUtils.createPopupMenu(context,
                    anchorView);
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            popupMenu.show();
        }
    }
}
