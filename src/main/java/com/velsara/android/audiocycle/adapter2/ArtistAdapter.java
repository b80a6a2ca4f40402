/*
 * Shows an artist's songs below a header through BaseDetailAdapter, which routes position 0 to
 * createHeaderHolder and later rows to createItemHolder. Song rows drop their secondary text and
 * dot. The header takes the title, song count and artist id from the hosting ArtistTracksFragment
 * and loads artwork for the ids MusicUtils looks up for that artist. It plays or manages the
 * artist's track ids from its play button and from a popup menu whose ids match the switch in
 * onMenuItemClick.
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
import com.velsara.android.audiocycle.ui.recent.ArtistTracksFragment;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

/**
 * Adapter used to display the songs of an artist
 *
 */
public class ArtistAdapter extends BaseDetailAdapter {

    public ArtistAdapter(Context context, List<Song> items,
                         Fragment fragment) {
        super(context, items, fragment);
    }


    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new ArtistItemHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new ArtistHeaderHolder(view);
    }

    /**
     * Reports artist text as hidden to the TrackListAdapter row logic; the item holder also hides
     * the secondary text directly.
     */
    @Override
    protected boolean isArtistVisible() {
        return false;
    }

    private class ArtistItemHolder extends ItemViewHolder {

        ArtistItemHolder(final View itemView) {
            super(itemView);
            // secondaryText and dotView go GONE together, so neither keeps layout space in the
            // row.
            secondaryText.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
        }
    }

    private class ArtistHeaderHolder extends HeaderViewHolder {

        private final ArtistTracksFragment artistItem;

        ArtistHeaderHolder(final View itemView) {
            super(itemView);

            // The adapter's fragment must be an ArtistTracksFragment, otherwise this cast throws
            // ClassCastException while the header is built.
            artistItem = (ArtistTracksFragment) fragment;

            titleText.setText(artistItem.getTitle());
            final int songCount = artistItem.getSongCount();
            final String songCountStr = MusicUtils.formatSongCount(context, songCount);
            subtitleText.setText(songCountStr);

            // The profile id must parse as a long. Unlike the album header, which passes its own
            // id, the artwork ids here come from a per-artist lookup and arrive as an array.
            long artistId = Long.parseLong(artistItem.getProfileId());
            long[] artworkId = MusicUtils.getArtistArtworkIds(context, artistId);
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(artworkId, backdropView);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.options) {
                showOptionsMenu();
            } else if (view.getId() == R.id.play_button) {
                final long[] list = MusicUtils.getArtistTrackIds(context, Long.parseLong(artistItem.getProfileId()));
                MusicUtils.playAll(list, 0);
            }
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // Every action works on the artist's full track id list, queried at click time; an id
            // with no case returns false and leaves the click unhandled.
            final long[] list = MusicUtils.getArtistTrackIds(context, Long.parseLong(artistItem.getProfileId()));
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
                case 6:
                    final String desc = String.format(context.getResources().getString(
                            R.string.delete_artist), artistItem.getTitle());
                    Navigator.showDeleteTracksDialog(list, desc, fragment);
                    return true;
                case 10:
                    // This key applies to artist song lists only; the album, folder and genre
                    // headers pass their own keys.
                    Navigator.showSortOrderDialog(fragment, "artists_song_sort_order_key");
                    return true;
                default:
                    break;
            }
            return false;
        }

        public void showOptionsMenu() {
            final PopupMenu popupMenu = ThemeUtils.createPopupMenu(context,
                    anchorView);
            popupMenu.setOnMenuItemClickListener(this);
            final Menu menu = popupMenu.getMenu();
            menu.add(0, 1, 0, R.string.play_selection);
            menu.add(0, 2, 0, R.string.play_next);
            menu.add(0, 3, 0, R.string.add_to_queue);
            menu.add(0, 4, 0, R.string.add_to_playlist);
            menu.add(0, 6, 0, R.string.delete_item);
            menu.add(0, 10, 0, R.string.sort_by);
            popupMenu.show();
        }
    }
}
