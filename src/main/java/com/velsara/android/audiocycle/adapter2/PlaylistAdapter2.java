/*
 * Shows a playlist's songs under a header row and keeps the MediaStore playlist in step with drag,
 * swipe and menu edits on each song row. Drag and dismiss callbacks arrive in adapter positions,
 * where the header takes position 0, so each handler subtracts one to index `tracks` and the
 * playlist members. A move is written with `moveItem`, mirrored in the list by adjacent swaps, and
 * then reported with `notifyItemMoved`. A removal deletes the member row before dropping the song
 * from the list. The header holder reads the playlist's name, count and id from the hosting
 * `PlaylistTracksFragment`, and its menu can rename or delete the whole playlist.
 */
package com.velsara.android.audiocycle.adapter2;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.dragdrop.AdapterMoveListener;
import com.velsara.android.audiocycle.dragdrop.ViewHolderAction;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.ui.recent.PlaylistTracksFragment;
import com.velsara.android.audiocycle.ui.library.browse.PlaylistsFragment;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.Collections;
import java.util.List;

public class PlaylistAdapter2 extends BaseDetailAdapter implements AdapterMoveListener {

    private final ViewHolderAction dragStarter;
    /**
     * The MediaStore playlist id as a decimal string, parsed at each use, so a non-numeric value
     * makes `Long.parseLong` throw `NumberFormatException`.
     */
    private String playlistId;

    public PlaylistAdapter2(ViewHolderAction dragStarter, String playlistId, Context context, List<Song> tracks, Fragment fragment) {
        super(context, tracks, fragment);
        this.dragStarter = dragStarter;
        this.playlistId = playlistId;
    }

    /**
     * Takes a list index, not an adapter position. It deletes by `playlistSongId`, the member row
     * within the playlist, and sends no adapter notification, so the caller must send it.
     */
    private void removeTrack(int position) {
        long playlistSongId = tracks.get(position).playlistSongId;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
        context.getContentResolver().delete(ContentUris.withAppendedId(uri, playlistSongId), null, null);
        // The member id was read before this removal, so the delete and the list removal refer to
        // the same song.
        tracks.remove(position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(View v) {
        return new PlaylistSongHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderHolder(View v) {
        return new PlaylistHeaderHolder(v);
    }

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        // adapter positions include the header row
        fromPos = fromPos - 1;
        toPos = toPos - 1;

        MediaStore.Audio.Playlists.Members.moveItem(
                context.getContentResolver(),
                Long.parseLong(playlistId),
                fromPos,
                toPos
        );

        //update list
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(tracks, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(tracks, i, i - 1);
            }
        }

       // Pre-increment turns the indices back into adapter positions, so the example above reports
       // a move from 3 to 1.
       notifyItemMoved(++fromPos, ++toPos);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // `position` counts the header, so the list index is one less; `notifyItemRemoved` still
        // takes the unshifted adapter position.
        removeTrack(position - 1);
        notifyItemRemoved(position);
    }

    /**
     * Song row holder that adds a drag handle and a per-track popup menu to the base row.
     */
    private class PlaylistSongHolder extends ItemViewHolder implements View.OnTouchListener {
        ImageView dragHandle;

        PlaylistSongHolder(View itemView) {
            super(itemView);
            dragHandle = (ImageView) itemView.findViewById(R.id.drag_handle);
            dragHandle.setImageDrawable(DrawableUtils.getIconDrawable(
                    context,
                    R.drawable.ic_drag_handle_black_24dp));
            // Alpha runs from 0 to 255, so 120 draws the handle at about 47% opacity.
            dragHandle.setImageAlpha(120);
            dragHandle.setOnTouchListener(this);

            // Sizes are multiplied by `density` and truncated to pixels; at density 2 the icon is
            // 96 by 96 with a 60 left margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ((int) (48 * density)),
                    (int) (48 * density));
            params.setMargins((int) (30 * density), 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            iconView.setLayoutParams(params);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            long[] audioId;
            boolean consumed = true;
            switch (menuItem.getItemId()) {
                case 2:
                    audioId = new long[]{tracks.get(getAdjustedPosition()).id};
                    MusicUtils.playNext(audioId);
                    break;
                case 3:
                    audioId = new long[]{tracks.get(getAdjustedPosition()).id};
                    MusicUtils.addToQueue(context, audioId);
                    break;
                case 4:
                    audioId = new long[]{tracks.get(getAdjustedPosition()).id};
                    Navigator.showPlaylistMenuDialog(fragment, audioId);
                    break;
                case 7:
                    MusicUtils.shareTracks(context, new long[]{tracks.get(getAdjustedPosition()).id});
                    break;
                case 14:
                    // The layout position includes the header, and `onItemDismiss` subtracts one
                    // for it, so this call reaches the same removal path as a swipe.
                    onItemDismiss(getLayoutPosition());
                    break;
                default:
                    consumed = false;
            }
            return consumed;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag starts on touch-down on the handle, with no long press. Returning false
            // leaves the event unconsumed.
            if ((MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)) {
                dragStarter.onStartDrag(this);
            }
            return false;
        }

        @Override
        protected void showPopupMenu() {
            PopupMenu contextMenu;
            // Background theme 0 uses the context as is; any other value wraps it in
            // `popupMenuStyle`.
            if (Prefs.getBackgroundTheme(context) == 0) {
                contextMenu = new PopupMenu(context, anchorView);
            } else {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.popupMenuStyle);
                contextMenu = new PopupMenu(wrapper, anchorView);
            }
            contextMenu.setOnMenuItemClickListener(this);

            Menu menu = contextMenu.getMenu();
            // Each id passed here must match a case in `onMenuItemClick`, or the item will do
            // nothing.
            menu.add(Menu.NONE, 2, 0, R.string.play_next);
            menu.add(Menu.NONE, 3, 0, R.string.add_to_queue);
            menu.add(Menu.NONE, 4, 0, R.string.add_to_playlist);
            menu.add(Menu.NONE, 14, 0, R.string.playlist_remove);
            menu.add(Menu.NONE, 7, 0, R.string.share);
            contextMenu.show();
        }
    }

