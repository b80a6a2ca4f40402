/*
 * Lists the folders that FolderLoader finds, one row per folder with its path and formatted track
 * count. onCreate builds the toolbar and an empty adapter, then starts loader 0. onLoadFinished
 * rebuilds the adapter's rows from each result, and onLoaderReset empties them.
 */
package com.velsara.android.audiocycle.ui.activities.preference.musicpref;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.FolderLoader;
import com.velsara.android.audiocycle.model.Folder;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Music folders: the folders the library finds music in (FolderLoader), with their track counts.
 */
public class FolderPrefActivity extends ThemedActivity implements LoaderManager.LoaderCallbacks<List<Folder>> {
    private ArrayAdapter<String> folderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_pref);

        // The back arrow is set explicitly; pressing it reaches onSupportNavigateUp.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar's own title is blanked because the layout's toolbar_title view shows
            // the title instead.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.settings_music_folders_title);

        // ArrayAdapter needs a growable ArrayList here, because clear and add would throw on a
        // fixed-size list.
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.folder_list)).setAdapter(folderAdapter);
        // Loader id 0 is the only loader; initLoader reuses an existing one after recreation
        // instead of loading again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back.
        onBackPressed();
        return true;
    }

    @Override
    public Loader<List<Folder>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Folder>> loader, List<Folder> folders) {
        // Clearing first keeps a reload from appending duplicate rows.
        folderAdapter.clear();
        for (Folder folder : folders) {
            // Each row is the folder path, a line break, then the count text from
            // MusicUtils.formatSongCount.
            folderAdapter.add(folder.getPath() + "\n" + MusicUtils.formatSongCount(this, folder.getSongCount()));
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Folder>> loader) {
        // Drops the rows so the list keeps nothing from a loader that is going away.
        folderAdapter.clear();
    }
}
