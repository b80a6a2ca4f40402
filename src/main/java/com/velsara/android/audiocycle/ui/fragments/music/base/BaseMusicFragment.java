package com.velsara.android.audiocycle.ui.fragments.music.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter2.BaseDetailAdapter;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;

/**
 * Base of the detail screens (album, artist, genre, folder, playlists): one list whose first
 * row is the header of its {@link BaseDetailAdapter}. Subclasses set the adapter on
 * {@link #recyclerView} and load the tracks; this class runs the adapter's artwork with the
 * fragment's lifecycle.
 */
public abstract class BaseMusicFragment extends Fragment {

    protected RecyclerView recyclerView;

    protected abstract BaseDetailAdapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_tracks, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.detail_recycler);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        DisplayUtils.setupList(recyclerView, getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getAdapter() != null) {
            getAdapter().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getAdapter() != null) {
            getAdapter().onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (getAdapter() != null) {
            getAdapter().release();
        }
        super.onDestroy();
    }
}
