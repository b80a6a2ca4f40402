/*
 * Shows the device's named playlists and adds the track ids given to newInstance to whichever
 * playlist the user taps, then closes. The positive button instead hands the same ids to
 * CreatePlaylistDialog. onCreate reads the ids and fills the playlists list from MediaStore before
 * onCreateDialog runs. The adapter keeps references to that same list, the ids and this dialog,
 * rather than copies. onDestroy clears the adapter and drops those references.
 */
package com.velsara.android.audiocycle.ui.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.model.Playlist;
import com.velsara.android.audiocycle.ui.view.WrapLinearLayoutManager;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;

public class AddToPlaylistDialog extends DialogFragment {
    /**
     * Read from the "list_id" argument in onCreate; it stays null when the fragment has no
     * arguments.
     */
    private long[] trackIds;

    /**
     * Filled in onCreate and handed by reference to the adapter, so rows added here are the rows
     * the adapter binds.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;

    /**
     * The ids travel in the arguments Bundle rather than a field, so the framework can rebuild the
     * fragment with them after recreation.
     */
    public static AddToPlaylistDialog newInstance(long[] trackIds) {
        AddToPlaylistDialog frag = new AddToPlaylistDialog();
        final Bundle args = new Bundle();
        args.putLongArray("list_id", trackIds);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onDestroy() {

        // clear() nulls the adapter's context, owner, ids and list, so a late row tap or bind can
        // no longer reach this fragment.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        trackIds = null;
        playlists = null;
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout
                .view_recycler, null);

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        listView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
        listView.setHasFixedSize(true);
        listView.setPadding(0, DisplayUtils.dpToPx(getActivity(), 10), 0, 0);

        // An existing adapter is reused if onCreateDialog runs again on the same instance; it
        // keeps the list and ids it captured the first time.
        if (adapter == null) adapter = new PlaylistAdapter(getActivity(), playlists, trackIds, this);
        listView.setAdapter(adapter);

        builder.setView(view).setTitle(R.string.add_to_playlist)
                .setPositiveButton(R.string.new_playlist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        // The new playlist dialog gets the same track ids, so the tracks can land
                        // in a playlist made on the spot.
                        CreatePlaylistDialog.newInstance(trackIds).show(getFragmentManager(), "playlist_menu");
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        // Create the AlertDialog instance...
        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trackIds = getArguments().getLongArray("list_id");
        }

        //...load the playlists shown by the adapter
        Cursor cursor = null;
        final String[] projection = new String[]{
                BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME
        };
        // Rows whose name is the empty string are left out of the list.
        final String selection = MediaStore.Audio.PlaylistsColumns.NAME + " != ''";
        final ContentResolver resolver = getActivity().getContentResolver();
        if (resolver != null) {
            // The query may return null, which leaves the list empty; rows come back in the
            // provider's default playlist order.
            cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection,
                    selection, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);

            // moveToFirst() is false on an empty cursor, so no playlists means the dialog shows
            // only its buttons.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    // Column indexes follow the projection order: 0 is the id, 1 is the name.
                    final long id = cursor.getLong(0);
                    final String name = cursor.getString(1);

                    Playlist playlist = new Playlist(id, name, -1);
                    playlists.add(playlist);
                } while (cursor.moveToNext());
            }
            if (null != cursor) cursor.close();
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; the owner is passed in and cleared
     * explicitly.
     */
    private static class PlaylistAdapter extends RecyclerView.Adapter {

        private Context context;
        private ArrayList<Playlist> playlists;
        private long[] trackIds;
        private AddToPlaylistDialog owner;

        PlaylistAdapter(Context context, ArrayList<Playlist> playlists, long[] trackIds, AddToPlaylistDialog owner) {
            this.context = context;
            this.playlists = playlists;
            this.trackIds = trackIds;
            this.owner = owner;
        }

        @Override
        public int getItemCount() {
            // After clear() has nulled the list this reports 0 rows instead of failing.
            return playlists != null ? playlists.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because createItemView only ever returns PlaylistViewHolder.
            bindItem((PlaylistViewHolder) holder, position);
        }

        public PlaylistViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .view_text, parent, false);
            return new PlaylistViewHolder(view);
        }

        public void bindItem(PlaylistViewHolder holder, int position) {
            Playlist current = playlists.get(position);

            holder.nameView.setText(current.name);
        }


        public void clear() {
            playlists = null;
            owner = null;
            trackIds = null;
            context = null;
        }

        /**
         * A non-static inner class, so it reads the adapter's current context, ids, list and owner
         * at click time.
         */
        class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;

            PlaylistViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.text);
                nameView.setTextColor(ThemeUtils.getLineColor(context));
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tapped row's layout position indexes the same list that was bound, e.g.
                // tapping the third row adds the tracks to playlists.get(2).id.
                MusicUtils.addToPlaylist(context, trackIds, playlists.get(getLayoutPosition()).id);

                // Dismissing right after the add means one tap adds the tracks once and closes the
                // picker.
                owner.dismiss();
            }
        }
    }

}
