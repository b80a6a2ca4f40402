/*
 * Shows the playback queue in a list filled by QueueLoader under loader id 0, and keeps it current
 * from two sources. Between onStart and onStop the fragment binds to the music service and
 * registers a receiver for three queue and playback broadcasts. A service connection or a
 * queue-change broadcast restarts the loader, while track and play-state broadcasts only refresh
 * the existing adapter. The first finished load creates the adapter and attaches an
 * ItemTouchHelper, which onStartDrag then uses. Later loads only replace the tracks. onDestroyView
 * drops the adapter, so a new view gets a new one.
 */
package com.velsara.android.audiocycle.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.QueueAdapter;
import com.velsara.android.audiocycle.dragdrop.SwipeTouchCallback;
import com.velsara.android.audiocycle.dragdrop.ViewHolderAction;
import com.velsara.android.audiocycle.loader.QueueLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.List;

/**
 * The playback queue: tap to play, drag the handle to move, swipe to remove.
 */
public class QueueFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Song>>, ViewHolderAction {

    /**
     * Prefix of the three action strings that onStart registers and onReceive compares against.
     */
    private static final String PACKAGE = "com.velsara.android.audiocycle";

    private RecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Held only from onStart to onStop. It is nulled after unbinding, so each onStart makes its
     * own binding.
     */
    private MusicUtils.MusicServiceBinding serviceBinding;

    public QueueFragment() {
    }

    // the queue is read from the service: load it again once bound
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // getLoaderManager needs an attached fragment, so a connection that arrives after the
            // fragment has left is ignored.
            if (isAdded()) {
                // restartLoader discards any earlier results for id 0 and queries again, now that
                // the service can report the queue.
                getLoaderManager().restartLoader(0, null, QueueFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Only the actions registered in onStart reach here, so the final else branch handles
     * playstatechanged.
     */
    private final BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A queue change reloads whatever the adapter state is. Track and play-state changes
            // only touch an existing adapter and are dropped before the first load has created
            // one.
            if ((PACKAGE + ".queuechanged").equals(action)) {
                getLoaderManager().restartLoader(0, null, QueueFragment.this);
            } else if (queueAdapter != null) {
                if ((PACKAGE + ".metachanged").equals(action)) {
                    queueAdapter.refreshCurrent();
                } else {
                    queueAdapter.refreshPlayState();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_queue, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.queue_list);
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        serviceBinding = MusicUtils.bindService(getActivity(), serviceConnection);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(PACKAGE + ".queuechanged");
        filter.addAction(PACKAGE + ".metachanged");
        filter.addAction(PACKAGE + ".playstatechanged");
        // Registered on the application context, so it is not tied to the activity's own receiver
        // list.
        getActivity().getApplicationContext().registerReceiver(queueReceiver, filter);
    }

    @Override
    public void onStop() {
        // Undoes both steps of onStart, so each start and stop pair leaves no binding or receiver
        // behind.
        MusicUtils.unregisterReceiver(queueReceiver, getActivity());
        MusicUtils.unbindService(serviceBinding);
        serviceBinding = null;
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (queueAdapter != null) {
            queueAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (queueAdapter != null) {
            queueAdapter.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (queueAdapter != null) {
            // Releasing and nulling the adapter here makes the next onLoadFinished, after a new
            // onCreateView, build a fresh adapter and touch helper for the new RecyclerView.
            queueAdapter.release();
            queueAdapter = null;
        }
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new QueueLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
        // Results that arrive while there is no view are dropped.
        if (recyclerView == null) {
            return;
        }
        // The adapter and touch helper are created once, on the first load for this view. Later
        // loads reuse them.
        if (queueAdapter == null) {
            queueAdapter = new QueueAdapter(this, getActivity(), data, this);
            recyclerView.setAdapter(queueAdapter);
            touchHelper = new ItemTouchHelper(new SwipeTouchCallback(queueAdapter));
            touchHelper.attachToRecyclerView(recyclerView);
        } else {
            queueAdapter.resetPlayingIndex();
            queueAdapter.setTracks(data);
        }
        // Scrolls only when the service's position indexes into the loaded list. For example,
        // position 5 with 3 tracks, or -1, leaves the scroll where it was.
        final int position = MusicUtils.getQueuePosition();
        if (position >= 0 && position < data.size()) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Song>> loader) {
        if (queueAdapter != null) {
            queueAdapter.clearTracks();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper exists only after the first load has finished, so a drag requested earlier
        // does nothing.
        if (touchHelper != null) {
            touchHelper.startDrag(viewHolder);
        }
    }
}
