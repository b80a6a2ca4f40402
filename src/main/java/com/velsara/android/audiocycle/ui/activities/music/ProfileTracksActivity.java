/*
 * Shows one track list in a sliding-panel activity, picking the list type from whichever string
 * extra the launching intent carries. createContentFragment supplies that fragment to the base
 * class. onCreate adds a small anchor view to the fragment container and tints the status bar on
 * Lollipop. onActivityResult records whether a returned intent reported tag edits, and
 * isTagsEdited exposes that flag. Closing the screen slides it out to the right.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.base.SlidingFragmentActivity;
import com.velsara.android.audiocycle.ui.recent.AlbumTracksFragment;
import com.velsara.android.audiocycle.ui.recent.ArtistTracksFragment;
import com.velsara.android.audiocycle.ui.recent.FavoriteTracksFragment;
import com.velsara.android.audiocycle.ui.recent.FolderTracksFragment;
import com.velsara.android.audiocycle.ui.recent.GenreTracksFragment;
import com.velsara.android.audiocycle.ui.recent.PlaylistTracksFragment;
import com.velsara.android.audiocycle.ui.recent.HistoryTracksFragment;
import com.velsara.android.audiocycle.ui.recent.RecentlyAddedFragment;
import com.velsara.android.audiocycle.ui.recent.MostPlayedTracksFragment;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class ProfileTracksActivity extends SlidingFragmentActivity {

    /**
     * Overwritten by every result that carries data. A later result whose intent lacks the key
     * resets it to false.
     */
    private boolean tagsEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the fragmentContainer lookup has a layout to search. If the
        // container is not found, the anchor is simply not added.
        addAnchorView();
        if (DisplayUtils.isLollipop()) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(ThemeUtils.getColorPrimaryDark(this));
            }
        }
    }

    @Override
    protected Fragment createContentFragment() {
        // Checks run in a fixed order and the first non-null extra wins. An intent with both
        // "favourites_id" and "album_id" gets FavoriteTracksFragment. Only presence is tested, so
        // an empty string still matches.
        if (getIntent().getStringExtra("favourites_id") != null)
            return new FavoriteTracksFragment();
        else if (getIntent().getStringExtra("recently_added_id") != null)
            return new RecentlyAddedFragment();
        else if (getIntent().getStringExtra("album_id") != null)
            return new AlbumTracksFragment();
        else if (getIntent().getStringExtra("artist_id") != null)
            return new ArtistTracksFragment();
        else if (getIntent().getStringExtra("genre_id") != null)
            return new GenreTracksFragment();
        else if (getIntent().getStringExtra("recents_played_id") != null)
            return new HistoryTracksFragment();
        else if (getIntent().getStringExtra("playlist_song_id") != null)
            return new PlaylistTracksFragment();
        else if (getIntent().getStringExtra("folder_name_id") != null)
            return new FolderTracksFragment();
        else if (getIntent().getStringExtra("most_played_id") != null)
            return new MostPlayedTracksFragment();

        // Reached when the intent carries none of the nine keys.
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means the screen underneath appears without animation while this one
        // slides out right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing extra defaults to false.
            tagsEdited = data.getBooleanExtra("tags_edit_key", false);
        }
    }

    public boolean isTagsEdited() {
        return tagsEdited;
    }

    private void addAnchorView() {
        FrameLayout content = (FrameLayout) findViewById(R.id.fragmentContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margins are given in dp and converted to pixels. At density 2.0, tablets get a top
        // offset of 200 × 2 = 400 px and other devices 50 × 2 = 100 px.
        if (DisplayUtils.isTablet(this)) params.setMargins(0, (int) (200 * getResources().getDisplayMetrics().density), 0, 0);
        else
            params.setMargins(0, (int) (50 * getResources().getDisplayMetrics().density), 0, 0);

        // END places the anchor at the top right, or at the top left in right-to-left layouts.
        params.gravity = Gravity.TOP | Gravity.END;

        ImageView anchorView = new ImageView(this);
        anchorView.setId(R.id.anchor_view);
        anchorView.setLayoutParams(params);
        if (content != null) content.addView(anchorView);
    }

}
