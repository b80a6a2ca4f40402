/*
 * Shows the most played songs below a header through BaseDetailAdapter, using plain ItemViewHolder
 * rows. The header needs no fragment data. It sets a fixed title, loads artwork ids from
 * MusicUtils.getMostPlayedArtworkIds, and its play button and three-entry popup menu act on the
 * most played tracks.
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
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.List;

public class MostPlayedAdapter extends BaseDetailAdapter {

    public MostPlayedAdapter(Context context, List<Song> items, Fragment fragment) {
        super(context, items, fragment);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new MostPlayedHeaderHolder(view);
    }

    private class MostPlayedHeaderHolder extends HeaderViewHolder {

        MostPlayedHeaderHolder(final View itemView) {
            super(itemView);

            // Only the title is set; subtitleText keeps whatever the header layout gives it.
            titleText.setText(context.getString(R.string.most_played));

            long[] artworkId = MusicUtils.getMostPlayedArtworkIds(context);
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(artworkId, backdropView);
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.options) {
                showOptionsMenu();
            } else if (view.getId() == R.id.play_button) {
                // The play button goes through playMostPlayed, while menu entry 1 fetches the ids
                // itself and calls playAll from index 0.
                MusicUtils.playMostPlayed(context);
            }
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // Tracks are fetched at click time; ids other than 1, 2 and 3 return false, leaving
            // the click unhandled.
            final long[] list = MusicUtils.getMostPlayedTracks(context);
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
                default:
                    break;
            }
            return false;
        }

        // Show a dropdown menu containing options for this hero item
        private void showOptionsMenu() {
            PopupMenu popupMenu = ThemeUtils.createPopupMenu(context,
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
