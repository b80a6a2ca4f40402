/*
 * Lists the songs of one genre below a header through BaseDetailAdapter, using plain
 * ItemViewHolder rows. The header reads the title, song count and numeric genre id from the
 * hosting GenreTracksFragment and loads artwork for the ids MusicUtils returns for that genre. It
 * plays or queues the genre's track ids from its play button and from a popup menu whose ids match
 * the switch in onMenuItemClick.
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
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.recent.GenreTracksFragment;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

/**
 * Adapter used to display the songs of a genre
 *
 */
public class GenreAdapter extends BaseDetailAdapter {

    public GenreAdapter(Context context, List<Song> items,
                        Fragment fragment) {
        super(context, items, fragment);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new GenreHeaderHolder(view);
    }

    private class GenreHeaderHolder extends HeaderViewHolder {

        private final GenreTracksFragment genreItem;


        GenreHeaderHolder(final View itemView) {
            super(itemView);
            // Requires a GenreTracksFragment as the adapter's fragment; any other type makes this
            // cast throw ClassCastException.
            genreItem = (GenreTracksFragment) fragment;

            titleText.setText(genreItem.getTitle());
            subtitleText.setText(MusicUtils.formatSongCount(context, genreItem.getSongCount()));

            // The profile id must parse as a long, or NumberFormatException stops the header from
            // being built.
            long genreId = Long.parseLong(genreItem.getProfileId());
            long[] artworkId = MusicUtils.getGenreArtworkIds(context, genreId);
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(artworkId, backdropView);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.options) {
                showOptionsMenu();
            } else if (view.getId() == R.id.play_button) {
                // Plays every track of the genre from index 0, with the ids fetched when the
                // button is pressed.
                final long[] list = MusicUtils.getGenreTrackIds(context, Long.parseLong(genreItem.getProfileId()));
                MusicUtils.playAll(list, 0);
            }
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // All actions share this list of the genre's track ids; unmatched ids fall to default
            // and return false.
            final long[] list = MusicUtils.getGenreTrackIds(context, Long.parseLong(genreItem.getProfileId()));
            switch (item.getItemId()) {
                case 1:
                    MusicUtils.playAll(list, 0);
                    return true;
                case 2:
                    MusicUtils.playNext(list);
                    return true;
                case 3:
                    MusicUtils.addToQueue(context, list);
                    return true;
                case 4:
                    Navigator.showPlaylistMenuDialog(fragment, list);
                    return true;
                case 10:
                    // Key for genre song sort order, separate from the album, artist and folder
                    // keys.
                    Navigator.showSortOrderDialog(fragment, "genres_song_sort_order_key");
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * Same entries as the folder header, with no delete entry; ids 1, 2, 3, 4 and 10 map to
         * the cases in onMenuItemClick.
         */
        public void showOptionsMenu() {
            final PopupMenu popupMenu = ThemeUtils.createPopupMenu(context,
                    anchorView);
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 10, 0, R.string.sort_by);
            popupMenu.show();
        }
    }

}
