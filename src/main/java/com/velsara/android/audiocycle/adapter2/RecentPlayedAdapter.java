/*
 * Shows the recently played songs under a header row. Song rows use the plain `ItemViewHolder`,
 * and the header uses `RecentPlayedHolder`. The header loads artwork from the recently played
 * artwork ids. Its play button and options menu play, play next or queue the recently played track
 * ids, which `MusicUtils` looks up at the moment of use.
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

public class RecentPlayedAdapter extends BaseDetailAdapter {

    public RecentPlayedAdapter(Context context, List<Song> tracks, Fragment fragment) {
        super(context, tracks, fragment);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View v) {
        return new RecentPlayedHolder(v);
    }

    /**
     * Header holder with a fixed title and whole-list actions; it has no per-playlist state.
     */
    private class RecentPlayedHolder extends HeaderViewHolder {
        RecentPlayedHolder(View itemView) {
            super(itemView);
            titleText.setText(context.getString(R.string.recent_played));
            long[] trackIds = MusicUtils.getRecentlyPlayedArtworkIds(context);
            // The targets are set before `load`, so the loader has the play button and back row in
            // place when artwork arrives.
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(trackIds, backdropView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.options) {
                showMenu();
            } else if (v.getId() == R.id.play_button) {
                // Plays through `playRecentlyPlayed` rather than fetching ids here as the menu
                // does.
                MusicUtils.playRecentlyPlayed(context);
            }
        }

        private void showMenu() {
            PopupMenu menu = ThemeUtils.createPopupMenu(context, anchorView);
            menu.setOnMenuItemClickListener(this);
            Menu contextMenu = menu.getMenu();
            // Ids 1 to 3 must match the cases in `onMenuItemClick`.
            contextMenu.add(Menu.NONE, 1, 0, R.string.play_selection);
            contextMenu.add(Menu.NONE, 2, 0, R.string.play_next);
            contextMenu.add(Menu.NONE, 3, 0, R.string.add_to_queue);
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The ids are fetched on every click, including ids that fall to the default branch.
            long[] trackIds = MusicUtils.getRecentlyPlayedTrackIds(context);
            boolean isConsumed = true;
            switch (menuItem.getItemId()) {
                case 1:
                    MusicUtils.playAll(trackIds, 0);
                    break;
                case 2:
                    // Fetches the ids a second time instead of reusing `trackIds`.
                    MusicUtils.playNext(MusicUtils.getRecentlyPlayedTrackIds(context));
                    break;
                case 3:
                    MusicUtils.addToQueue(context, trackIds);
                    break;
                default:
                    // An unknown id returns false, so the click is left unconsumed.
                    isConsumed = false;
            }
            return isConsumed;
        }
    }
}
