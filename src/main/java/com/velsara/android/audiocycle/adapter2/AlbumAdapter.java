/*
 * Shows an album's songs below a header by plugging two holders into BaseDetailAdapter, which
 * sends position 0 to createHeaderHolder and every later row to createItemHolder. Song rows are
 * indented and lose their icon. The header reads the title, artist and album id from the hosting
 * AlbumTracksFragment and loads the album artwork. It then plays or manages the album's track ids
 * from its play button and from a popup menu whose item ids must match the switch in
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
import com.velsara.android.audiocycle.ui.recent.AlbumTracksFragment;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

/**
 * Adapter used to display songs in the album
 *
 */
public class AlbumAdapter extends BaseDetailAdapter {

    public AlbumAdapter(Context context, List<Song> items,
                        Fragment fragment) {
        super(context, items, fragment);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new AlbumItemHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new AlbumHeaderHolder(view);
    }

    @Override
    protected boolean isIconVisible() {
        return false;
    }

    private class AlbumItemHolder extends ItemViewHolder {

        AlbumItemHolder(final View itemView) {
            super(itemView);
            // Padding is given in dp, scaled by the screen density and truncated to int. At
            // density 2.0 both texts get 40 px of left padding and the dot 10 px. At 1.5 they get
            // 30 px and 7 px, because 7.5 is truncated.
            final float density = context.getResources().getDisplayMetrics().density;

            primaryText.setPadding((int) (20 * density), 0, 0, 0);
            secondaryText.setPadding((int) (20 * density), 0, 0, 0);
            dotView.setPadding((int) (5 * density), 0, 0, 0);
            iconView.setVisibility(View.GONE);
        }
    }

    private class AlbumHeaderHolder extends HeaderViewHolder {

        private final AlbumTracksFragment albumItem;

        AlbumHeaderHolder(final View itemView) {
            super(itemView);
            // The cast requires the adapter to be built with an AlbumTracksFragment; any other
            // fragment makes header creation throw ClassCastException.
            albumItem = (AlbumTracksFragment) fragment;

            titleText.setText(albumItem.getTitle());
            subtitleText.setText(albumItem.getArtistName());

            // The profile id must be a numeric string, or parseLong throws NumberFormatException.
            // The album's own id is the only artwork id, wrapped in a one-element array.
            final long albumId = Long.parseLong(albumItem.getProfileId());
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(new long[]{albumId}, backdropView);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.options) {
                showOptionsMenu();
            } else if (view.getId() == R.id.play_button) {
                final long[] list = MusicUtils.getAlbumTrackIds(context, Long.parseLong(albumItem.getProfileId()));
                MusicUtils.playAll(list, 0);
            }
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // All menu actions share this list of the album's track ids, fetched at click time;
            // ids without a case return false so the click is not consumed.
            final long[] list = MusicUtils.getAlbumTrackIds(context, Long.parseLong(albumItem.getProfileId()));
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
                    // The delete_album resource acts as a format string with the album title as
                    // its argument; the result is the text the delete dialog shows.
                    String desc = String.format(context.getResources()
                            .getString(R.string.delete_album), albumItem.getTitle());
                    Navigator.showDeleteTracksDialog(list, desc, fragment);
                    return true;
                case 10:
                    Navigator.showSortOrderDialog(fragment,
                            "albums_song_sort_order_key");
                    return true;
                default:
                    break;
            }
            return false;
        }

        /**
         * The ids added here (1, 2, 3, 4, 6, 10) must stay in step with onMenuItemClick. The popup
         * is anchored to the activity's anchor_view, not to the header's options button.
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
            menu.add(0, 6, 0, R.string.delete_item);
            menu.add(0, 10, 0, R.string.sort_by);
            popupMenu.show();
        }
    }
}
