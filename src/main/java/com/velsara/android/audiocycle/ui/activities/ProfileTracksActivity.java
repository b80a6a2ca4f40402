package com.velsara.android.audiocycle.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.AlbumFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.ArtistFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.FavouritesFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.FolderFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.GenreFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.PlaylistSongsFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.RecentsPlayedFragment;
import com.velsara.android.audiocycle.ui.fragments.tracks.profile.RecentlyAddedFragment;
import com.velsara.android.audiocycle.util.DeviceUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class ProfileTracksActivity extends BaseActivity {

    private boolean tagsEdited;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addAnchorView();
        if (paralaxView != null) paralaxView.setParalaxOffset(100);
        if (DeviceUtils.isLollipopOrAbove()) {
            Window window = getWindow();
            if (window != null) {
                window.setStatusBarColor(ThemeUtils.getStatusBarColor(this));
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        if (getIntent().getStringExtra("favourites_id") != null)
            return new FavouritesFragment();
        else if (getIntent().getStringExtra("recently_added_id") != null)
            return new RecentlyAddedFragment();
        else if (getIntent().getStringExtra("album_id") != null)
            return new AlbumFragment();
        else if (getIntent().getStringExtra("artist_id") != null)
            return new ArtistFragment();
        else if (getIntent().getStringExtra("genre_id") != null)
            return new GenreFragment();
        else if (getIntent().getStringExtra("recents_played_id") != null)
            return new RecentsPlayedFragment();
        else if (getIntent().getStringExtra("playlist_song_id") != null)
            return new PlaylistSongsFragment();
        else if (getIntent().getStringExtra("folder_name_id") != null)
            return new FolderFragment();

        return null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            tagsEdited = data.getBooleanExtra("tags_edit_key", false);
        }
    }

    public boolean getTagsEdited() {
        return tagsEdited;
    }

    private void addAnchorView() {
        FrameLayout content = (FrameLayout) findViewById(R.id.fragmentContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (DeviceUtils.isTablet(this)) params.setMargins(0, (int) (200 * getResources().getDisplayMetrics().density), 0, 0);
        else
            params.setMargins(0, (int) (50 * getResources().getDisplayMetrics().density), 0, 0);

        params.gravity = Gravity.TOP | Gravity.END;

        ImageView anchorView = new ImageView(this);
        anchorView.setId(R.id.anchor_view);
        anchorView.setLayoutParams(params);
        if (content != null) content.addView(anchorView);
    }

}