    /**
     * Header holder that takes the playlist's title, count, artwork and actions from the hosting
     * fragment.
     */
    private class PlaylistHeaderHolder extends HeaderViewHolder {
        PlaylistTracksFragment playlistInfo;

        PlaylistHeaderHolder(View itemView) {
            super(itemView);
            // The fragment must be a `PlaylistTracksFragment`, or this cast throws
            // `ClassCastException` when the header is created.
            playlistInfo = (PlaylistTracksFragment) fragment;
            titleText.setText(playlistInfo.getPlaylistName());
            int count = playlistInfo.getSongCount();
            // With a count of zero or less, the subtitle is never set.
            if (count > 0) {
                subtitleText.setText(MusicUtils.getSongCountLabel(context, count));
            }
            long playlistId = Long.parseLong(playlistInfo.getPlaylistId());
            long[] trackIds = MusicUtils.getPlaylistArtworkIds(context, playlistId);
            artworkLoader.setTargets(playButton, backRow);
            artworkLoader.load(trackIds, backdropView);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.options) {
                showPlaylistMenu();
            } else if (v.getId() == R.id.play_button) {
                // The track ids are queried again on each tap rather than read from `tracks`, and
                // playback starts at index 0.
                long playlistId = Long.parseLong(playlistInfo.getPlaylistId());
                long[] trackIds = MusicUtils.getPlaylistTrackIds(context, playlistId);
                MusicUtils.playAll(trackIds, 0);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            long[] trackIds;
            boolean consumed = true;
            switch (menuItem.getItemId()) {
                case 1:
                    MusicUtils.playPlaylist(
                            context,
                            Long.parseLong(playlistInfo.getPlaylistId()));
                    break;
                case 2:
                    MusicUtils.playNext(MusicUtils.getPlaylistTrackIds(
                            context,
                            Long.parseLong(playlistInfo.getPlaylistId())));
                    break;
                case 3:
                    trackIds = MusicUtils.getPlaylistTrackIds(
                            context,
                            Long.parseLong(playlistInfo.getPlaylistId()));
                    MusicUtils.addToQueue(context, trackIds);
                    break;
                case 4:
                    trackIds = MusicUtils.getPlaylistTrackIds(
                            context,
                            Long.parseLong(playlistInfo.getPlaylistId()));
                    Navigator.showPlaylistMenuDialog(fragment, trackIds);
                    break;
                // After the playlist row is deleted, the reload flag is set for
                // `PlaylistsFragment` and the host activity is finished, because this screen no
                // longer has a playlist to show.
                case 12:
                    long playlistId = Long.parseLong(playlistInfo.getPlaylistId());
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
                    context.getContentResolver().delete(uri, null, null);
                    PlaylistsFragment.reloadRequested = true;
                    fragment.getActivity().finish();
                    break;
                case 13:
                    playlistId = Long.parseLong(playlistInfo.getPlaylistId());
                    Navigator.showRenameDialog(playlistId, fragment);
                    break;
                default:
                    consumed = false;
            }
            return consumed;
        }

        /**
         * This menu offers only add-to-playlist, rename and delete (ids 4, 13 and 12).
         */
        public void showPlaylistMenu() {
            PopupMenu menu = ThemeUtils.createPopupMenu(context, anchorView);
            menu.setOnMenuItemClickListener(this);
            Menu contextMenu = menu.getMenu();
            contextMenu.add(Menu.NONE, 4, 0, R.string.add_to_playlist);
            contextMenu.add(Menu.NONE, 13, 0, R.string.rename_playlist_menu);
            contextMenu.add(Menu.NONE, 12, 0, R.string.delete_playlist_menu);
            menu.show();
        }
    }
}
